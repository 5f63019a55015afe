/*
 * Lets the user enter an amount, choose one of two pay types and start a wallet recharge whose
 * outcome arrives later as a broadcast. A submit click disables the button, validates the amount
 * and checks that the app for the chosen type can be found, then asks OrderApi for an order and
 * passes that order's fields to PayManager. The receiver registered in initData handles three
 * actions: success, fail and cancel. On success it queries the order by order_id and closes the
 * screen with RESULT_OK when the status is 4. The order field links the request callback to that
 * handler, so the success broadcast depends on onSuccess having stored an order first.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.pay.PayManager;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.utils.InputUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.List;

/**
 * 钱包充值界面
 */

public class RechargeAct extends BaseActivity {

    private EditText moneyEt;
    private Button rechargeBtn;
    private CheckBox wechatCB;
    private CheckBox aliCB;

    /**
     * Starts as the WX type, so a submit without touching either choice pays that way; the
     * check-box listeners and checkPayType keep it matched to the checked box.
     */
    private int payType = OrderApi.PAY_TYPE_WX;

    private BroadcastReceiver receiver;
    /**
     * Assigned in the recharge request's success callback and read by the success broadcast, which
     * queries the payment status by its order_id.
     */
    private Order order;

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleContent("充值");
		registerTitleBack();
	}

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_recharge);

        moneyEt = (EditText) findViewById(R.id.act_recharge_money_et);
        InputUtil.setPriceEt(moneyEt, 5000000d, (byte) 2);

        rechargeBtn = (Button) findViewById(R.id.act_recharge_submit_btn);
        rechargeBtn.setOnClickListener(this);

        wechatCB = (CheckBox) findViewById(R.id.act_rechage_wechat_cb);
        aliCB = (CheckBox) findViewById(R.id.act_rechage_ali_cb);
        // Each listener acts only when its box becomes checked: it records its pay type and
        // unchecks the other box, whose listener then receives false and does nothing.
        wechatCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payType = OrderApi.PAY_TYPE_WX;
                    aliCB.setChecked(false);
                }
            }
        });
        aliCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payType = OrderApi.PAY_TYPE_ZFB;
                    wechatCB.setChecked(false);
                }
            }
        });
        // Tapping a whole row goes through onClick to checkPayType, so the row works like its
        // check box.
        findViewById(R.id.act_recharge_wechat_layout).setOnClickListener(this);
        findViewById(R.id.act_recharge_ali_layout).setOnClickListener(this);
    }



    @Override
    protected void initData() {
        super.initData();
        // The receiver lives from here until onDestroy, so result broadcasts are still received
        // while the external pay app is in front.
        registerReceiver();
    }

    /**
     * Both boxes are cleared first and then the one for the tapped row is checked; an id matching
     * neither case leaves both boxes unchecked and payType unchanged.
     */
    private void checkPayType(int id) {
        wechatCB.setChecked(false);
        aliCB.setChecked(false);
        switch (id) {
            case R.id.act_recharge_wechat_layout:
                wechatCB.setChecked(true);
                payType = OrderApi.PAY_TYPE_WX;
                break;
            case R.id.act_recharge_ali_layout:
                aliCB.setChecked(true);
                payType = OrderApi.PAY_TYPE_ZFB;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_recharge_wechat_layout:
                checkPayType(v.getId());
                break;

            case R.id.act_recharge_ali_layout:
                checkPayType(v.getId());
                break;

            case R.id.act_recharge_submit_btn:
                // Disabled before the request to stop repeated submits; each early exit in
                // requestRecharge, each broadcast and onResume enable it again.
                rechargeBtn.setEnabled(false);
                requestRecharge();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the external pay app runs onResume, so the button is usable again even
        // when no result broadcast arrives.
        rechargeBtn.setEnabled(true);
    }

    private void requestRecharge() {
        String money = moneyEt.getText().toString().trim();
        // The amount must be non-empty and above zero; for example "0.00" parses to 0.0, fails the
        // check and shows the enter-amount toast.
        if (isNotNull(money) && (!(Double.valueOf(money) <= 0))) {
            // The app check runs before any order is created, so no server order is made for a
            // type that cannot be paid.
            if (payType == OrderApi.PAY_TYPE_WX && !isWeixinAvilible(this)) {
                UIUtils.toastShort("请安装微信客户端");
                rechargeBtn.setEnabled(true);
            } else if (payType == OrderApi.PAY_TYPE_ZFB && !checkAliPayInstalled(this)) {
                UIUtils.toastShort("请安装支付宝客户端");
                rechargeBtn.setEnabled(true);
            } else {
                // Only success is handled here: for WX the order's wxpayarg goes to PayManager,
                // and for ZFB it gets pay_amount and order_sn.
                OrderApi.orderRecharge(money, payType, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        order = (Order) obj;
                        if (payType == OrderApi.PAY_TYPE_WX)
                            PayManager.getInstance().wxPay(order.wxpayarg);
                        else if (payType == OrderApi.PAY_TYPE_ZFB)
                            PayManager.getInstance().zfbPay(RechargeAct.this,order.pay_amount,order.order_sn);
                    }
                });
            }
        } else {
            UIUtils.toastShort("请输入金额");
            rechargeBtn.setEnabled(true);
        }
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // These cases use the same three action strings that are added to the filter
                    // below; an action added in one place also has to be added in the other.
                    switch (intent.getAction()) {
                        // 充值成功
                        case "com.lordemex.ui.wxapi.success.action" :
                            rechargeBtn.setEnabled(true);
                            // The success broadcast does not finish the screen by itself; it asks
                            // the server for the order's status with the same payType, and any
                            // status other than 4 leaves the screen open.
                            OrderApi.queryPay(order.order_id, payType, new AsyncCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    // This local shadows the order field and holds only the query
                                    // result.
                                    Order order = (Order) obj;
                                    // 4 成功
                                    if (order.order_status == 4) {
                                        UIUtils.toastShort("充值成功");
                                        UIUtils.dismissLoadingDialog();
                                        RechargeAct.this.setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });

                            break;
                        // 充值失败
                        case "com.lordemex.ui.wxapi.fail.action" :
                            UIUtils.toastShort("充值失败");
                            UIUtils.dismissLoadingDialog();
                            rechargeBtn.setEnabled(true);
                            break;
                        // 取消
                        case "com.lordemex.ui.wxapi.cancle.action" :
                            UIUtils.toastShort("取消充值");
                            UIUtils.dismissLoadingDialog();
                            rechargeBtn.setEnabled(true);
                            break;
                    }

                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lordemex.ui.wxapi.success.action");
            filter.addAction("com.lordemex.ui.wxapi.fail.action");
            filter.addAction("com.lordemex.ui.wxapi.cancle.action");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created only in registerReceiver, hence the null check before
        // unregistering.
        if (receiver != null)
            unregisterReceiver(receiver);
    }


	/**判断是否安装微信客户端*/
	public static boolean isWeixinAvilible(Context context)
	{
		// Walks every installed package looking for an exact package-name match; a null list or no
		// match returns false.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null)
		{
			for (int i = 0; i < pinfo.size(); i++)
			{
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm"))
				{
					return true;
				}
			}
		}
		return false;
	}

    /** 判断是否安装支付宝客户端 */
    public static boolean checkAliPayInstalled(Context context) {
        // Checks whether any activity resolves an ACTION_VIEW intent for this scheme URI instead
        // of checking by package name; a null component means none was found.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
