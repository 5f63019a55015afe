/*
 * Starts payments and reports outcomes only through the result broadcasts named in the class
 * comment. wxPay hands the prepay id to WXPayEntryActivity, and zfbPay sends the cancel broadcast
 * at once, limited to this app's package, so callers take their normal cancel path. The lazily
 * created singleton holds no state.
 */
package com.lordemex.ui.activity.mall.pay;

import android.app.Activity;
import android.content.Intent;

import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.WxPay;
import com.lordemex.ui.wxapi.WXPayEntryActivity;

/**
 * 第三方支付。结果都以广播 com.lordemex.ui.wxapi.success|fail|cancle.action 通知
 * （PayAct 经 WXPayBroadcastReceiver 转成 IPaymentInterface，RechargeAct 直接监听）。
 */
public class PayManager {

    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * 微信支付：把预支付参数交给微信，支付结果由微信回到 wxapi.WXPayEntryActivity，
     * 经 IWXAPI.handleIntent 得到 onResp 后发出结果广播。
     */
    public void wxPay(WxPay wxPay) {
        // The application context is used here, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(App.getsInstance(), WXPayEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("prepayid", wxPay.prepayid);
        App.getsInstance().startActivity(intent);
    }

    /**
     * 支付宝支付：本程序没有支付宝 SDK，无法拉起支付，按未支付（取消）通知调用方
     */
    public void zfbPay(Activity activity, String amount, String orderSn) {
        activity.sendBroadcast(new Intent().setAction("com.lordemex.ui.wxapi.cancle.action").setPackage(activity.getPackageName()));
    }
}
