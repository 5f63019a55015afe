// Stand-in for xUtils2's RequestParams (xUtils2 is not served by any registry): body fields in
// the order added (a name may repeat); values are Strings or Files.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
    }

    public List<Map.Entry<String, Object>> getBodyParams() {
        return bodyParams;
    }
}
