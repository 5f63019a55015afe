/*
 * Sets or resets a six-digit transaction password, picking the screen from the account's
 * has_pay_password flag after a fresh user-info fetch. Several LinearLayouts in one content view
 * act as steps. resetView hides them all, clears the entered strings, then shows either the
 * set-password layout or the reset menu. The reset menu offers two routes: enter the current
 * password and then a new one twice, or pass an SMS code and an ID-card check and then enter a new
 * password twice in a second field. The fields oldPwdStr, pwdStr and oldForgetPwdStr record which
 * entry the user is on, and a successful set or reset call ends the activity with RESULT_OK.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mine.auth.AuthAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CountTimer;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

/**
 *设置支付密码
 */
public class PayPwdAct extends BaseActivity implements BaseActivity.WTextWatcherICallback {
    private TextView pwdDoneTv;
    private PasswordEditText passwordEditText;
    private TextView mNoticeTv;

    /**
     * Password field of the route reached after the SMS code and ID-card checks; its own anonymous
     * watcher in initView drives it.
     */
    private PasswordEditText passwordForgetEditText;
    private TextView mForgetNoticeTv;
    private LinearLayout idCardLayout;//身份验证

    private String TAG = "[PayPwdAct]";
    /**
     * First new-password entry on the SMS/ID-card route; while it is null, a six-digit input is
     * taken as that first entry.
     */
    private String oldForgetPwdStr = null;//第一次记录
    /**
     * Second entry on the SMS/ID-card route, compared against oldForgetPwdStr when the done button
     * is clicked.
     */
    private String pwdForgetStr = null;//第二次记录
    /**
     * First new-password entry in the main password field; null means the field is still waiting
     * for that entry.
     */
    private String pwdStr = null;
    /**
     * Current password typed on the old-password route; requestResetPayPwd sends it as the
     * old-password argument.
     */
    private String oldPwdStr = null;//第一次记录
    private TextView pwdFrogetDoneTv;
    private LinearLayout pwdLayout;//支付密码
    private LinearLayout pwdForgetLayout;//忘记支付密码
    private LinearLayout resetLayout;//重置支付密码
    private LinearLayout authLayout;
    /**
     * Latest text reported for the main password field, read by the done-button click to check
     * length and compare with pwdStr.
     */
    private String inputStr;
    private InputMethodManager imm;
    private EditText idCardTv;
    private EditText hideEt;
    private TextView code01;
    private TextView code02;
    private TextView code03;
    private TextView code04;
    /**
     * Countdown for the SMS resend link, kept so sendCode can tell whether one is running and
     * onDestroy can cancel it.
     */
    private CountTimer countTimer;
    /**
     * Kept in a field so initResetView can remove the previous watcher before adding a new one
     * when the SMS step is opened again.
     */
    private TextWatcher codeWatcher;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.act_pay_pwd);

        resetLayout = (LinearLayout) findViewById(R.id.view_reset_pay_pwd_layout);
        authLayout = (LinearLayout) findViewById(R.id.view_reset_pay_pwd_auth_layout);
        pwdLayout = (LinearLayout) findViewById(R.id.view_pay_pwd_layout);
        idCardLayout = (LinearLayout) findViewById(R.id.view_reset_id_card_auth_layout);

        pwdDoneTv = (TextView) findViewById(R.id.act_pay_pwd_done_tv);
        pwdDoneTv.setOnClickListener(this);
        // The done button stays disabled until the confirming entry reaches six digits.
        pwdDoneTv.setEnabled(false);

        passwordEditText = (PasswordEditText) findViewById(R.id.act_pay_pwd_view);
        setWTextWatcher(passwordEditText, this);

        mNoticeTv = (TextView) findViewById(R.id.act_pay_pwd_notice_tv);

        pwdForgetLayout = (LinearLayout) findViewById(R.id.view_forget_pay_pwd_layout);
        mForgetNoticeTv = (TextView) findViewById(R.id.act_forget_pay_pwd_notice_tv);
        passwordForgetEditText = (PasswordEditText) findViewById(R.id.act_forget_pay_pwd_view);

        pwdFrogetDoneTv = (TextView) findViewById(R.id.act_forget_pay_pwd_done_tv);
        pwdFrogetDoneTv.setOnClickListener(this);
        pwdFrogetDoneTv.setEnabled(false);

        passwordForgetEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While no first entry is stored, six digits are saved as the first entry and the
                // field is cleared for the confirming entry.
                if (oldForgetPwdStr == null) {
                    pwdFrogetDoneTv.setVisibility(View.GONE);
                    if (s.length() == 6) {
                        oldForgetPwdStr = s.toString();
                        mForgetNoticeTv.setText("请再次输入");
                        setTitleContent("重置交易密码");
                        passwordForgetEditText.clear();
                    }
                } else {
                    // From the confirming entry on, the done button is shown but enabled only when
                    // exactly six digits are present.
                    pwdFrogetDoneTv.setVisibility(View.VISIBLE);
                    if (s.length() == 6) {
                        pwdForgetStr = s.toString();
                        pwdFrogetDoneTv.setEnabled(true);
                    } else {
                        pwdFrogetDoneTv.setEnabled(false);
                    }
                }
            }
        });

        // Nothing is laid out by resetView until the refreshed account arrives, because the route
        // depends on its has_pay_password and auth_status.
        requestUserInfo();
    }

    /**
     * Returns the screen to its starting step: every step layout hidden, entered strings cleared,
     * then the set or reset layout shown according to has_pay_password.
     */
    private void resetView() {

        resetLayout.setVisibility(View.GONE);
        authLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        idCardLayout.setVisibility(View.GONE);
        pwdForgetLayout.setVisibility(View.GONE);

        UIUtils.hideKeypad(this, passwordEditText);

        pwdStr = null;
        oldPwdStr = null;
        passwordEditText.setText("");
        // Cleared before the forget field is emptied so the watcher fired by that setText takes
        // its first-entry branch and hides the done button.
        oldForgetPwdStr = null;
        passwordForgetEditText.setText("");

        mNoticeTv.setText("为了保持您的账户安全，请设置交易密码");

        // 0 means no password exists yet, so the set flow is shown; 1 shows the reset menu. Any
        // other value leaves every step layout hidden.
        if (App.getsInstance().getUser_2().has_pay_password == 0) {
            pwdLayout.setVisibility(View.VISIBLE);
            setTitleContent("设置交易密码");
        } else if (App.getsInstance().getUser_2().has_pay_password == 1) {
            setTitleContent("重置交易密码");
            resetLayout.setVisibility(View.VISIBLE);

            String phone = App.getsInstance().getPhone();
            TextView resetPayPwdPhone = (TextView) findViewById(R.id.view_reset_pay_pwd_phone_tv);
            // Masks the middle of the phone number; for example 12345678901 becomes 123****8901
            // (first three and last four digits kept).
            resetPayPwdPhone.setText("你正在为" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()) + "重置交易密码");

            // Old-password route: the first six digits typed in the main field become oldPwdStr
            // (see onTextChanged).
            findViewById(R.id.view_reset_pay_pwd_one_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetLayout.setVisibility(View.GONE);
                    pwdLayout.setVisibility(View.VISIBLE);
                    passwordEditText.requestFocus();
                    // The keypad is opened 200 ms later, after the layout has become visible and
                    // the field has taken focus.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.openKeypad(PayPwdAct.this, passwordEditText);
                        }
                    }, 200);
                    setTitleContent("身份验证");
                    mNoticeTv.setText("输入交易密码完成身份认证");

                }
            });

            findViewById(R.id.view_reset_pay_pwd_two_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The SMS/ID-card route needs auth_status 1, since a later step checks the
                    // entered ID number against the stored real-name record; other users get a
                    // dialog leading to AuthAct.
                    if (App.getsInstance().getUser_2().auth_status == 1) {

                        setTitleContent("身份验证");
                        initResetView();

                    } else {
                        UIUtils.alert(PayPwdAct.this, "请您先实名认证",
                                "为了保障您的账户资金安全，\n请您先实名认证",
                                "暂不认证", "去认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtils.dismissAlertDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(PayPwdAct.this, AuthAct.class));
                                        UIUtils.dismissAlertDialog();
                                    }
                                });
                    }

                }
            });
        }
    }

    /**
     * Shows the SMS-code step: masks the phone, focuses a hidden input whose digits are mirrored
     * into four boxes, and sends the first code.
     */
    private void initResetView() {
        //隐藏掉其他显示的布局
        resetLayout.setVisibility(View.GONE);
        authLayout.setVisibility(View.VISIBLE);

        TextView phoneEt = (TextView) findViewById(R.id.auth_phone_et);
        hideEt = (EditText) findViewById(R.id.auth_code_hint_et);

        // The regex masks the middle four of any eleven-digit run, e.g. 12345678901 becomes
        // 123****8901; shorter numbers are left unmasked.
        phoneEt.setText(App.getsInstance().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

        code01 = (TextView) findViewById(R.id.auth_code_01);
        code02 = (TextView) findViewById(R.id.auth_code_02);
        code03 = (TextView) findViewById(R.id.auth_code_03);
        code04 = (TextView) findViewById(R.id.auth_code_04);

        // Focus and keypad are delayed 200 ms so the hidden input is on screen when it asks for
        // input.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideEt.setFocusable(true);
                hideEt.setFocusableInTouchMode(true);
                hideEt.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) hideEt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(hideEt, 0);
            }
        }, 200);

        // Without this removal, opening the step a second time would leave two watchers on the
        // hidden input, and each would call verifyCode.
        hideEt.removeTextChangedListener(codeWatcher);
        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Each length fills the box for the newest digit and blanks the next box, so
                // deleting a digit also clears its box. At four digits the code is verified;
                // longer input changes nothing here.
                if (s.length() == 0) {
                    code01.setText("");
                } else if (s.length() == 1) {
                    code01.setText(text);
                    code02.setText("");
                } else if (s.length() == 2) {
                    code02.setText(s.toString().substring(1));
                    code03.setText("");
                } else if (s.length() == 3) {
                    code03.setText(s.toString().substring(2));
                    code04.setText("");
                } else if (s.length() == 4) {
                    code04.setText(s.toString().substring(3));
                    //验证码的验证
                    verifyCode(hideEt.getText().toString());
                }
            }
        };
        hideEt.addTextChangedListener(codeWatcher);

        TextView codeTv = (TextView) findViewById(R.id.auth_code_tv);
        codeTv.setText(Html.fromHtml("<font color='#999999'>收不到验证码?</font> 重发短信"));

        // A code is sent as soon as the step opens; the resend link below goes through the same
        // guard in sendCode.
        sendCode(phoneEt, codeTv);

        codeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode(phoneEt, codeTv);
            }
        });
    }

    /**
     * Checks the four-digit code for the reset purpose. On success it moves to the ID-card step
     * and empties the code boxes, so returning to this step starts blank.
     */
    public void verifyCode(String code) {

        PriceApi.verifyCode(code, "resetpaypwd", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                authLayout.setVisibility(View.GONE);

                setIdCardAuth();
                idCardTv.requestFocus();
                showKeyBox();

                // Emptying the hidden input fires the watcher with length 0, which blanks only the
                // first box; the explicit clears below reset the other three.
                hideEt.setText("");
                code01.setText("");
                code02.setText("");
                code03.setText("");
                code04.setText("");
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                UIUtils.toastShort(msg);
            }
        });

    }

    /**
     * Shows the ID-card step, prompting with a masked real name, and wires the submit button to a
     * local match before the server check.
     */
    public void setIdCardAuth() {
        idCardLayout.setVisibility(View.VISIBLE);

        setTitleContent("重置交易密码");
        TextView idCardAuthTv = (TextView) findViewById(R.id.view_reset_id_card_auth_tv);
        String name = App.getsInstance().getUser_2().member_name;

        // substring(0) is the whole name, so the name is replaced by one asterisk and all
        // characters after the first are appended; for example a three-character name ABC gives
        // *BC.
        String s = name.replace(name.substring(0), "*") + name.substring(1, name.length());
        idCardAuthTv.setText("请输入" + s + "的身份证号验证身份");

        idCardTv = (EditText) findViewById(R.id.view_reset_id_card_num_auth_tv);

        findViewById(R.id.view_reset_id_card_submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idCardTv.getText().toString().length() <= 0) {
                    UIUtils.toastShort("请输入身份证号码");
                } else {
                    // The raw text must equal the cached id_card before any request is made.
                    // Spaces are removed only from the value sent to the server.
                    if (!idCardTv.getText().toString().equals(App.getsInstance().getUser_2().id_card)) {
                        UIUtils.toastShort("输入的身份证号码与实名信息不符，请重新填写");
                    } else { //身份证校验
                        requestIdCard(idCardTv.getText().toString().replace(" ", ""));
                    }
                }
            }
        });
    }

    /**
     * Starts a 61 s countdown on the resend link and requests a code, but only when no countdown
     * is running, so repeated taps don't send duplicate SMS.
     */
    public void sendCode(TextView phoneEt, TextView codeTv) {

        if (countTimer == null || !countTimer.isStart()) {
            countTimer = new CountTimer(PayPwdAct.this, 61000, 1000, codeTv, new CountTimer.CallBackMillis() {
                @Override
                public void setMillis(long millis) {
                    // The shown seconds are one less than the remaining whole seconds, e.g. 61000
                    // ms shows 60 and 2000 ms shows 1.
                    codeTv.setText(Html.fromHtml("<font color='#999999'>" + (millis / 1000 - 1) + "秒后重发</font>"));
                }
            });
            countTimer.setForgetCode(true);
            countTimer.start();

            requestCode(App.getsInstance().getPhone(), codeTv);
        }
    }

    private void requestCode(String phone, final TextView codeTV) {
        UserApi.reqCode(phone, "resetpaypwd", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("验证码发送成功");
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure the countdown is ended and cancelled, so the resend link is not left
                // counting down for a code that was never sent.
                countTimer.onFinish();
                countTimer.cancel();
            }
        });
    }

    /**
     * Server-side ID check; on success the forget-password layout opens for a new password entered
     * twice. No failure override is given here.
     */
    private void requestIdCard(String idCard) {

        UserApi.authIdCard(idCard, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                idCardTv.setText("");
                idCardLayout.setVisibility(View.GONE);

                pwdForgetLayout.setVisibility(View.VISIBLE);
                mForgetNoticeTv.setText("设置6位数字交易密码");
                setTitleContent("重置交易密码");

                hideKeyBox();
            }
        });
    }

    private void showKeyBox() {
        if (imm == null)
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keypad for the ID field even though focus moved there from code
        // rather than from a tap.
        imm.showSoftInput(idCardTv, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyBox() {
        // Only hides when the manager was created by showKeyBox and the ID field is its active
        // view.
        if (imm != null && imm.isActive(idCardTv)) {
            imm.hideSoftInputFromWindow(idCardTv.getWindowToken(), 0);
        }
    }

    @Override
    protected void initData() {
        super.initData();


    }

    /**
     * State machine for the main password field, driven by pwdStr, oldPwdStr and has_pay_password;
     * each step acts only when the input reaches six digits.
     */
    @Override
    public void onTextChanged(View view, String str) {
        inputStr = str;
        switch (view.getId()) {
            case R.id.act_pay_pwd_view:
                if (pwdStr == null) {
                    // On the reset route the first six digits are the current password; they are
                    // stored and the field is cleared for the new one.
                    if (oldPwdStr == null && App.getsInstance().getUser_2().has_pay_password == 1) {
                        if (str.length() == 6) {
                            oldPwdStr = str;
                            passwordEditText.clear();
                            mNoticeTv.setText("设置6位数字交易密码");
                            setTitleContent("重置交易密码");
                        }
                    } else {
                        if (str.length() == 6) {
                            pwdStr = str;
                            passwordEditText.clear();
                            mNoticeTv.setText("请再次输入");
                            // On the reset route the confirming entry is submitted with the done
                            // button. On the set route it is submitted automatically once six
                            // digits match.
                            if (App.getsInstance().getUser_2().has_pay_password == 1) pwdDoneTv.setVisibility(View.VISIBLE);
                            else pwdDoneTv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (App.getsInstance().getUser_2().has_pay_password == 0) {
                        if (str.length() == 6) {
                            // A mismatch drops pwdStr so the next six digits are taken as a fresh
                            // first entry.
                            if (pwdStr.equals(str)) {
                                requestSetPayPwd(pwdStr);
                            } else {
                                UIUtils.toastShort("两次输入的密码不一致");
                                mNoticeTv.setText("为了保持您的账户安全，请设置交易密码");
                                passwordEditText.clear();
                                pwdStr = null;
                            }
                        }
                    } else {
                        if (str.length() == 6) {
                            pwdDoneTv.setEnabled(true);
                        } else {
                            pwdDoneTv.setEnabled(false);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Both done buttons compare the two new-password entries and send the reset request only when
     * they match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_pay_pwd_done_tv:
                if (inputStr.length() == 0) {
                    UIUtils.toastShort("请输入交易密码");
                } else if (inputStr.length() < 6) {
                    UIUtils.toastShort("密码长度不够");
                } else {
                    // pwdStr holds the first new entry and inputStr the confirming entry; they are
                    // compared as strings, e.g. 123456 against 123455 fails.
                    if (pwdStr.equals(inputStr)) {
                        requestResetPayPwd(pwdStr);
                    } else {
                        pwdDoneTv.setVisibility(View.GONE);
                        UIUtils.toastShort("两次输入的密码不一致");
                        passwordEditText.clear();
                        pwdStr = null;
                        // On the old-password route a mismatch also drops oldPwdStr, so the user
                        // starts again by entering the current password.
                        if (oldPwdStr != null) {
                            setTitleContent("身份验证");
                            mNoticeTv.setText("输入交易密码完成身份认证");
                            oldPwdStr = null;
                        }
                    }
                }
                break;
            case R.id.act_forget_pay_pwd_done_tv:
                // Reached only once the button is enabled, which needs both forget-route entries
                // to be set.
                if (oldForgetPwdStr.equals(pwdForgetStr)) {
                    // requestResetPayPwd also sends oldPwdStr, which on this route is the null
                    // left by resetView.
                    requestResetPayPwd(oldForgetPwdStr);
                } else {
                    UIUtils.toastShort("两次输入的密码不一致");
                    passwordForgetEditText.clear();
                    pwdFrogetDoneTv.setVisibility(View.GONE);
                    mForgetNoticeTv.setText("设置6位数字交易密码");
                    setTitleContent("重置交易密码");
                    oldForgetPwdStr = null;
                }
                break;
        }
    }

    private void requestUserInfo() {
        UserApi.getUserInfo(App.getsInstance().getUser_2().mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The fresh account replaces the cached one before resetView reads
                // has_pay_password and auth_status from it.
                App.getsInstance().setUser((Account) obj);
                resetView();
            }
        });
    }

    /**
     * Creates the first transaction password. On success it marks the cached account as having
     * one, so later reads of has_pay_password see 1 without another fetch.
     */
    public void requestSetPayPwd(String pwd) {
        UserApi.setPayPwd(pwd, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("设置成功");
                setResult(RESULT_OK);
                Account account = App.getsInstance().getUser_2();
                account.has_pay_password = 1;
                App.getsInstance().setUser(account);
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                XLog.d(TAG, "onFail - "+msg);
                // A failed request sends the user back to the starting step with all entries
                // cleared.
                resetView();
                super.onFail(ret, msg);
            }
        });
    }

    /**
     * Resets the password, sending oldPwdStr as the old value and pwd as the new one; on failure
     * the flow restarts from the reset menu.
     */
    public void requestResetPayPwd(String pwd) {
        UserApi.resetPayPwd(oldPwdStr, pwd, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("设置成功");
                pwdDoneTv.setVisibility(View.GONE);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                XLog.d(TAG, "onFail - "+msg);
                resetView();
                super.onFail(ret, msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a reset step deeper than the menu is showing, back returns to the menu instead of
        // leaving the activity.
        if (App.getsInstance().getUser_2().has_pay_password == 1 && !resetLayout.isShown()) {
            resetView();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its tick callback does not keep updating the resend link after
        // the activity is gone.
        if (countTimer != null) {
            countTimer.cancel();
        }
        super.onDestroy();
    }
}
