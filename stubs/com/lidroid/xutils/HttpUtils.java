// Stand-in for xUtils2's HttpUtils (xUtils2 is not served by any registry). send really sends the
// request with HttpURLConnection on a background thread: GET puts the fields in the query string;
// POST sends them form-urlencoded, or as multipart/form-data when a File was added. The callback
// runs on the main looper: onSuccess with the body text for a 2xx status, else onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    /**
     * Returns nothing, where xUtils2 hands back an HttpHandler for cancelling the request;
     * onStart, onLoading and onCancelled are never called here, only onSuccess or onFailure.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Each call starts a new thread instead of using the shared executor that xUtils2 uses.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body = null;
                Exception failure = null;
                try {
                    List<Map.Entry<String, Object>> fields = params == null ? null : params.getBodyParams();
                    boolean multipart = false;
                    StringBuilder form = new StringBuilder();
                    if (fields != null) {
                        for (Map.Entry<String, Object> e : fields) {
                            if (e.getValue() instanceof File) multipart = true;
                            else form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                    .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : (String) e.getValue(), "UTF-8"));
                        }
                    }
                    boolean get = method == HttpRequest.HttpMethod.GET;
                    String target = get && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
                    // No connect or read timeout is set and a failed request is not retried, where
                    // xUtils2 uses a fifteen-second default timeout and retries.
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setRequestMethod(method.name());
                    if (!get) {
                        conn.setDoOutput(true);
                        String boundary = "----stub" + System.nanoTime();
                        conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                                : "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        if (multipart) {
                            for (Map.Entry<String, Object> e : fields) {
                                Object v = e.getValue();
                                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
                                if (v instanceof File) {
                                    out.write((head + "; filename=\"" + ((File) v).getName()
                                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                                    InputStream in = new FileInputStream((File) v);
                                    try {
                                        copy(in, out);
                                    } finally {
                                        in.close();
                                    }
                                    out.write("\r\n".getBytes("UTF-8"));
                                } else {
                                    out.write((head + "\r\n\r\n" + (v == null ? "" : v) + "\r\n").getBytes("UTF-8"));
                                }
                            }
                            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                        } else {
                            out.write(form.toString().getBytes("UTF-8"));
                        }
                        out.close();
                    }
                    status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        copy(in, bytes);
                        in.close();
                    }
                    body = bytes.toString("UTF-8");
                } catch (Exception e) {
                    failure = e;
                }
                final int code = status;
                final String text = body;
                final Exception error = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (callBack == null) return;
                        if (error != null) callBack.onFailure(new HttpException(error), error.getMessage());
                        else if (code / 100 == 2) callBack.onSuccess(new ResponseInfo<T>(code, (T) text));
                        else callBack.onFailure(new HttpException(code, text), text);
                    }
                });
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
