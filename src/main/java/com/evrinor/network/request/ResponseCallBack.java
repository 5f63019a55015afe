/*
 * Receives one request's outcome: the parsed object, or the VolleyError on failure.
 */
package com.evrinor.network.request;

import com.android.volley.VolleyError;

public interface ResponseCallBack<T> {
	public void onResponseSuccess(T result);
	public void onResponseFail(VolleyError error);
}
