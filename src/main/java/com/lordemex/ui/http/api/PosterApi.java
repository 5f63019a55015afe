/*
 * Wraps the poster endpoints under HOME_PATH: listing posters, uploading one, deleting one and
 * requesting a QR code for a URL. Each method builds the endpoint URL and a string parameter map,
 * hands them to BaseApi.request, and relays the outcome through an anonymous AsyncCallback
 * adapter. The adapter drops the result when the caller passed a null callback. Otherwise it
 * either converts the success payload into a Poster or forwards it unchanged. No state is kept
 * between calls, so they may be made in any order.
 */
package com.lordemex.ui.http.api;

import com.lordemex.ui.bean.entity.Poster;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 海报相关
 *
 */

public class PosterApi extends BaseApi {

    /**
     * Requests one page of posters filtered by type and module. The page is sent as its decimal
     * string (page 3 becomes "3"), and the page size is fixed at 15 under the key pageSize.
     */
    public static void posterList(String type, String moduleId, int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/placard/list";
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("moduleId", moduleId);
        params.put("page", String.valueOf(page));
        params.put("pageSize", "15");
        BaseApi.request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // The payload is turned to text with toString and parsed as JSON into a single
                    // Poster, so callers receive a Poster rather than the raw response.
                    Poster poster = Poster.fromJson(obj.toString(), Poster.class);
                    callback.onSuccess(poster);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 海报上传
     *
     * @param title
     * @param preview
     * @param callback
     */
    public static void posterUpload(String title, String preview, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/placard/upload";
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("preview", preview);
        // Upload, like delete, forwards the success payload untouched and leaves its
        // interpretation to the caller.
        BaseApi.request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 删除海报
     *
     * @param placard_id
     * @param callback
     */
    public static void posterDel(String placard_id, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/placard/del";
        Map<String, String> params = new HashMap<>();
        params.put("placard_id", placard_id);
        BaseApi.request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * Sends the target address under the key url and, like posterList, delivers a parsed Poster on
     * success.
     */
    public static void qrcode(String qrcode_url, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/placard/qrcode";
        Map<String, String> params = new HashMap<>();
        params.put("url", qrcode_url);
        BaseApi.request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    Poster poster = Poster.fromJson(obj.toString(), Poster.class);
                    callback.onSuccess(poster);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }
}
