/*
 * Lazily created singleton for market requests. getMarketList, getProDetail and getSearchKeyWord
 * share NetWorkConfig.market_list and differ by "action": caller-given, "single" or "keyword".
 * Buying, member details and ads go to their own endpoints. Every method posts form parameters
 * through RequestQueueManger, which returns the parsed bean to the callback. The accessor here is
 * getInstance, while the other Api classes use getIntance.
 */
package com.evrinor.network.api;

import com.evrinor.network.bean.AdResult;
import com.evrinor.network.bean.MarketList;
import com.evrinor.network.bean.MemberDetails;
import com.evrinor.network.bean.OrderResult;
import com.evrinor.network.bean.Product;
import com.evrinor.network.bean.SearchResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.RequestQueueManger;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SharedPreferencesManager;

import java.util.HashMap;

public class MarketApi {
	
	private static MarketApi instance;

	public synchronized static MarketApi getInstance() {
		if (instance == null) {
			instance = new MarketApi();
		}
		return instance;
	}
	
	/**
	 * 获取商品列表
	 * @param action 动作
	 * @param goods_category1 一级分类
	 * @param goods_category2 二级分类
	 * @param order 排序
	 * @param keyword 搜索关键字
	 * @param callBack 回调函数
	 */
	public void getMarketList(String action,String goods_category1,String goods_category2,String order,String keyword,int goods_type,ResponseCallBack<MarketList> callBack){
		HashMap<String, String> params=new HashMap<String, String>();
		// action comes from the caller, unlike the fixed actions used by the other market_list
		// methods.
		params.put("action", action);
		params.put("goods_category1", goods_category1);
		params.put("goods_category2", goods_category2);
		params.put("order", order);
		// goods_type is turned into text by concatenation: 2 becomes "2".
		params.put("goods_type", goods_type+"");
		params.put("keyword", keyword);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.market_list, params, MarketList.class, callBack);
	}
	
	/**
	 * 获取商品详情
	 * @param goods_id 商品ID
	 * @param callBack 回调函数
	 */
	public void getProDetail(String goods_id,ResponseCallBack<Product> callBack){
		HashMap<String, String> params=new HashMap<String, String>();
		// Action "single" asks the same list endpoint for one product, parsed as Product.
		params.put("action", "single");
		params.put("goods_id", goods_id);
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.market_list, params, Product.class, callBack);
	}
	
	/**
	 * 商品购买
	 * @param member_id 下单人ID
	 * @param goods_id 商品ID
	 * @param goods_num 所购商品个数
	 * @param callBack 回调函数
	 */
	public void getGoodsBuy(String member_id,String goods_id,String goods_num,ResponseCallBack<OrderResult> callBack){
		HashMap<String, String> params=new HashMap<String, String>();
		// The buyer's ID is taken from the caller, not from AccountManager; goods_num is passed as
		// a string without checks.
		params.put("action", "buy");
		params.put("member_id", member_id);
		params.put("goods_id", goods_id);
		params.put("goods_num", goods_num);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.goods_buy, params, OrderResult.class, callBack);
	}
	
	/**
	 * 查询个人信息
	 * @param member_id 用户ID
	 * @param callBack 回调函数
	 */
	public void getMemberDetail(String member_id,ResponseCallBack<MemberDetails> callBack){
		HashMap<String, String> params=new HashMap<String, String>();
		// Member details are read with action "show" from NetWorkConfig.member_detail.
		params.put("action", "show");
		params.put("member_id", member_id);
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.member_detail, params, MemberDetails.class, callBack);
	}
	/**获取搜索关键字**/
	public void getSearchKeyWord(ResponseCallBack<SearchResult> callBack){
		HashMap<String, String> params = new HashMap<String, String>();
		// Search keywords need only the action and the stored token.
		params.put("action", "keyword");
		params.put("access_token", SharedPreferencesManager.getInstance().getString("access_token"));
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.market_list,params,SearchResult.class,callBack);
	}
	public void getAd(ResponseCallBack<AdResult> callBack){
		// Posts an empty parameter map; the ad endpoint gets no member ID and no token.
		HashMap<String, String> params = new HashMap<String, String>();
		RequestQueueManger.getInstance().requestPost(NetWorkConfig.adv,params,AdResult.class,callBack);
	}
	

}
