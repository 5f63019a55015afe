package com.lordemex.ui.http.api;

import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 行为统计（分享等）
 */
public class ActionApi extends BaseApi {

    /**
     * @param id      对象id（如赠险id），无对象时为 0
     * @param type    行为类型（4 赠险分享，5 邀请分享）
     * @param channel 渠道
     * @param time    行为时间，没有时为 0
     */
    public static void action(int id, int type, int channel, long time, AsyncCallback callback) {
        String url = getBasePath() + "/common/action";
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("type", String.valueOf(type));
        params.put("channel", String.valueOf(channel));
        params.put("time", String.valueOf(time));
        request(url, params, callback);
    }
}
