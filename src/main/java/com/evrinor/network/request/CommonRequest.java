/*
 * Sends a key-value POST, logs its parameters, and maps the JSON reply onto clazz through
 * GsonRequestPostKeyValue. The request goes to the shared RequestQueueManger queue, and its two
 * listeners forward either the parsed object or the VolleyError to the given ResponseCallBack.
 */
package com.evrinor.network.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinor.util.WLog;

import java.util.Map;

public class CommonRequest<T> {


	/**
	 * Builds key:value& pairs only for the debug log; an empty map logs the url alone, and
	 * paramsMap must not be null.
	 */
	private void printParamsMap(String httpurl, Map<String, String> paramsMap) {
		String sendStr = "";
		for (String  key : paramsMap.keySet()) {
			sendStr += key + ":" + paramsMap.get(key) + "&";
		}
		WLog.d("sendStr", httpurl+ "  "+ sendStr);
	}

	public void requestPost(Context context, String httpurl,
			Map<String, String> paramsMap, Class<T> clazz,
			final ResponseCallBack<T> responseCallback) {

		printParamsMap(httpurl, paramsMap);
		GsonRequestPostKeyValue<T> request = new GsonRequestPostKeyValue<T>(
				httpurl, clazz, new Response.Listener<T>() {

					@Override
					public void onResponse(T response) {
						
						responseCallback.onResponseSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						WLog.d("onFailure", "error.getMessage()"
								+ error.getMessage() + "\nnetworkResponse"
								+ error.networkResponse);
						responseCallback.onResponseFail(error);

					}
				}, paramsMap) {
		};
		
		RequestQueueManger.getInstance().add(request);
	}
}
