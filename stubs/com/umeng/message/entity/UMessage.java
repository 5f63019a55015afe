// Stand-in for the Umeng push SDK's UMessage (not served in a usable form): built from the raw
// message JSON, title and text read from its "body".
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String title;
    public String text;
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
