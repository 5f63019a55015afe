/*
 * Lazily created singleton that posts user feedback to NetWorkConfig.feedback and passes the
 * parsed BasicResult to the caller's callback.
 */
package com.evrinor.network.api;

import com.evrinor.business.AccountManager;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.RequestQueueManger;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class AboutApi {

	private static AboutApi instance;

	/**
	 * synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static AboutApi getIntance() {
		if (instance == null) {
			instance = new AboutApi();
		}
		return instance;
	}
	
	/**
	 * 反馈意见
	 * @param content 内容
	 * @param callBack 回调
	 */
	public void feedback(String content,ResponseCallBack<BasicResult> callBack){
		Map<String, String> params=new HashMap<String, String>();
		// A logged-out user is sent as uid "guest".
		params.put("uid", AccountManager.getInstance().getMemberId()==null?"guest":AccountManager.getInstance().getMemberId());
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		params.put("message", content);
		params.put("mobile_type", "Android");
		// Time is sent in whole seconds: 12,345 ms becomes "12".
		params.put("time", System.currentTimeMillis()/1000+"");
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.feedback, params, BasicResult.class, callBack);
	}
}
