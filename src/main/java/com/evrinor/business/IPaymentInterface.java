/*
 * Callbacks for success and failure of WeChat and Alipay payments.
 */
package com.evrinor.business;

public interface IPaymentInterface {

	void onWeChatPaySuccess();

	void onWeChatPayFail();

	void onAliPaySuccess();

	void onAliPayFail();
}
