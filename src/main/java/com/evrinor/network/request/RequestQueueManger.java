/*
 * Lazily creates one app-wide Volley RequestQueue bound to the application context, and offers
 * helpers to add requests, read raw cached replies and send JSON-parsing POSTs. The first
 * getInstance call is what fills the static queue, so it must run before any instance method
 * touches mRequestQueue.
 */
package com.evrinor.network.request;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evrinor.util.ToastHelper;
import com.evrinor.util.WLog;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXApplication;

import java.util.Map;

public class RequestQueueManger {

	private static RequestQueue mRequestQueue;
	private static RequestQueueManger instance;

	/**
	 * Synchronized so two threads cannot both see null and build two queues.
	 */
	public static synchronized RequestQueueManger getInstance() {

		if (instance == null) {
			instance = new RequestQueueManger();
			initRequestQueue();
		}

		return instance;
	}

	public RequestQueue getRequestQueue(){
		return mRequestQueue;
	}

	public static void initRequestQueue(){
		mRequestQueue = Volley.newRequestQueue(WQXApplication.getContext());
	}

	public <T> void add(Request<T> request) {
		mRequestQueue.add(request);
	}



	/**
	 * Returns the cached body decoded with the platform default charset, or an empty string when
	 * nothing is cached under that key.
	 */
	public String getFromDiskCache(String url){
		String data = "";
		if(mRequestQueue.getCache().get(url) != null) {
			Cache.Entry entry = mRequestQueue.getCache().get(url);
			data = new String(entry.data);
		} else{
			WLog.e("==","没有缓存数据");
		}

		return data;
	}


	public <T> void requestPost(String httpurl,
			Map<String, String> paramsMap, Class<T> clazz,
			final ResponseCallBack<T> responseCallback) {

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

				// 通用错误不弹提示
				String errMsg = VolleyErrorHelper.getMessage(error, WQXApplication.getContext());
				// Only messages other than generic_error are toasted: a TimeoutError maps to
				// generic_server_down and is shown, while a ParseError from an unreadable reply
				// maps to generic_error and stays silent.
				if(!WQXApplication.getContext().getResources().getString(R.string.generic_error).equals(errMsg)){
				ToastHelper.showToast(WQXApplication.getContext(), errMsg);
				}
				responseCallback.onResponseFail(error);

			}
		}, paramsMap) {
		};


		RequestQueueManger.getInstance().add(request);
	}

}
