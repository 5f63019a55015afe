/*
 * Sends pay password and login password requests. Each public method builds a string map of form
 * fields, adding the member id and the saved access token where a logged-in user is needed, and
 * passes it to post. post strips null values and hands the request to the shared request queue,
 * and the answer comes back to the caller's callback as a BasicResult. The forget-login-password
 * call reads a check code from shared preferences instead, so that code must have been saved
 * earlier in the flow.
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

/**
 * 密码管理：支付密码 (setPayPass, getIsSetPay) 与登录密码 (modifyPassword)。Passwords are sent as
 * typed; null arguments are left out of the request.
 */
public class PwdApi {

	private static PwdApi instance;

	/**
	 * The instance is created lazily and only once; the method is synchronized so two threads
	 * calling at the same time still share one instance.
	 */
	public synchronized static PwdApi getIntance() {
		if (instance == null) {
			instance = new PwdApi();
		}
		return instance;
	}

	/**
	 * 支付密码
	 * @param action 1 发送验证码, 2 校验验证码, 3 设置支付密码 (姓名、身份证号), 4 修改支付密码 (原密码),
	 *               5 忘记支付密码, 按 step 分步: 1 发送验证码, 2 校验验证码, 3 校验姓名与身份证号, 4 设置新密码
	 * @param code 短信验证码
	 * @param pwd 新支付密码
	 * @param pwd2 确认新支付密码
	 * @param name 真实姓名
	 * @param idcard 身份证号
	 * @param oldPwd 原支付密码
	 * @param step 忘记支付密码的步骤，其它 action 为 0
	 */
	public void payPwd(int action, String code, String pwd, String pwd2, String name, String idcard,
			String oldPwd, int step, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		// Numbers are sent as decimal strings: action 5 with step 2 sends "5" and "2". Step is
		// always sent, even when it is 0.
		params.put("action", action + "");
		params.put("step", step + "");
		params.put("check_code", code);
		params.put("pay_pass", pwd);
		params.put("re_pay_pass", pwd2);
		params.put("true_name", name);
		params.put("id_card", idcard);
		params.put("old_pay_pass", oldPwd);
		post(NetWorkConfig.set_pay_pass, params, callBack);
	}

	/**
	 * 是否已设置支付密码：result_code "1" 已设置
	 */
	public void getIsSetPay(ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		post(NetWorkConfig.get_is_set_pay, params, callBack);
	}

	/**
	 * 登录密码：向手机号发送验证码
	 */
	public void loginPwdSendCode(String phone, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "send");
		// The phone number is sent in the member_id field, and no access token is added.
		params.put("member_id", phone);
		post(NetWorkConfig.modify_password, params, callBack);
	}

	/**
	 * 登录密码：校验验证码
	 */
	public void loginPwdCheckCode(String phone, String code, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "check");
		params.put("member_id", phone);
		params.put("check_code", code);
		post(NetWorkConfig.modify_password, params, callBack);
	}

	/**
	 * 修改登录密码 (当前登录用户，需原密码)
	 */
	public void resetloginPwd(String oldPwd, String newPwd, String confirmPwd, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "reset");
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		params.put("old_pass", oldPwd);
		params.put("new_pass", newPwd);
		params.put("re_new_pass", confirmPwd);
		post(NetWorkConfig.modify_password, params, callBack);
	}

	/**
	 * 忘记登录密码：凭安全验证时校验过的验证码设置新密码
	 */
	public void forgetloginPwd(String memberId, String newPwd, String confirmPwd, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "forget");
		params.put("member_id", memberId);
		// The saved code is put in as read; if the read gives null, post drops the check_code
		// field.
		params.put("check_code", SharedPreferencesManager.getInstance().getString("forget_login_second_check_code"));
		params.put("new_pass", newPwd);
		params.put("re_new_pass", confirmPwd);
		post(NetWorkConfig.modify_password, params, callBack);
	}

	private void post(String url, Map<String, String> params, ResponseCallBack<BasicResult> callBack) {
		// The request body cannot carry null values.
		params.values().removeAll(java.util.Collections.singleton((String) null));
		RequestQueueManger.getInstance().requestPost(url, params, BasicResult.class, callBack);
	}
}
