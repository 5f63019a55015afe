/*
 * Confirms a cash withdrawal. initData fills the amount and name from a map passed in EXTRA_DATA
 * and keeps an optional EXTRA_TAX string. The confirm button leads past a pay-password check and a
 * ten-minute lockout check to a six-digit password dialog. A complete entry calls requestWithdraw,
 * which sends tax, money, the map's openid and the password through PriceApi.accountCashV4.
 * Success writes -1 to the save_time_ten_minute preference, opens WithdrawSAct and finishes; fail
 * code -3 writes the current time there, which blocks the dialog for ten minutes. The second
 * button revokes the WEIXIN authorization and returns RESULT_CODE_RE_OAUTH to the caller.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.Map;

import org.xutils.x;

public class WithdrawConfirmAct extends BaseActivity {
    public TextView moneyTv, nameTv;
    private UMShareAPI mShareAPI;
    /**
     * Platform whose authorization the second button deletes through mShareAPI.
     */
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_TAX = "EXTRA_TAX";
    /**
     * Filled only from EXTRA_DATA; requestWithdraw reads openid from it and the success path reads
     * name from it.
     */
    public Map<String, String> map;
    private LinearLayout page02;
    private Dialog pwdDialog;
    /**
     * pwdEt and page02 are looked up in showPwdDialog. The request callbacks that touch them
     * depend on the dialog having been shown first, which holds because only the dialog starts a
     * request.
     */
    private PasswordEditText pwdEt;
    /**
     * tax stays empty when EXTRA_TAX is absent; money stays null unless the map has a money key.
     */
    private String money, tax = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_withdraw_confirm);
        moneyTv = (TextView) findViewById(R.id.act_withdraw_confirm_money_tv);
        nameTv = (TextView) findViewById(R.id.act_withdraw_confirm_name_tv);

        findViewById(R.id.act_withdraw_confirm_btn).setOnClickListener(this);
        findViewById(R.id.act_withdraw_other_wx_tv).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("提现");
    }


    @Override
    protected void initData() {
        super.initData();
        mShareAPI = UMShareAPI.get(this);
        if (getIntent().hasExtra(EXTRA_DATA)) {
            // Unchecked cast: the extra has to be a Map, otherwise this throws ClassCastException.
            map = (Map<String, String>) getIntent().getExtras().get(EXTRA_DATA);

            assert map != null;
            if (map.containsKey("money")) {
                money = map.get("money");
                moneyTv.setText("¥ " + money);
            }

            if (map.containsKey("name")) {
                nameTv.setText(map.get("name"));
            }
        }

        if (getIntent().hasExtra(EXTRA_TAX)) {
            tax = getIntent().getStringExtra(EXTRA_TAX);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // With no pay password set, the alert's button opens PayPwdAct under request code 2,
            // which onActivityResult answers. Otherwise the stored lockout time is checked before
            // the dialog may open.
            case R.id.act_withdraw_confirm_btn: // 确认提现

                // 未设置交易密码
                if (App.getsInstance().getUser_2().has_pay_password == 0) {
                    // 提示密码未设置
                    UIUtils.alert(this, "提示", "未设置交易密码", "去设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(WithdrawConfirmAct.this, PayPwdAct.class), 2);
                            UIUtils.dismissAlertDialog();
                        }
                    });
                } else {

                    // 连续3次限制
                    long time = PreferencesUtil.getLong("save_time_ten_minute");
                    // The lockout lasts 600000 ms from the stored time, so a stored 5000000 blocks
                    // until 5600000. -1 is the cleared value written after a successful
                    // withdrawal.
                    if (time != -1 && time + 10 * 60 * 1000 > System.currentTimeMillis()) {
                        // 限制提现
                        UIUtils.alert(this, null, "您已连续3次输入错误。\n休息一下，10分钟之后再来吧!", "我知道了", null, null, null);
                    } else {
                        // 显示提现密码框
                        showPwdDialog();
                    }
                }
                break;
            case R.id.act_withdraw_other_wx_tv: // 使用其它微信
                UIUtils.showLoadingDialog(this);
                // Only onComplete leaves the screen; error and cancel just hide the loading
                // dialog, so the user stays here.
                mShareAPI.deleteOauth(this, platform, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                        UIUtils.dismissLoadingDialog();
                        setResult(WithdrawActV2.RESULT_CODE_RE_OAUTH);
                        finish();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                        UIUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int i) {
                        UIUtils.dismissLoadingDialog();
                    }
                });
                break;
        }
    }


    //申请提现
    private void requestWithdraw(String pwd) {
        PriceApi.accountCashV4(tax, money, 1, map.get("openid"), null, null, pwd, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Clears the lockout so that the check in onClick lets the next withdrawal
                // through.
                PreferencesUtil.putLong("save_time_ten_minute", -1);
                if (pwdDialog != null && pwdDialog.isShowing()) pwdDialog.dismiss();
                UIUtils.hideKeypad(WithdrawConfirmAct.this);
                // The result is set before finish so the opener sees RESULT_OK even though
                // WithdrawSAct is shown next.
                setResult(RESULT_OK);

                WithdrawSAct.Extras extras = new WithdrawSAct.Extras();
                extras.money = money;
                extras.type = 1;
                extras.typeValue = map.get("name");
                startActivity(new Intent(WithdrawConfirmAct.this, WithdrawSAct.class).putExtra("EXTRA", extras));
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Emptying the field means the next full six-digit entry triggers a new request.
                pwdEt.setText("");
                if (ret == -3) {    // 连续3次输入错误
                    PreferencesUtil.putLong("save_time_ten_minute", System.currentTimeMillis());
                    if (pwdDialog != null && pwdDialog.isShowing()) pwdDialog.dismiss();
                    page02.setVisibility(View.GONE);
                    UIUtils.hideKeypad(WithdrawConfirmAct.this, pwdEt);
                    UIUtils.alert(WithdrawConfirmAct.this, null, "您已连续3次输入错误。\n休息一下，10分钟之后再来吧!", "我知道了", null, null, null);
                } else {
                    // page02 was made visible when the sixth digit came in. Here it is hidden and
                    // the keypad is reopened for another try, with the error toast posted 200 ms
                    // later.
                    page02.setVisibility(View.INVISIBLE);
                    UIUtils.openKeypad(WithdrawConfirmAct.this, pwdEt);
                    page02.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.toastShort("交易密码输入错误");
                        }
                    }, 200);
                }
            }
        });
    }

    private void showPwdDialog() {
        // The dialog is built once and kept; the view lookups and listeners below run again on
        // every call.
        if (pwdDialog == null) {
            pwdDialog = new Dialog(this, R.style.DialogFullScreenAnim);
            pwdDialog.setContentView(R.layout.dialog_withdraw_pwd);
            pwdDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = pwdDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Adjust-pan keeps the field visible when the keypad opens; the window spans the full
            // screen width and wraps its height.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            lp.width = App.getsInstance().getScreenWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        pwdEt = (PasswordEditText) pwdDialog.findViewById(R.id.d_withdraw_pwd_view);
        page02 = (LinearLayout) pwdDialog.findViewById(R.id.act_pay_page_03);

        setWTextWatcher(pwdEt, new WTextWatcherICallback() {
            @Override
            public void onTextChanged(View view, String s) {
                // Fires only when the text length is exactly six, so shorter input never sends a
                // request.
                if (s.length() == 6) {
                    page02.setVisibility(View.VISIBLE);
                    UIUtils.hideKeypad(WithdrawConfirmAct.this);
                    requestWithdraw(s);
                }
            }
        });

        pwdDialog.findViewById(R.id.d_withdraw_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideKeypad(WithdrawConfirmAct.this);
                pwdDialog.dismiss();
            }
        });

        pwdDialog.findViewById(R.id.d_withdraw_forget_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到设置密码页面
                startActivity(new Intent(WithdrawConfirmAct.this, PayPwdAct.class));
            }
        });

        // Showing is skipped while the activity is finishing; the keypad opens 500 ms after show
        // through the xutils task runner.
        if (pwdDialog != null && !isFinishing()) {
            pwdDialog.show();
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIUtils.openKeypad(WithdrawConfirmAct.this, pwdEt);
                }
            }, 500);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the PayPwdAct started with request code 2 shows this
        // prompt; the forgot-password link starts PayPwdAct without asking for a result.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            UIUtils.toastShort("设置成功,请输入交易密码");
        }
    }
}
