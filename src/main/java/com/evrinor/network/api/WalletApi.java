/*
 * Builds request parameters for wallet operations (recharge, bank-card binding, order payment and
 * cancellation, withdrawal, funds history and the payment list) and passes each set to
 * RequestQueueManger.requestPost with a NetWorkConfig endpoint, a result class and the caller's
 * callback. Each method fills a new HashMap that includes the access_token read from
 * SharedPreferencesManager at call time. Every method but getPayList also sends the member id from
 * AccountManager, under varying keys such as member_id, uid or phoneno. The class keeps no
 * per-request state, and results reach the caller only through the callback.
 */
package com.evrinor.network.api;

import com.evrinor.business.AccountManager;
import com.evrinor.network.bean.AliResult;
import com.evrinor.network.bean.BankCard;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.FundsDetailsResult;
import com.evrinor.network.bean.PayListResult;
import com.evrinor.network.bean.PayResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.RequestQueueManger;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.MD5;
import com.evrinor.util.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class WalletApi {
	
	private static WalletApi instance;

	/**
	 * Public no-argument constructor, so instances beyond the one from getIntance can be made;
	 * they carry no fields of their own.
	 */
	public WalletApi() {
		
	}

	/**
	 * Synchronized on the class so concurrent first calls cannot create two instances; every later
	 * call returns the stored one.
	 */
	public synchronized static WalletApi getIntance() {
		if(instance==null)
			instance = new WalletApi();
		return instance;
	}

	/**
	 * The member id is sent under phoneno here, and trade_type, use and openid are fixed strings.
	 * The reply is parsed as PayResult.
	 */
	public void rechargeByWeixin(String amount,ResponseCallBack<PayResult> callBack){
		Map<String,String> params = new HashMap<String,String>();
		params.put("phoneno", AccountManager.getInstance().getMemberId());
		params.put("amount",amount);
		params.put("trade_type","APP");
		params.put("use","Recharge");
		params.put("openid","YOUR_WECHAT_APP_ID");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.rechargeByWeixin, params, PayResult.class, callBack);
	}
	
	/**
	 * The Alipay recharge uses different keys from the WeChat one: action add, and money instead
	 * of amount. The reply is parsed as AliResult.
	 */
	public void rechargeByAlipay(String amount,ResponseCallBack<AliResult> callBack){
		Map<String,String> params = new HashMap<String,String>();
		params.put("action", "add");
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("money", amount);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.rechargeByAlipay, params, AliResult.class, callBack);
	}
	
	/**
	 * The member id is sent as uid for this lookup, and the reply is parsed straight into
	 * BankCard.
	 */
	public void getBankCardInfo(ResponseCallBack<BankCard> callBack){
		Map<String,String> params = new HashMap<>();
		params.put("uid", AccountManager.getInstance().getMemberId());
		params.put("action", "bank_info");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.get_bank, params, BankCard.class, callBack);
	}
	
	public void bindBankCard(String username,String cardNum,String cardStyle,String revPhone,ResponseCallBack<BasicResult> callBack){
		Map<String,String> params = new HashMap<String,String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "bind");
		params.put("username", username);
		params.put("card_num", cardNum);
		params.put("card_style", cardStyle);
		params.put("rev_phone", revPhone);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.bind_card, params, BasicResult.class, callBack);
	}

	/**
	 * Sends the same keys to bind_card as bindBankCard and differs only in the action, re_bind
	 * instead of bind.
	 */
	public void reBindBankCard(String username,String cardNum,String cardStyle,String revPhone,ResponseCallBack<BasicResult> callBack){
		Map<String,String> params = new HashMap<String,String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "re_bind");
		params.put("username", username);
		params.put("card_num", cardNum);
		params.put("card_style", cardStyle);
		params.put("rev_phone", revPhone);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.bind_card, params, BasicResult.class, callBack);
	}
	
	/**
	 * Step 1 sends only rev_phone, so cardNum and check_code are dropped even if they are given.
	 * Step 2 adds card_num and check_code. Any other step value puts neither action nor step, so
	 * only member_id and the token are posted.
	 */
	public void bindBankCardStepTwo(String cardNum,String revPhone,String check_code,ResponseCallBack<BasicResult> callBack,int step){
		Map<String,String> params = new HashMap<String,String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		if(step==1){
			params.put("action", "check");
			params.put("step", "1");
			params.put("rev_phone", revPhone);
		}else if(step==2){
			params.put("action", "check");
			params.put("step", "2");
			params.put("card_num", cardNum);
			params.put("rev_phone", revPhone);
			params.put("check_code", check_code);
		}
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.bind_card, params, BasicResult.class, callBack);
	}
	
	/**
	 * payPwd is sent exactly as passed in under pay_password. This method does no hashing of its
	 * own, unlike withdraw, so the caller decides what form it takes.
	 */
	public void pay(String oid,String payPwd,ResponseCallBack<BasicResult> callback){
		Map<String,String> params = new HashMap<>();
		params.put("action", "spend");
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("oid", oid);
		params.put("pay_password", payPwd);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.spend, params, BasicResult.class, callback);
	}

	/**
	 * Shares the spend endpoint with pay; action quit and the extra quit_reason tell the two
	 * requests apart.
	 */
	public void cancleOrder(String oid,String quit_reason,ResponseCallBack<BasicResult> callback){
		Map<String,String> params = new HashMap<>();
		params.put("action", "quit");
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("oid", oid);
		params.put("quit_reason", quit_reason);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.spend, params, BasicResult.class, callback);
	}
	
	/**
	 * pay_password is the MD5 digest of the caller's input, while money goes out as the caller's
	 * string.
	 */
	public void withdraw(String money,String pay_password,ResponseCallBack<BasicResult> callback){
		Map<String,String> params = new HashMap<>();
		params.put("action", "withdraw");
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("money", money);
		params.put("pay_password", MD5.toMD5(pay_password));
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.withdraw, params, BasicResult.class, callback);
	}
	
	/**
	 * step is turned into its decimal string by concatenation, so 3 is sent as "3". The member id
	 * travels as uid here.
	 */
	public void fundsDetail(int step,ResponseCallBack<FundsDetailsResult> callback){
		Map<String,String> params = new HashMap<String,String>();
		params.put("action", "funds");
		params.put("uid",  AccountManager.getInstance().getMemberId());
		params.put("step", step+"");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.funds_detail, params, FundsDetailsResult.class, callback);
	}
	
	/**
	 * pay_pass is forwarded unchanged, with no MD5 step in this method.
	 */
	public void unbindBankCard(String pay_pass,ResponseCallBack<BasicResult> callback){
		Map<String,String> params = new HashMap<String,String>();
		params.put("action", "unbind");
		params.put("member_id",  AccountManager.getInstance().getMemberId());
		params.put("pay_pass", pay_pass);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.bank_unbind, params, BasicResult.class, callback);
	}
	
	/**
	 * The only request in this class without a member id: it holds just action list and the token,
	 * and the reply is parsed as PayListResult.
	 */
	public void getPayList(ResponseCallBack<PayListResult> callback){
		Map<String, String> params = new HashMap<>();
		params.put("action", "list");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.pay_list, params, PayListResult.class, callback);
	}
	
}
