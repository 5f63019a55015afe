/*
 * Requests an upload token for a file category, usually one of the type constants below, and gives
 * the caller only the value of the "token" field from the JSON reply. Replies that cannot be read
 * become a failure with code -1.
 */
package com.lordemex.ui.http.api;

import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileApi extends BaseApi {

  public static final String FILE_IMAGE = "image";
  public static final String FILE_VIDEO = "video";
  public static final String FILE_AUDIO = "audio";
  public static final String FILE_IDCARD = "idcard";


  public static void getUploadToken(String type, final AsyncCallback callback) {
    String path = getBasePath() + "/user/get-upload-token";
    Map<String, String> params = new HashMap<String, String>();
    params.put("type", type);
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        Object token;
        try {
          // The reply must be a JSON object string. A non-string result, malformed JSON or a
          // missing "token" key all fall into the catch below.
          JSONObject json = new JSONObject((String) result);
          token = json.get("token");
        } catch (Exception e) {
          if (callback != null ) {
            // The raw reply is logged only when a callback exists, just before the caller receives
            // the -1 parse-error failure.
            XLog.e((String) result);
            callback.onFail(-1, "数据解析错误");
          }
          return;
        }
        if (callback != null ) {
          try {
            callback.onSuccess(token);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret,message);
      }
    });
  }
}
