/*
 * Lazily created singleton that builds form parameters for account endpoints and posts them
 * through RequestQueueManger, which hands the parsed bean to the given ResponseCallBack. The
 * registration methods share NetWorkConfig.register and differ only by "action": "send", "check",
 * "number" or "register". The member-info methods share NetWorkConfig.memberinfo, with action
 * "show" to read and "change" to write. Most methods read the member ID from AccountManager and
 * access_token from SharedPreferences at call time, so each request carries the session stored at
 * that moment.
 */
package com.evrinor.network.api;

import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evrinor.business.AccountManager;
import com.evrinor.network.bean.Auth;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.LoginResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.RequestQueueManger;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class AccountApi {

	private static AccountApi instance;

	public synchronized static AccountApi getIntance() {
		if (instance == null) {
			instance = new AccountApi();
		}
		return instance;
	}

	/**
	 * 登录
	 * @param userName 账号
	 * @param pwd 密码
	 * @param callBack 回调接口
	 */
	public void login(String userName, String pwd,
			ResponseCallBack<LoginResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_id", userName);
		// Login carries no access_token; the credentials and the fixed step value make up the
		// whole request.
		params.put("login_pass", pwd);
		params.put("step", "1");
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.login,
				params, LoginResult.class, callBack);
	}

	/**
	 * 退出登录
	 * @param callBack 回调接口
	 */
	public void logout(ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		// Logout identifies the session by member ID only.
		params.put("member_id", AccountManager.getInstance().getMemberId());
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.logout,
				params, BasicResult.class, callBack);
	}
	
	/**
	 * 获取注册验证码
	 * @param member_id
	 * @param callBack
	 */
	public void getRegisterCheckCode(String member_id,ResponseCallBack<BasicResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		// First registration step: asks the server to send a code to the given member ID; no token
		// is sent.
		params.put("action", "send");
		params.put("member_id", member_id);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.register,
				params, BasicResult.class, callBack);
	}
	
	/**
	 * 校验验证码
	 * @param check_code 验证码
	 * @param member_id hd手机号码或hd邮箱
	 * @param callBack
	 */
	public void checkCode(String check_code,String member_id,ResponseCallBack<BasicResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		// Same register endpoint as getRegisterCheckCode; action "check" verifies the code and
		// also sends the stored access_token.
		params.put("action", "check");
		params.put("check_code", check_code);
		params.put("member_id", member_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.register,
				params, BasicResult.class, callBack);
	}
	
	/**
	 * 注册
	 * @param member_id
	 * @param member_pass
	 * @param callBack
	 */
	public void register(String member_id,String member_pass,ResponseCallBack<BasicResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		// Action "number" sends ID and password without a code, while registe sends all three
		// under action "register".
		params.put("action", "number");
		params.put("member_id", member_id);
		params.put("member_pass", member_pass);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.register,
				params, BasicResult.class, callBack);
	}
	
	/**
	 * 注册获取账号
	 * @param member_id
	 * @param member_pass
	 * @param check_code
	 * @param callBack
	 */
	public void registe(String member_id,String member_pass,String check_code,ResponseCallBack<BasicResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "register");
		params.put("member_id", member_id);
		params.put("member_pass", member_pass);
		params.put("check_code", check_code);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.register,
				params, BasicResult.class, callBack);
	}

	/**
	 * 获取当前用户基本信息
	 * @param callBack
	 */
	public void getMemberInfo(ResponseCallBack<LoginResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		// Reads the current member; MeFragment uses this reply to fill its header.
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		params.put("action", "show");
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.memberinfo,
				params, LoginResult.class, callBack);
	}
	
	/**
	 * 获取用户昵称
	 * @param member_id
	 * @param callBack
	 */
	public void getUserInfo(String member_id,ResponseCallBack<LoginResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		// Same request as getMemberInfo but for a caller-given ID; getFriendImg below sends the
		// same three parameters.
		params.put("member_id", member_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		params.put("action", "show");
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.memberinfo,
				params, LoginResult.class, callBack);
	}
	
	/**
	 * 通过手机号码获取好友头像
	 * @param member_id
	 * @param callBack
	 */
	public void getFriendImg(String member_id,ResponseCallBack<LoginResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", member_id);
		params.put("action", "show");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.memberinfo,
				params, LoginResult.class, callBack);
	}
	
	/**
	 * 显示钱包
	 * @param view
	 */
	public void showMoney(final TextView view){
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "show");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		// The anonymous callback writes member_money into the view only when result_code is "1";
		// failures are ignored, so the view keeps its old text.
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.memberinfo,
				params, LoginResult.class, new ResponseCallBack<LoginResult>() {
					
					@Override
					public void onResponseSuccess(LoginResult response) {
						if(response.result_code.equals("1")){
							view.setText(response.result_data.member_money);
						}
					}
					
					@Override
					public void onResponseFail(VolleyError error) {
						
					}
				});
	}
	
	/**
	 * 获取钱包
	 * @param callBack
	 */
	public void getMoney(ResponseCallBack<LoginResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		// Same parameters as showMoney, but the caller gets the whole LoginResult.
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "show");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.memberinfo,
				params, LoginResult.class, callBack);
	}
	
	/**
	 * 更新用户信息
	 * @param key
	 * @param value
	 * @param callBack
	 */
	public void updateMemberInfo(String key,String value,ResponseCallBack<BasicResult> callBack){
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "change");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		// Added last, so a key of "member_id", "action" or "access_token" replaces that value,
		// since HashMap keeps one entry per key.
		params.put(key, value);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.memberinfo,
				params, BasicResult.class, callBack);
	}
	
	public void auth(ResponseCallBack<Auth> callBack){
		Map<String, String> params = new HashMap<String, String>();
		// Sends the member ID as username and the "password" preference as password, and parses
		// the reply as Auth.
		params.put("username", AccountManager.getInstance().getMemberId());
		params.put("password", SharedPreferencesManager.getInstance().getString("password"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.auth,
				params, Auth.class, callBack);
	}
}
