/*
 * Runs the login screen in two modes, SMS code (the starting mode) and password, and switches
 * between them with showLoginType, which swaps the visible input layout and the consent checkbox
 * state. Tapping the code label goes through isRegister: the server reports whether the phone
 * exists, then requestCheckCode starts the countdown and asks for a code, while unknown numbers
 * are offered RegisterActivity. requestLogin checks the phone, the field for the current mode and
 * the consent box, then calls App.userLogin. On success it saves loginType, opens MainAct or
 * returns RESULT_OK, broadcasts the login actions and finishes.
 */
package com.lordemex.ui.activity.login;

import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.HtmlUtils;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CountTimer;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.ui.view.numberseparateedittext.NumberSeparateEditText;
import com.lordemex.util.AsyncCallback;

public class LoginAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Only the presence of this extra is checked, never its value; when present, a successful
     * login returns RESULT_OK to the caller instead of opening MainAct.
     */
    public static final String EXTRA_IS_RE_LOGIN = "reLogin";

    private NumberSeparateEditText phoneNumEt;
    /**
     * 登录按钮
     */
    private Button loginBtn;
    /**
     * 密码登录
     */
    private TextView loginTypeTv;
    /**
     * 忘记密码
     */
    private TextView forgetPwdTv;
    private RelativeLayout pwdLayout;
    private EditText passwordEt;

    private RelativeLayout codeLayout;
    private EditText codeEt;
    // 获取验证码
    private TextView codeTv;
    private CountTimer countTimer;

    /**
     * Shared by showLoginType, which flips it, and requestLogin, which picks the field to validate
     * from it; showLoginType also accepts 3 and resolves it from whether the forgot-password link
     * is showing.
     */
    private byte loginType = 2;// 1:密码登录;2:手机验证码登录

    /**
     * requestLogin refuses to log in while this is unchecked; in password mode it is hidden but
     * forced to checked, so it only blocks code logins.
     */
    private CheckBox copyrightCB;

    private LinearLayout copyrightLayout;

    /**
     * Shared by the password and code fields, so Done or Go on either keyboard submits the login;
     * returning false leaves the default editor action handling in place.
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                requestLogin();
                UIUtils.hideKeypad(LoginAct.this);
            }
            return false;
        }
    };

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_login);
        phoneNumEt = (NumberSeparateEditText) findViewById(R.id.act_login_phone_et);
        phoneNumEt.setNumberType(NumberSeparateEditText.NumberType.Phone);

        passwordEt = (ClearEditText) findViewById(R.id.act_login_pwd_et);
        passwordEt.setOnEditorActionListener(actionListener);

        ((CheckBox) findViewById(R.id.act_login_password_eye_cb)).setOnCheckedChangeListener(this);


        codeEt = (EditText) findViewById(R.id.act_login_code_et);
        codeEt.setOnEditorActionListener(actionListener);
        codeTv = (TextView) findViewById(R.id.act_login_code_tv);
        codeTv.setOnClickListener(this);

        loginTypeTv = (TextView) findViewById(R.id.act_login_pwd_login_tv);
        loginTypeTv.setOnClickListener(this);

        loginBtn = (Button) findViewById(R.id.act_login_btn);
        loginBtn.setOnClickListener(this);

        forgetPwdTv = (TextView) findViewById(R.id.act_login_find_pwd_tv);
        forgetPwdTv.setOnClickListener(this);

        pwdLayout = (RelativeLayout) findViewById(R.id.act_login_pwd_rl);
        codeLayout = (RelativeLayout) findViewById(R.id.act_login_checkcode_rl);
        // 61 s countdown with 1 s ticks shown on the code label; isRegister checks isStart so a
        // running countdown blocks a second code request.
        countTimer = new CountTimer(this, 61 * 1000, 1000, codeTv);

        copyrightCB = (CheckBox) findViewById(R.id.act_login_find_copyright);
        copyrightLayout = (LinearLayout) findViewById(R.id.act_login_find_copyright_layout);
        findViewById(R.id.act_login_find_copyright_go).setOnClickListener(this);
        findViewById(R.id.act_login_del_iv).setOnClickListener(this);
        findViewById(R.id.act_login_register_tv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Prefills the last saved phone; because loginType starts at 2, one call to showLoginType
        // switches to password mode when the saved type is 1.
        if (App.getsInstance() != null && App.getsInstance().getPhone() != null) {
            phoneNumEt.setText(App.getsInstance().getPhone());
            if (App.getsInstance().getLoginType() == 1) {// 如果是以登录类型为密码登录,EditText光标需要自动跳到密码，否则不变动
                showLoginType();
                passwordEt.requestFocus();
            }
        }
    }

    @Override
    public void onClick(View vid) {
        super.onClick(vid);
        switch (vid.getId()) {
            case R.id.act_login_del_iv:
                finish();
                break;
            case R.id.act_login_register_tv:
                RegisterActivity.startRegisterActivity(LoginAct.this, phoneNumEt.getNumber());
                break;
            case R.id.act_login_code_tv:
                isRegister();
                break;
            case R.id.act_login_find_copyright_go:
                startActivity(new Intent(this, H5Act.class).putExtra("url", HtmlUtils.getCopyRightUrl()));
                break;
            case R.id.act_login_find_pwd_tv:
                startActivity(new Intent(this, FindPwdAct.class).putExtra("phone_number", phoneNumEt.getNumber()));
                break;
            case R.id.act_login_btn:
                requestLogin();
                break;
            case R.id.act_login_pwd_login_tv:
                showLoginType();
                break;
        }
    }

    private void showLoginType() {
        // Resolves 3 from the current screen: a visible forgot-password link means password mode
        // (1), otherwise code mode (2), before the toggle below runs.
        if (loginType == 3) {
            if (forgetPwdTv.isShown()) {
                loginType = 1;// 密码登录切换
            } else {
                loginType = 2;
            }
        }
        // The branch is picked by the current mode and sets the opposite one; for example
        // loginType 1 shows the code layout and ends with loginType 2.
        if (loginType == 1) {// 由密码登录切换为验证码登录
            copyrightLayout.setVisibility(View.VISIBLE);
            // Consent has to be ticked again each time the user switches into code mode.
            copyrightCB.setChecked(false);
            loginTypeTv.setText("账号密码登录");
            forgetPwdTv.setVisibility(View.INVISIBLE);
            pwdLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            loginType = 2;
            // The hidden field is cleared because requestLogin sends both password and code, so
            // only the active one carries a value.
            passwordEt.setText("");
            // Focus moves to the input field only once the phone number has 11 digits; otherwise
            // it stays where it is.
            if (phoneNumEt.getNumber().length() == 11) {
                codeEt.requestFocus();
            }
        } else if (loginType == 2) {// 由验证码登录切换为密码登录
            copyrightLayout.setVisibility(View.GONE);
            // Hidden and set to checked so the consent check in requestLogin always passes for
            // password logins.
            copyrightCB.setChecked(true);
            loginTypeTv.setText("手机验证码登录");
            forgetPwdTv.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.VISIBLE);
            loginType = 1;
            codeEt.setText("");
            if (phoneNumEt.getNumber().length() == 11) {
                passwordEt.requestFocus();
            }
        }
    }

    /**
     * Listener for the eye checkbox: checked shows the password as plain text, unchecked masks it
     * again.
     */
    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        if (isChecked) {
            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the cursor back at the end of the text after the input type changes.
        passwordEt.setSelection(passwordEt.getText().toString().length());
    }

    /**
     * Asks the server whether the phone is registered before any code is sent. is_exsit 1 requests
     * a code unless a countdown is running, 2 offers registration with this phone, and a null
     * result or any other value does nothing.
     */
    private void isRegister() {
        final String phone = phoneNumEt.getNumber();
        if (phone.length() == 0) {
            UIUtils.toastShort("请填写手机号");
            return;
        }
        UserApi.isRegister(phone, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                Auth auth = (Auth) data;
                if (auth != null && auth.is_exsit == 1) {
                    if (!countTimer.isStart()) {
                        requestCheckCode();
                    }
                } else if (auth != null && auth.is_exsit == 2) {
                    UIUtils.alert(LoginAct.this, "该手机号码未注册,是否进行注册?", null, "取消", "去注册", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RegisterActivity.startRegisterActivity(LoginAct.this, phone);
                            UIUtils.dismissAlertDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Validation order is phone, then the field for the current mode, then consent, and only the
     * first failure is shown. For example, in code mode with an empty code and consent unticked,
     * only the code message appears.
     */
    private void requestLogin() {
        final String phone = phoneNumEt.getNumber();
        String password = passwordEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();

        if (phone.length() == 0) {
            UIUtils.toastShort("请填写手机号");
        } else if (loginType == 1 && password.length() == 0) {
            UIUtils.toastShort("请填写密码");
        } else if (loginType == 2 && code.length() == 0) {
            UIUtils.toastShort("请填写验证码");
        } else if (!copyrightCB.isChecked()) {
            UIUtils.toastShort("需要同意《法律条款和隐私政策》");
        } else {
            UIUtils.showLoadingDialog(this);
            App.getsInstance().userLogin(phone, password, code, new AsyncCallback() {
                @Override
                public void onSuccess(Object data) {
                    UIUtils.dismissLoadingDialog();
                    // 记录本地登录当前app登录类型
                    App.getsInstance().setLoginType(loginType);
                    // Started without the re-login extra, the screen goes on to MainAct; with it,
                    // the caller gets RESULT_OK and a broadcast instead.
                    if (!getIntent().hasExtra(EXTRA_IS_RE_LOGIN)) {
                        startActivity(new Intent(LoginAct.this, MainAct.class));
                    } else {
                        sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_action"));
                        setResult(RESULT_OK);
                    }
                    sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_in"));
                    sendBroadcast(new Intent().setAction("com.lordemex.ui.user_login_status"));
                    PreferencesUtil.putBoolean("is_open_red_dot", true);
                    finish();
                }
            });
        }
    }

    private void requestCheckCode() {
        final String phone = phoneNumEt.getNumber();
        if (phone.length() == 0) {
            UIUtils.toastShort("请填写手机号");
        } else {
            // The countdown starts before the request so repeated taps cannot fire parallel
            // requests; on failure onFinish and cancel end it early so the user can try again.
            countTimer.start();
            UIUtils.showLoadingDialog(this);
            UserApi.reqCode(phone, "login", new AsyncCallback() {
                @Override
                public void onSuccess(Object data) {
                    UIUtils.dismissLoadingDialog();
                    UIUtils.toastShort("验证码发送成功");
                }

                @Override
                public void onFail(int errorCode, String errorInfo) {
                    super.onFail(errorCode, errorInfo);
                    countTimer.onFinish();
                    countTimer.cancel();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep ticking on the code label after the screen is
        // destroyed.
        if (countTimer != null) {
            countTimer.onFinish();
            countTimer.cancel();
        }
    }

}
