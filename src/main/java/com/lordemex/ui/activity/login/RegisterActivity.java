/*
 * Runs a three-step registration on one screen: phone, then SMS code, then password, with one
 * submit button whose action depends on which step layout is visible. The phone step asks
 * isRegister. A number that already exists shows a popup for two seconds, a new one requests a
 * code, and success reveals the code step. authCode success reveals the password step, and
 * registerCode sends the password. The JSON it returns is parsed into an Account and logged in the
 * same way LoginAct finishes a login. The mobile field set in setPhone is used by every later
 * request.
 */
package com.lordemex.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.thirdparty.push.PushManager;
import com.lordemex.ui.utils.CountTimer;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

public class RegisterActivity extends BaseActivity implements TextWatcher {

    /**
     * Captured from the phone field in setPhone; later requests use this value, not the current
     * text of the phone field.
     */
    private String mobile;
    @BindView(R.id.title)
    BaseTitle mBaseTitle;
    @BindView(R.id.act_register_phone_et)
    EditText mPhoneEt;
    @BindView(R.id.activity_register_regist_ll)
    LinearLayout mRegistLl;
    @BindView(R.id.activity_register_auth_code_ll)
    LinearLayout mAuthCodeLl;

    @BindView(R.id.activity_register_auth_code_code_tv)
    TextView mCodeTv;
    @BindView(R.id.activity_register_auth_code_code_et)
    EditText mCodeEt;
    @BindView(R.id.activity_register_set_pasword_ll)
    LinearLayout mSetPaswordLl;

    @BindView(R.id.activity_register_set_pasword_et)
    EditText mSetPaswordEt;
    @BindView(R.id.activity_register_submit_btn)
    Button mSubmitBtn;
    @BindView(R.id.activity_register_auth_code_send_tv)
    TextView mCodeSendTv;
    private CountTimer countTimer;

    private PopupWindow window;
    /**
     * 预填手机号的Intent参数
     */
    public static final String REGISTER_MOBILE = "register_mobile";

    /**
     * The phone extra is added only when non-empty, and initView prefills the field only when the
     * extra is present.
     */
    public static void startRegisterActivity(Context context, String mobile) {
        Intent intent = new Intent(context, RegisterActivity.class);
        if (!TextUtils.isEmpty(mobile)) {
            intent.putExtra(REGISTER_MOBILE, mobile);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_register);
        ButterKnife.bind(this);
        // The phone field has its own watcher with an 8-character minimum, while the code and
        // password fields share the activity's watcher, which enables submit for any non-blank
        // text.
        mPhoneEt.addTextChangedListener(mPhoneTextWatcher);
        mCodeEt.addTextChangedListener(this);
        mSetPaswordEt.addTextChangedListener(this);
        mSubmitBtn.setEnabled(false);

        // The label shows whole seconds left minus one; for example 30,400 ms remaining gives
        // 30,400 / 1000 = 30, and 30 - 1 displays (29).
        countTimer = new CountTimer(this, 61 * 1000, 1000, mCodeTv, new CountTimer.CallBackMillis() {
            @Override
            public void setMillis(long millisUntilFinished) {
                mCodeTv.setText("(" + (millisUntilFinished / 1000 - 1) + ") " + "重获验证码");
            }
        });
        if (getIntent().hasExtra(REGISTER_MOBILE)) {
            String phone = getIntent().getStringExtra(REGISTER_MOBILE);
            mPhoneEt.setText(phone);
            // Puts the cursor after the prefilled number.
            mPhoneEt.setSelection(phone.length());

        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        mBaseTitle.getLeftImage().setImageResource(R.mipmap.back);
        mBaseTitle.setTitleBgResource(R.color.transparent);
    }

    TextWatcher mPhoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            // Submit stays disabled until the trimmed phone text has 8 characters; for example a
            // 7-character entry keeps it off.
            if (text.length() < 8) {
                mSubmitBtn.setEnabled(false);
            } else {
                mSubmitBtn.setEnabled(true);
            }

        }
    };

    @OnClick({R.id.activity_register_auth_code_code_tv, R.id.activity_register_submit_btn})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_register_auth_code_code_tv:

                if (!countTimer.isStart()) {
                    requestCheckCode();
                }
                break;
            case R.id.activity_register_submit_btn:
                // The step is chosen from whichever layout is currently showing, so the same
                // button advances phone → code → password.
                if (mRegistLl.isShown()) {
                    setPhone();
                } else if (mAuthCodeLl.isShown()) {
                    setCode();
                } else if (mSetPaswordLl.isShown()) {
                    setPasword();
                }
                break;
        }
    }

    private void setPhone() {
        mobile = mPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            UIUtils.toastShort("请输入手机号码");
        } else {
            isRegister(mobile);
        }
    }

    private void setCode() {
        String code = mCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            UIUtils.toastShort("请输入验证码");
        } else {
            authCode(code);
        }
    }

    private void setPasword() {
        String pasword = mSetPaswordEt.getText().toString();
        if (TextUtils.isEmpty(pasword)) {
            UIUtils.toastShort("请输入密码");
        } else if (pasword.contains(" ")) {
            UIUtils.toastShort(getResources().getString(R.string.register_submit_pwd_contains_space));
        } else if (pasword.length() < 6) {
            UIUtils.toastShort("请输入6-15位密码");
        } else {
            registerCode(pasword);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by the code and password fields; text made only of whitespace counts as empty and
     * keeps submit disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        if (text.length() <= 0) {
            mSubmitBtn.setEnabled(false);
        } else {
            mSubmitBtn.setEnabled(true);
        }
    }

    /**
     * 请求验证码
     */
    private void requestCheckCode() {
        // The countdown starts before the request so a running countdown blocks resending; onFail
        // ends it early through onFinish and cancel.
        countTimer.start();
        UIUtils.showLoadingDialog(this);
        UserApi.reqCode(mobile, "register", new AsyncCallback() {

            @Override
            public void onSuccess(Object data) {
                UIUtils.dismissLoadingDialog();
                UIUtils.toastShort("验证码发送成功");
                // Moves from the phone step to the code step; submit is disabled until a code is
                // typed.
                mRegistLl.setVisibility(View.GONE);
                mAuthCodeLl.setVisibility(View.VISIBLE);
                mSubmitBtn.setEnabled(false);
                mCodeEt.setFocusable(true);
                mCodeEt.requestFocus();

            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                super.onFail(errorCode, errorInfo);
                countTimer.onFinish();
                countTimer.cancel();
            }
        });
    }

    /**
     * 验证 验证码
     */
    private void authCode(String code) {
        UserApi.authCode(mobile, code, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                // A verified code moves on to the password step, where the button label changes to
                // the register label.
                mAuthCodeLl.setVisibility(View.GONE);
                mSetPaswordLl.setVisibility(View.VISIBLE);
                mSubmitBtn.setEnabled(false);
                mSubmitBtn.setText("注册");
                mSetPaswordEt.setFocusable(true);
                mSetPaswordEt.requestFocus();
            }
        });
    }

    /**
     * 注册
     */

    private void registerCode(final String pwd) {
        UIUtils.showLoadingDialog(this);
        UserApi.register(mobile, pwd, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                UIUtils.dismissLoadingDialog();
                UIUtils.toastShort("注册成功");
                // String.valueOf turns a null result into the text "null", so this check only
                // skips an empty string; the screen finishes right after login runs.
                if (!TextUtils.isEmpty(String.valueOf(data))) {
                    login(pwd, String.valueOf(data));
                    finish();
                }

            }
        });
    }

    private void login(String pwd, String data) {
        // Parses the register response into an Account; if that fails, it shows an error toast and
        // returns without logging in.
        Account userInfo = Account.fromJson(data, Account.class);
        if (userInfo == null) {
            UIUtils.toastShort(getResources().getString(R.string.register_submit_pwd_login_error));
            return;
        }
        // The entered password is stored on the account only when it is non-empty.
        if (pwd != null && pwd.length() > 0) {
            userInfo.pwd = pwd;
        }
        App.getsInstance().userid = userInfo.mid;
        App.curUser = userInfo;
        // Saves the current user, rebuilds the request header and sets the push alias to the
        // user's mid, so later API calls and pushes use the new account.
        App.getsInstance().setPrefString("k_current_user", App.curUser.toString());
        UserApi.genRequestHeader();
        PushManager.getPushManager().initAlias(userInfo.mid);
        App.getsInstance().setPhone(mobile);
        sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_auto_action"));
        // Saves password mode, so LoginAct.initData opens in password mode with this phone next
        // time.
        App.getsInstance().setLoginType(1);
        // Same branch as in LoginAct: without the re-login extra MainAct opens, with it the caller
        // gets RESULT_OK and a broadcast.
        if (!getIntent().hasExtra(LoginAct.EXTRA_IS_RE_LOGIN)) {
            startActivity(new Intent(this, MainAct.class));
        } else {
            sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_action"));
            setResult(RESULT_OK);
        }

        sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_in"));
        sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_status"));

        PreferencesUtil.putBoolean("is_open_red_dot", true);
    }


    /**
     * 判断是否注册
     */
    private void isRegister(String mobile) {
        // The is_exsit meanings match LoginAct, but the outcome is reversed here: 1 (already
        // registered) only shows the popup, and 2 shows the masked number and requests a code
        // unless a countdown is running.
        UserApi.isRegister(mobile, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                Auth auth = (Auth) data;
                if (auth != null && auth.is_exsit == 1) {
                    showPop();

                } else if (auth != null && auth.is_exsit == 2) {
                    mCodeSendTv.setText("验证码已发送" + maskMobile(mobile));
                    if (!countTimer.isStart()) {
                        requestCheckCode();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countTimer != null) {
            countTimer.cancel();
        }
        // Dismisses a still-visible popup so it is not left attached after the activity is gone.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * The popup is inflated once and reused on later calls; it does not take focus and closes on
     * an outside touch.
     */
    private void showPop() {
        if (window == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_register_window_view, null);
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setFocusable(false);
            window.setOutsideTouchable(true);
            window.update();
        }
        window.showAsDropDown(mSubmitBtn);
        // Closes the popup 2000 ms after it is shown, if it is still visible.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        },2000);
    }

}
