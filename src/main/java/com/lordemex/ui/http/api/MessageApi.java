/*
 * Fetches message lists and details and marks messages read. Each method builds a URL, mostly
 * HOME_PATH plus a v5/msg path, sends paging or message-id parameters through the inherited
 * request, and on success parses the body with BaseInfo.fromJson into a List<Msg>, a single Msg or
 * a BaseMsg before passing it on. Every failure runs the base onFail and then forwards the code
 * and message. No method checks callback for null, so a callback is required, and parse exceptions
 * are not caught.
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.bean.entity.BaseInfo;
import com.lordemex.ui.bean.entity.BaseMsg;
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageApi extends BaseApi {

    //系统消息列表
    public static void systemMsgList(int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/msg/sys-msg-list";
        Map<String, String> params = new HashMap<>();
        // page is sent as decimal text, e.g. page 2 becomes "2"; no page size is sent, unlike
        // messageList.
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Parsed through BaseInfo's static fromJson even though the elements are Msg; the
                // TypeToken supplies the target type.
                List<Msg> msgs = BaseInfo.fromJson((String) result, new TypeToken<List<Msg>>() {
                });
                callback.onSuccess(msgs);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    //收藏消息
    public static void collectMsgList(int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/msg/collect-list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                List<Msg> msgs = BaseInfo.fromJson((String) result, new TypeToken<List<Msg>>() {
                });
                callback.onSuccess(msgs);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    //评论消息
    public static void commentMsgList(int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/msg/msg-list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                List<Msg> msgs = BaseInfo.fromJson((String) result, new TypeToken<List<Msg>>() {
                });
                callback.onSuccess(msgs);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    //系统消息详情
    public static void systemMsgDetail(String msgId, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/msg/sys-msg-detail";
        Map<String, String> params = new HashMap<>();
        params.put("msg_id", msgId);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // The detail is a single Msg, not a list.
                Msg msg = BaseInfo.fromJson((String) result, Msg.class);
                callback.onSuccess(msg);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    public static void msg(final AsyncCallback callback) {
        String url = HOME_PATH + "v5/msg/star";
        // An empty map is sent here, whereas the parameterless MarketApi calls pass null.
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Parsed into BaseMsg, a different type from the Msg used by the list calls.
                BaseMsg msg = BaseInfo.fromJson((String) result, BaseMsg.class);
                callback.onSuccess(msg);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }


    //消息已读
    public static void read(String msgId, final AsyncCallback callback) {
        // The URL is built on getBasePath() instead of HOME_PATH, unlike the other calls here; the
        // raw result is forwarded unparsed.
        String url = getBasePath() + "/msg/read";
        Map<String, String> params = new HashMap<>();
        params.put("msg_id", msgId);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }


    public static void messageList(int page, String type, final AsyncCallback callback) {
        // type is spliced into the path: "sys" gives HOME_PATH + "v5/msg/sys-msg-list", the same
        // path as systemMsgList, while "collect" gives collect-msg-list, not the collect-list path
        // of collectMsgList.
        String url = HOME_PATH + "v5/msg/" + type + "-msg-list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // A fixed page size of 20 is sent as text; the list calls above send only page.
        params.put("page_size", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                List<Msg> msgs = BaseInfo.fromJson((String) result, new TypeToken<List<Msg>>() {
                });
                callback.onSuccess(msgs);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }
}
