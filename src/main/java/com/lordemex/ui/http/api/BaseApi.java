/*
 * Central HTTP layer for the app. It holds the mutable server addresses, builds a per-request
 * "chk" header from device and session state, and posts form parameters through xUtils. request is
 * the single entry point: it checks connectivity, decides whether to use cookies, posts, then
 * unwraps the JSON envelope {code,msg,data}, sending data to AsyncCallback.onSuccess when code > 0
 * and to onFail otherwise. Failures and, outside product mode, full request traces go to writeLog,
 * which reaches a debug logger by reflection. The static fields are shared process-wide, so
 * setHomePath and setHostVersion change every URL that subclasses such as CustomerApi build
 * afterwards.
 */
package com.lordemex.ui.http.api;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordemex.app.BaseApplication;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.VersionInfo;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AppUtil;
import com.lordemex.util.AsyncCallback;
import com.lordemex.util.MobileUtil;
import com.lordemex.util.NativeLib;
import com.lordemex.util.StringUtil;

import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.BaseParams;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseApi {
    public static String HOME_PATH = "https://api.app.example:7443/";        //线上api地址
    public static String WEB_HOME_PATH = "https://h5.app.example/";        //线上web地址


    /**
     * Version segment that getBasePath appends. setHostVersion changes it for all later calls.
     */
    private static String HOST_VERSION = "v3";

    //http头
    public static String requestHeader = "";
    /**
     * When false, apiLog records every successful response on a background thread. When true, as
     * initialised here, apiLog does nothing.
     */
    public static boolean isProduct = true;
    /**
     * Fixed once when the class loads: the current milliseconds followed by
     * StringUtil.randomString(5). Every header built in this process carries this same cid.
     */
    public static String requestCid = System.currentTimeMillis() + StringUtil.randomString(5);

    /**
     * Shared Gson instance, used both to log request params and to parse version data.
     */
    public static Gson gson = new Gson();

    public static String getBasePath() {
        return getHomePath()+getHostVersion();
    }

    public static String getHomePath() {
        return HOME_PATH;
    }

    public static void setHomePath(String homePath) {
        HOME_PATH = homePath;
    }

    public static void setWebHomePath(String webHomePath) {
        WEB_HOME_PATH = webHomePath;
    }

    public static void setHostVersion(String hostVersion) {
        HOST_VERSION = hostVersion;
    }

    public static String getHostVersion() {
        return HOST_VERSION;
    }

    /**
     * http头
     * brw=$brw&net=$net&sys=$sys&ver=$ver&lat=$lat&lng=$lng&uuid=$uuid&uid=$uid&cid=$cid&city=$city&channel=$channel
     */
    public static String genRequestHeader() {
        // Rebuilt on each call so that network status, location, user id and city reflect the
        // moment of the request. The result is also cached in requestHeader.
        BaseApplication app = BaseApplication.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("brw=" + AppUtil.getDeviceName());            //设备名称
        sb.append("&net=" + app.getNetworkStatus());            //网络状态
        sb.append("&sys=" + "android-" + AppUtil.getOsVersion());                //操作系统
        sb.append("&ver=" + AppUtil.getAppVersion());            //版本号
        sb.append("&lat=" + app.lat);       //纬度
        sb.append("&lng=" + app.lng);       //经度
        sb.append("&uuid=" + app.uuid);
        sb.append("&uid=" + app.userid);        //用户id
        sb.append("&cid=" + requestCid);        //请求id
        sb.append("&city=" + app.cityId);        //城市id
        // getChannelName can return null, which string concatenation writes as the text "null".
        sb.append("&channel=" + getChannelName());
        requestHeader = sb.toString();
        return sb.toString();
    }

    static {
        // Runs once at class load so requestHeader is filled before any caller reads it. This
        // needs BaseApplication.getInstance() to already return an instance, since
        // genRequestHeader dereferences it.
        genRequestHeader();
    }

    //获取一个SSL Socket
    public static SSLSocketFactory getSocketFactory() {
        // Stays null if any keystore, factory or context step throws, because the exception is
        // only printed. Callers must handle a null factory.
        SSLSocketFactory ssf = null;
        try {

            //1.客户端证书文件和密码
            KeyStore pkcs12Store = NativeLib.getStore1();

            KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // Key managers are built from the client keystore and the key array supplied by
            // NativeLib, so the TLS handshake can present a client certificate.
            keyManagerFactory.init(pkcs12Store, NativeLib.getKeyArray1());


            //2.服务端CA证书
            SSLContext sslc = SSLContext.getInstance("TLS");
            TrustManager[] tm = null;

            //服务器端双向验证，兼容Android7.0以下版本
            if (Build.VERSION.SDK_INT < 24) {
                KeyStore trustStore = NativeLib.getStore2();
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(trustStore);
                tm = trustManagerFactory.getTrustManagers();
            }
            sslc.init(keyManagerFactory.getKeyManagers(), tm, new SecureRandom());

            ssf = sslc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssf;
    }

    //数据请求统一接口
    public static void request(final String url, Map<String, String> params, final AsyncCallback callBack) {
        // With no network the call fails at once with code -11 and a log entry, and no request is
        // sent.
        if (!MobileUtil.hasNetwork()) {
            if (callBack != null) {
                String msg = "网络错误,请稍后重试";
                callBack.onFail(-11, msg);
                writeLog("-11", url, "", "", "", msg);
            }
            return;
        }

        RequestParams rp = new RequestParams(url);
        //登录,注册服务当未登录时也要使用cookie
        if (App.getsInstance().isLogin() || url.equals(HOME_PATH + "v4/user/login") || url.equals(HOME_PATH + "v6/user/user-register")) {
            rp.setUseCookie(true);
        } else {
            rp.setUseCookie(false);
        }
        // The header is regenerated for every request, so it picks up the latest location, user
        // and network values.
        rp.addHeader("chk", genRequestHeader());       //请求header

        rp.setHeader("User-Agent","com.lordemex.app/"+AppUtil.getVersionName());
        // Null params produce an empty body. Each map entry becomes one form field.
        if (params != null) {
            for (String key : params.keySet()) {
                rp.addBodyParameter(key, params.get(key));
            }
        }
        XLog.h("request @" + url + " : " + gson.toJson(params));
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    XLog.h("result @" + url + " : " + result);
                    // Example envelope: {"code":1,"msg":"","data":{"id":5}} gives code 1, no
                    // toast, and onSuccess receives the string {"id":5}. A missing code reads as 0
                    // and is treated as failure.
                    JSONObject js = new JSONObject(result);
                    int code = js.optInt("code");
                    String msg = js.optString("msg");
                    String data = js.optString("data");
                    // Any non-empty msg is toasted, on success as well as on failure.
                    if (msg != null && msg.length() > 0) {
                        UIUtils.toastShort(msg);
                    }
                    if (code > 0) {
                        callBack.onSuccess(data);
                    } else {
                        // Code -2 logs the user out and opens the login screen before onFail is
                        // called.
                        if (code == -2) {
                            //登录
                            App.getsInstance().userLogout();
                            App.getsInstance().goLogin();
                        }
                        callBack.onFail(code, msg);
                    }
                } catch (Exception e) {
                    // Malformed JSON ends up here, and so does any exception thrown inside the
                    // caller's onSuccess. Both are reported as -1 "error", so a callback can
                    // receive onFail after onSuccess has already run.
                    e.printStackTrace();
                    callBack.onFail(-1, "error");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors that xUtils reports for the transport are all mapped to code -10 and
                // logged.
                XLog.e("网络访问失败:" + ex);
                callBack.onFail(-10, "网络访问异常");
                BaseApi.writeLog("-10", url, "", "", "", "网络访问异常");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onRequestSuccess(BaseParams br, String result) {
                // xUtils passes the sent params here, so the log can include the headers and body.
                // Logging exceptions are swallowed so they cannot disturb the result callbacks.
                try {
                    apiLog(url, br, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void apiLog(final String url, final BaseParams br, final String result) {
        // A new thread is started for each response, so parsing and formatting for the log stay
        // off the calling thread.
        if (!isProduct) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        JSONObject js = new JSONObject(result);
                        int code = js.optInt("code");
                        String data = js.optString("data");

                        String header = formatHeader(br.getHeaders());
                        String body = formatBody(br.getBodyParams());

                        // The raw column receives the full response, and the result column
                        // receives only the data field.
                        writeLog(code + "", url, header, body, result, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Renders each header as key=value on its own line. A null or empty list yields "".
     */
    private static String formatHeader(List<BaseParams.Header> headers) {
        if (headers != null && headers.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (BaseParams.Header h : headers) {
                builder.append(h.key).append("=").append(h.value).append("\n");
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Same key=value-per-line rendering for form body fields, with "" for a null or empty list.
     */
    private static String formatBody(List<KeyValue> bodys) {
        if (bodys != null && bodys.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (KeyValue kv : bodys) {
                builder.append(kv.key).append("=").append(kv.value).append("\n");
            }
            return builder.toString();
        }
        return "";
    }

    private static void writeLog(String returnCode, String url, String header, String body, String raw, String result) {
        try {
            // The id combines milliseconds with a random long, so entries created in the same
            // millisecond stay distinct.
            String logId = System.currentTimeMillis() + "|" + new Random().nextLong();
            // The debug logger is looked up by name and must expose addLog taking seven Strings.
            // If the class or the method is absent, the exception is printed and nothing is
            // logged.
            Class<?> clazz = Class.forName("com.lordemex.debugtool.requestLog.RequestLogHelper");
            Method method = clazz.getMethod("addLog", String.class, String.class, String.class, String.class, String.class, String.class, String.class);
            method.invoke(clazz.newInstance(), logId, returnCode, url, header, body, raw, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getVersion(final AsyncCallback callback) {
        // Built from HOME_PATH directly, so it does not include the host version segment.
        String url = HOME_PATH + "app-version/check";
        final Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // The data string is parsed into VersionInfo. fuyou_url is stored under
                    // "fu_you_Url" only when non-empty, so a previously stored value survives a
                    // response without one.
                    VersionInfo info = gson.fromJson((String) obj, VersionInfo.class);
                    if (info != null && !TextUtils.isEmpty(info.fuyou_url)) {
                        PreferencesUtil.putString("fu_you_Url", info.fuyou_url);
                    }
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                } catch (Exception e) {
                    // A parse failure is reported as -1 only when a callback was given. With no
                    // callback the failure is silently dropped.
                    if (callback != null) {
                        e.printStackTrace();
                        callback.onFail(-1, "数据错误");
                    }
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

    public static String getChannelName() {
     			// Reads the UMENG_CHANNEL meta-data value from the app's own manifest entry.
     			// Returns null when the App instance is missing, when the meta-data bundle or key
     			// is absent, or when the package lookup fails.
     			if (App.getsInstance() == null) {
     				return null;
     			}
     
     			String channelName = null;
     			try {
     				PackageManager packageManager = App.getsInstance().getPackageManager();
     				if (packageManager != null) {
     					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(App.getsInstance().getPackageName(), PackageManager.GET_META_DATA);
     					if (applicationInfo != null) {
     						if (applicationInfo.metaData != null) {
     							channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
     						}
     					}
     				}
     			} catch (PackageManager.NameNotFoundException e) {
     				e.printStackTrace();
     			}
                return channelName;
     	}

}
