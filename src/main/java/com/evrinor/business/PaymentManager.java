package com.evrinor.business;

import android.app.Activity;
import android.view.View;

import com.android.volley.VolleyError;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.AliResult;
import com.evrinor.network.bean.PayResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.WQXApplication;
import com.lordemex.ui.activity.mall.pay.PayManager;
import com.lordemex.ui.bean.entity.WxPay;

/**
 * 充值支付：asks the server for a recharge order, then hands it to the payment app.
 */
public class PaymentManager {

	private static PaymentManager instance;

	public static synchronized PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	/**
	 * 支付宝充值. The button is disabled while the order is requested. This program has no Alipay
	 * SDK, so an order the server made cannot be paid and ends in onAliPayFail.
	 */
	public void sendAliPay(String amount, final View button, Activity activity, final IPaymentInterface callback) {
		button.setEnabled(false);
		WalletApi.getIntance().rechargeByAlipay(amount, new ResponseCallBack<AliResult>() {
			@Override
			public void onResponseSuccess(AliResult result) {
				button.setEnabled(true);
				if (result != null && "1".equals(result.result_code)) {
					callback.onAliPayFail();
				} else if (result != null) {
					ToastHelper.showToast(button.getContext(), result.result_message);
				}
			}

			@Override
			public void onResponseFail(VolleyError error) {
				button.setEnabled(true);
			}
		});
	}

	/**
	 * 微信充值: the prepaid order goes to the WeChat app through the program's one WeChat pay
	 * entry (PayManager.wxPay); its result is broadcast by wxapi.WXPayEntryActivity.
	 */
	public void sendWeiXinPay(String amount) {
		WalletApi.getIntance().rechargeByWeixin(amount, new ResponseCallBack<PayResult>() {
			@Override
			public void onResponseSuccess(PayResult result) {
				if (result != null && "1".equals(result.result_code)) {
					WxPay wxPay = new WxPay();
					wxPay.appid = result.appid;
					wxPay.partnerid = result.partnerid;
					wxPay.prepayid = result.prepayid;
					wxPay.noncestr = result.noncestr;
					wxPay.timestamp = result.timestamp;
					wxPay.sign = result.sign;
					PayManager.getInstance().wxPay(wxPay);
				} else if (result != null) {
					ToastHelper.showToast(WQXApplication.getContext(), result.result_message);
				}
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}
		});
	}
}
