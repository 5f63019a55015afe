/*
 * Callback pair reporting a payment's outcome: success, or failure with a message to show.
 */
package com.lordemex.ui.activity.mall.pay;

public interface IPaymentInterface {
    void onPaySuccess();
    void onPayFail(String msg);
}
