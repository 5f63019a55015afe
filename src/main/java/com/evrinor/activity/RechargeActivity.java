/*
 * Lets the user enter a top-up amount and pick a payment platform from a list fetched once on
 * creation. A text watcher clears input that starts with zero and toggles the recharge button
 * between clickable and greyed out. Pressing the button lists the platform names in a dialog, and
 * the chosen entry's id sends the amount to PaymentManager for Alipay or WeChat. A successful
 * Alipay payment opens a result screen with request code 4660, and any result for that code
 * finishes this activity.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.IPaymentInterface;
import com.evrinor.business.PaymentManager;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.PayListResult;
import com.evrinor.network.bean.PayListResult.PayListInfo;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseFragmentActivity implements
        OnClickListener {
    private static final String TAG = "RechargeActivity.this";
    private EditText mAmountEdit;
    private Button mRechargeBtn;
    /**
     * Starts empty, so clicks before the list arrives do nothing. mPaylistStr is built in the same
     * order, so dialog index i names mPaylist entry i.
     */
    private List<PayListInfo> mPaylist = new ArrayList<PayListInfo>();
    private String[] mPaylistStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        initView();
        // Sent once per onCreate; a failed request leaves the list empty and is not retried.
        sendPayListRequest();
    }

    /**
     * 请求可支持的平台列表（微信支付、支付宝等）
     */
    private void sendPayListRequest() {
        WalletApi.getIntance().getPayList(
                new ResponseCallBack<PayListResult>() {
                    @Override
                    public void onResponseSuccess(PayListResult result) {
                            // Only result code "1" replaces the list and rebuilds the name array.
                            // Any other code keeps the empty list, so the recharge button shows no
                            // dialog.
                            if("1".equals(result.result_code)){
                                mPaylist = result.result_data;
                                mPaylistStr = new String[mPaylist.size()];
                                for (int i = 0; i < mPaylist.size(); i++) {
                                    mPaylistStr[i] = mPaylist.get(i).name;
                                }
                            }
                    }
                    @Override
                    public void onResponseFail(VolleyError error) {
                    }

                });
    }

    private void initView() {
        mAmountEdit = (EditText) findViewById(R.id.edittext_amount);
        mRechargeBtn = (Button) findViewById(R.id.btn_recharge);
        mRechargeBtn.setOnClickListener(this);
        // Must come after setOnClickListener, because setting a listener makes an Android view
        // clickable again. The button stays inactive until the watcher sees text.
        mRechargeBtn.setClickable(false);
        addTextWatcher();
    }

    private void addTextWatcher() {
        mAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                // Any input starting with zero is cleared: "0", "05" and "0.5" all become empty.
                // setText("") runs this watcher again with an empty string, which greys out the
                // button.
                if (str.startsWith("0")) {
                    mAmountEdit.setText("");
                } else {
                    // Any non-empty trimmed text enables the button; the amount is not parsed or
                    // range-checked here.
                    int count = str.equals("") ? 0 : str.length();
                    if (count == 0) {
                        mRechargeBtn.setClickable(false);
                        mRechargeBtn.setBackgroundResource(R.color.darkgrey);
                    } else {
                        mRechargeBtn.setClickable(true);
                        mRechargeBtn.setBackgroundResource(R.drawable.blue);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_recharge:
            // Repeats the watcher's rules, since the click can still arrive with empty text.
            if (mAmountEdit.getText().toString().trim().equals("")
                    || mAmountEdit.getText().toString().trim().equals("0")) {
                ToastHelper.showToast(context,
                        "请输入充值金额",
                        Toast.LENGTH_SHORT);
                return;
            }
            // Does nothing while the platform list is missing or empty, for example while the
            // request is still in flight or after it failed.
            if(mPaylist == null || mPaylist.size() == 0) return;
            new AlertDialog.Builder(this).setItems(mPaylistStr, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes mPaylist directly because mPaylistStr was built in the same
                    // order. Ids other than "1" and "2" do nothing.
                    String payId = mPaylist.get(which).id;
                    if("1".equals(payId)){//支付宝
                        // Passes the trimmed amount text, the button, this activity and
                        // paymentCallback, whose onAliPaySuccess opens the result screen.
                        PaymentManager.getInstance().sendAliPay(mAmountEdit.getText().toString().trim(), mRechargeBtn, RechargeActivity.this,paymentCallback);
                    } else if ("2".equals(payId)) {//微信
                        PaymentManager.getInstance().sendWeiXinPay(mAmountEdit.getText().toString().trim());
                        // Registers this activity with MyActivityManager after starting the WeChat
                        // payment. The WeChat methods of paymentCallback are empty, so this screen
                        // does nothing itself for a WeChat result.
                        MyActivityManager.getInstance().addRechargeActivity(RechargeActivity.this);
                    }
                }
            }).show();
        default:
            break;
        }
    }

    /**
     * Only onAliPaySuccess acts; the other three outcomes leave the screen as it is.
     */
    private IPaymentInterface paymentCallback =new IPaymentInterface() {


        @Override
        public void onWeChatPaySuccess() {
        }

        @Override
        public void onWeChatPayFail() {
        }

        @Override
        public void onAliPaySuccess() {
            // Passes type 1, a label and the amount read again from the field. Request code 4660
            // is what onActivityResult checks.
            startActivityForResult(
                    new Intent(RechargeActivity.this,RechargeAndWithdrawResultActivity.class)
                            .putExtra("type",1)
                            .putExtra("params1","支付宝充值")
                            .putExtra("params2",mAmountEdit.getText().toString().trim()),
                            4660);
        }

        @Override
        public void onAliPayFail() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any result code from the result screen, so returning from it always closes
        // the recharge flow.
        if(requestCode == 4660){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
