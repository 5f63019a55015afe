/*
 * Lazily created singleton for three posts that each carry the stored access_token: one sends a
 * chat message, and two map between a member ID and an HX ID in either direction through
 * NetWorkConfig.getHXIDByMemberID and NetWorkConfig.getMemberIDByHXID. Each posts through
 * RequestQueueManger, which returns the parsed bean to the given callback.
 */
package com.evrinor.network.api;

import com.evrinor.network.bean.ChatResultBean;
import com.evrinor.network.bean.HXResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.RequestQueueManger;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class ChatApi {

	private static ChatApi instance;

	public synchronized static ChatApi getIntance() {
		if (instance == null) {
			instance = new ChatApi();
		}
		return instance;
	}
	
	/**
	 * Sender and recipient are taken as given, not read from AccountManager; the reply is parsed
	 * as ChatResultBean.
	 */
	public void chat(String from_user,String to_user,String content,ResponseCallBack<ChatResultBean> callBack){
		Map<String, String> params = new HashMap<String, String>();
		params.put("from_user", from_user);
		params.put("to_user", to_user);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		params.put("content", content);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.chat, params, ChatResultBean.class, callBack);
	}
	
	/**
	 * Looks up the HX ID for a member ID; both lookups parse into the same HXResult type.
	 */
	public void getHXIDByMobile(String member_id,ResponseCallBack<HXResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", member_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.getHXIDByMemberID, params, HXResult.class, callBack);
	}
	
	/**
	 * The reverse lookup: the member ID for a given HX ID.
	 */
	public void getMobileByHXID(String hx_id,ResponseCallBack<HXResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		params.put("hx_id", hx_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.getMemberIDByHXID, params, HXResult.class, callBack);
	}
}
