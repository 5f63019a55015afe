/*
 * Volley request that posts a map of string parameters and turns the reply into an mClazz instance
 * with Gson. Volley reads getHeaders and getParams when sending, runs parseNetworkResponse on its
 * network thread, then passes the result to deliverResponse or to the error listener given to
 * super. The reply is first rebuilt through org.json's JSONObject, so only a top-level JSON object
 * reaches Gson.
 */
package com.evrinor.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evrinor.util.WLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequestPostKeyValue<T> extends Request<T> {
	private String TAG = GsonRequestPostKeyValue.class.getSimpleName();
	private final Gson mGson = new Gson();

	// 正确数据的时候回掉用
	private final Response.Listener<T> mListener;
	private final Class<T> mClazz;
	private final Map<String, String> mHeaders;
	/**
	 * Form parameters returned by getParams; only the five-argument constructor sets it, so
	 * otherwise it stays null and no body is sent.
	 */
	private Map<String, String> mMap;

	public GsonRequestPostKeyValue(int method, String url, Class<T> clazz,
			Map<String, String> headers, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mClazz = clazz;
		this.mHeaders = headers;
		mListener = listener;
	}
	
	/**
	 * Builds and queues a new, separate POST whose listeners only forward to responseCallback; the
	 * instance this is called on is not itself sent.
	 */
	public void request(Context context, String httpurl, Map<String, String> paramsMap, Class<T> clazz,final ResponseCallBack<T> responseCallback){

		GsonRequestPostKeyValue<T> request = new GsonRequestPostKeyValue<T>(
				httpurl, clazz, new Response.Listener<T>() {

					@Override
					public void onResponse(T response) {
						responseCallback.onResponseSuccess(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						responseCallback.onResponseFail(error);
					
					}
				}, paramsMap) {};
				
				RequestQueueManger.getInstance().add(request);
		
	}
	
	 
	/**
	 * POST constructor used by the other request helpers; it passes null headers, so Volley's
	 * default headers apply.
	 */
	public GsonRequestPostKeyValue(String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> params) {
		this(Method.POST, url, clazz, null, listener, errorListener);
		this.mMap = params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			WLog.d("parseNetworkResponse", jsonString);
			WLog.d(TAG, "返回结果："+jsonString);
			T data;
			try {
				// A reply that is not a JSON object, such as [1] or plain text, throws
				// JSONException here and is delivered as a successful null.
				jsonString = changeDataType(jsonString);
				WLog.d(TAG, "处理后："+jsonString);
				data = mGson.fromJson(jsonString, mClazz);
			} catch (JSONException e) {
				// 不是 JSON 对象时返回空数据
				WLog.d(TAG, "解析异常："+e.getMessage());
				data = null;
				e.printStackTrace();
			}
			return Response.success(data,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			// Gson throws this when a JSON value does not fit a field of mClazz, e.g. a string
			// where an int is expected; it reaches the error listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * True only for non-empty text that Gson's JsonParser accepts; an empty or null string gives
	 * false without parsing.
	 */
	public static boolean isGoodJson(String json) {
        boolean result = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                new JsonParser().parse(json);
                result = true;
            } catch (JsonParseException e) {
            }
        }
        return result;
    }

	/**
	 * 通过 JSONObject 重新序列化 JSON 文本
	 * @param jsonString
	 * @return 
	 * @throws JSONException 
	 */
	private String changeDataType(String jsonString) throws JSONException {
		JSONObject jObj = new JSONObject(jsonString);
		return jObj.toString();
	}
	
}
