/*
 * Relays payment-result broadcasts to an IPaymentInterface callback. The success action calls
 * onPaySuccess, while the fail and cancel actions both call onPayFail, each with its own message;
 * a null callback makes every broadcast a no-op.
 */
package com.lordemex.ui.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordemex.ui.activity.mall.pay.IPaymentInterface;
import com.lordemex.ui.utils.XLog;

public class WXPayBroadcastReceiver extends BroadcastReceiver {
    private  final static String TAG = "WXPayBroadcastReceiver";
    private IPaymentInterface callback;

    public WXPayBroadcastReceiver(IPaymentInterface mCallback) {
        callback = mCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (callback != null) {
            // Actions matching none of the three strings fall through every branch and are
            // ignored.
            if (action.equals("com.lordemex.ui.wxapi.success.action")) {
                XLog.d(TAG, "支付成功");
                callback.onPaySuccess();
            } else if (action.equals("com.lordemex.ui.wxapi.fail.action")) {
                callback.onPayFail("支付失败");
            }else if (action.equals("com.lordemex.ui.wxapi.cancle.action")) {
                callback.onPayFail("取消支付");
            }
        }
    }
}
