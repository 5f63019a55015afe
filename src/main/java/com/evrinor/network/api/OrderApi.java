/*
 * Builds form parameters for order, goods and delivery-address requests and hands each set to
 * RequestQueueManger.requestPost, along with an endpoint from NetWorkConfig, the result class to
 * parse into and the caller's callback. Every method fills a new HashMap, so calls share no
 * per-request state. The shared inputs are the member id, taken from AccountManager or
 * SharedPreferencesManager where one is sent, and the access_token, read from
 * SharedPreferencesManager at call time. Nothing is returned, so outcomes come back only through
 * the ResponseCallBack passed in. Several endpoints serve more than one method, and the action
 * value tells those requests apart.
 */
package com.evrinor.network.api;

import com.evrinor.business.AccountManager;
import com.evrinor.network.bean.AddressResult;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.DelayDetailResult;
import com.evrinor.network.bean.GoodsResult;
import com.evrinor.network.bean.MyAddress;
import com.evrinor.network.bean.OrderResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.RequestQueueManger;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.MD5;
import com.evrinor.util.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class OrderApi {
	/**
	 * Created on first use by getIntance. The class still has the default public constructor, so
	 * other instances can be made, but they hold no fields and behave the same.
	 */
	private static OrderApi instance;

	/**
	 * Synchronized on the class so two threads calling at once cannot both see null and build two
	 * instances; every later call returns the stored one.
	 */
	public synchronized static OrderApi getIntance() {
		if (instance == null)
			instance = new OrderApi();
		return instance;
	}

	/**
	 * Posts action show for the current member to rep_order and parses the reply as OrderResult.
	 * myOrder sends the identical parameter set to my_order, so only the endpoint differs between
	 * the two.
	 */
	public void repOrder(ResponseCallBack<OrderResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "show");
		// The token is looked up on every call rather than kept in a field, so a token stored
		// after login is picked up by the next request.
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.rep_order, params, OrderResult.class,
				callBack);
	}

	public void myOrder(ResponseCallBack<OrderResult> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "show");
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.my_order, params, OrderResult.class,
				callBack);
	}

	/**
	 * Sends action remind with the order id to my_order. remindRepOrder sends the same keys to
	 * rep_order; the order of the puts differs but does not matter, since HashMap keeps no
	 * ordering.
	 */
	public void remindMyOrder(String oid, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "remind");
		params.put("oid", oid);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.my_order, params, BasicResult.class,
				callBack);
	}

	public void remindRepOrder(String oid, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "remind");
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		params.put("oid", oid);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.rep_order, params, BasicResult.class,
				callBack);
	}

	/**
	 * pwd goes through MD5.toMD5 before it is put as pay_pass, so the caller passes what the user
	 * typed and only the digest is sent.
	 */
	public void receipt(String oid, String pwd, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "receipt");
		params.put("pay_pass", MD5.toMD5(pwd));
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		params.put("oid", oid);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.receipt, params, BasicResult.class,
				callBack);
	}

	public void send(String oid, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "send");
		params.put("oid", oid);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.send, params, BasicResult.class,
				callBack);
	}

	/**
	 * All four values are strings, and delay_days is forwarded unparsed, so any formatting or
	 * range check on the day count happens outside this method.
	 */
	public void delay(String oid, String receiver_id, String delay_reason,
			String delay_days, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "delay");
		params.put("oid", oid);
		params.put("delay_days", delay_days);
		params.put("delay_reason", delay_reason);
		params.put("receiver_id", receiver_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.delay, params, BasicResult.class,
				callBack);
	}

	/**
	 * Fetches delay details for oid from getDelayDetail and parses them as DelayDetailResult.
	 */
	public void delayDetails(String oid, ResponseCallBack<DelayDetailResult> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "delay_detail");
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		params.put("oid", oid);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.getDelayDetail, params,
				DelayDetailResult.class, callBack);
	}

	/**
	 * is_agree is sent verbatim as a string to delayReply, together with the order id.
	 */
	public void delayReply(String oid, String is_agree, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "delay_reply");
		params.put("is_agree", is_agree);
		params.put("oid", oid);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.delayReply, params, BasicResult.class,
				callBack);
	}

	/**
	 * price is sent as the caller's string, so any decimal formatting must be done before the
	 * call.
	 */
	public void change(String oid, String price, ResponseCallBack<BasicResult> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "change");
		params.put("oid", oid);
		params.put("price", price);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.change, params, BasicResult.class,
				callback);
	}

	/**
	 * Sends action orderDel to the delete endpoint with only the member id, order id and token.
	 */
	public void orderDel(String oid, ResponseCallBack<BasicResult> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "orderDel");
		params.put("oid", oid);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.delete, params, BasicResult.class,
				callback);
	}

	/**
	 * Lists goods from getMyGoods with action show for the current member and parses them as
	 * GoodsResult.
	 */
	public void showDeal(ResponseCallBack<GoodsResult> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "show");
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.getMyGoods, params, GoodsResult.class,
				callback);
	}

	public void deleteGoods(String goods_id, ResponseCallBack<BasicResult> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "del");
		params.put("goods_id", goods_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.prod_del, params, BasicResult.class,
				callback);
	}

	/**
	 * Sends the same keys and the same action del as deleteGoods. The two differ only in endpoint:
	 * prod_del there, getMyGoods here, which showDeal also uses.
	 */
	public void offShelveGoods(String goods_id, ResponseCallBack<BasicResult> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "del");
		params.put("goods_id", goods_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.getMyGoods, params, BasicResult.class,
				callback);
	}

	/**
	 * Sends action flush for goods_id to prod_flush.
	 */
	public void refreshGoods(String goods_id, ResponseCallBack<BasicResult> callback) {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", AccountManager.getInstance().getMemberId());
		params.put("action", "flush");
		params.put("goods_id", goods_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.prod_flush, params, BasicResult.class,
				callback);
	}

	/**
	 * Unlike the other order calls, no member_id is put here: the request holds only action
	 * detail, the token and oid.
	 */
	public void orderDetai(String orderId, ResponseCallBack<OrderResult> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("action", "detail");
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		params.put("oid", orderId);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.order_detail, params,
				OrderResult.class, callBack);
	}

	/**
	 * One address endpoint serves both create and update. With isUpdate true, adrssId is sent as
	 * id and the action is update. With false, the action is set and adrssId is ignored; for
	 * example, isUpdate false with adrssId "7" sends no id key at all.
	 */
	public void editAddress(MyAddress myAddress,boolean isUpdate,String adrssId, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<>();
		if (isUpdate) {
			params.put("id", adrssId);
			params.put("action", "update");
		} else {
			params.put("action", "set");
		}
		params.put("access_token", SharedPreferencesManager.getInstance().getString(
				"access_token"));
		// member_id here comes from the MyAddress object, not from AccountManager, so the caller
		// must fill it in on the address.
		params.put("member_id", myAddress.member_id);
		params.put("accept_name", myAddress.accept_name);
		params.put("zip", myAddress.zip);
		params.put("telephone", myAddress.telephone);
		params.put("country", myAddress.country);
		params.put("province", myAddress.province);
		params.put("city", myAddress.city);
		params.put("area", myAddress.area);
		params.put("address", myAddress.address);
		// Every address field is copied as is. myAddress must not be null, or reading its first
		// field throws NullPointerException.
		params.put("is_default_address", myAddress.is_default_address);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.address, params,
				BasicResult.class, callBack);
	}
	
	/**
	 * getAddressList and deleteAddress read member_id straight from SharedPreferencesManager under
	 * the key member_id, whereas the other methods ask AccountManager, so these two depend on that
	 * stored key being set.
	 */
	public void getAddressList(ResponseCallBack<AddressResult> callBack){
		Map<String, String> params = new HashMap<>();
		params.put("action", "get");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		params.put("member_id", SharedPreferencesManager.getInstance().getString("member_id"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.address, params, AddressResult.class, callBack);
	}

	public void deleteAddress(String id, ResponseCallBack<BasicResult> callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("action", "del");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		params.put("member_id", SharedPreferencesManager.getInstance().getString("member_id"));
		// The id of the address to remove, sent with action del to the same address endpoint that
		// editAddress and getAddressList use.
		params.put("id", id);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.address, params, BasicResult.class, callBack);
	}
	
}
