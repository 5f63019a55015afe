/*
 * Walks a password reset through four pages held in a stack: phone entry, SMS code, new password
 * and success, with only the current page attached to view_stack_ll. Next on the phone page calls
 * UserApi.isRegister; a registered number moves to the code page and requests a code with the
 * purpose "resetpwd", while an unregistered one offers to go to registration. The code page only
 * checks that something was typed before moving on; the code is sent with the phone and new
 * password in requestFindPwd. A successful reset finishes the activity and broadcasts the user
 * logout action. CountTimer runs the resend countdown for codeTv and is stopped when a code
 * request fails and in onDestroy.
 */
package com.lordemex.ui.activity.login;

import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CountTimer;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.ui.view.numberseparateedittext.NumberSeparateEditText;
import com.lordemex.util.AsyncCallback;

import java.util.Stack;

public class FindPwdAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private NumberSeparateEditText phoneNumEt;
    private Button phoneNextBtn;
    private ClearEditText codeEt;
    private TextView phoneTv;
    private Button codeNextBtn;
    private TextView codeTv;
    private ClearEditText pwdEt;
    private Button pwdNextBtn;
    private CountTimer countTimer;
    public static final String PHONE_NUMBER = "phone_number";

    private LinearLayout mViewStackLayout;
    private View mCurrnetView;
    /**
     * Holds the pages not shown yet; mCurrnetView is the one currently attached.
     */
    private Stack<View> mViewStack = new Stack<View>();
    @Override
    protected void initTitle() {
        super.initTitle();

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.view_stack);
        mViewStackLayout = (LinearLayout) findViewById(R.id.view_stack_ll);
        View viewPhoneItem = LayoutInflater.from(this).inflate(R.layout.view_find_pwd_phone,null);//手机
        View viewCodeItem = LayoutInflater.from(this).inflate(R.layout.view_check_code,null);//手机验证码
        View viewPwdResetItem = LayoutInflater.from(this).inflate(R.layout.view_find_pwd_reset,null);//重置密码
        View viewSuccessItem = LayoutInflater.from(this).inflate(R.layout.view_find_pwd_success,null);//设置成功
        // Pushed in reverse order so that the phone page is popped first and each later pop gives
        // the next step.
        mViewStack.push(viewSuccessItem);
        mViewStack.push(viewPwdResetItem);
        mViewStack.push(viewCodeItem);
        mViewStack.push(viewPhoneItem);
        // Pops and attaches the phone page, leaving three pages in the stack.
        addView();
        findViewById(R.id.view_stack_back_img).setOnClickListener(this);

        //手机
        phoneNumEt = (NumberSeparateEditText) viewPhoneItem.findViewById(R.id.view_find_pwd_phone_et);
        phoneNumEt.requestFocus();
        phoneNumEt.setNumberType(NumberSeparateEditText.NumberType.Phone);
        phoneNextBtn = (Button) viewPhoneItem.findViewById(R.id.view_find_pwd_phone_next_btn);
        phoneNextBtn.setOnClickListener(this);

        //验证码
        codeEt = (ClearEditText) viewCodeItem.findViewById(R.id.view_check_code_et);
        phoneTv = (TextView) viewCodeItem.findViewById(R.id.view_checkcode_phone_tv);
        codeNextBtn = (Button) viewCodeItem.findViewById(R.id.view_checkcode_next_btn);
        codeNextBtn.setOnClickListener(this);
        codeTv = (TextView) viewCodeItem.findViewById(R.id.view_check_code_tv);
        codeTv.setOnClickListener(this);
        // Runs for 61 000 ms with a tick every 1 000 ms and is given codeTv; isStart() is used to
        // tell whether a code was already requested.
        countTimer = new CountTimer(this, 61*1000L, 1*1000L, codeTv);

        //重置密码
        pwdEt = (ClearEditText) viewPwdResetItem.findViewById(R.id.view_find_pwd_et);
        pwdNextBtn = (Button) viewPwdResetItem.findViewById(R.id.view_find_pwd_reset_submit_btn);
        pwdNextBtn.setOnClickListener(this);
        CheckBox pwdShow = (CheckBox) viewPwdResetItem.findViewById(R.id.view_find_pwd_reset_eye_cb);
        pwdShow.setOnCheckedChangeListener(this);

        //设置成功
        viewSuccessItem.findViewById(R.id.view_find_pwd_success_login_btn).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();

        if(getIntent().hasExtra(PHONE_NUMBER)){
            // Prefills the phone field when the caller passes a number.
            phoneNumEt.setText(getIntent().getExtras().getString(PHONE_NUMBER));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.view_stack_back_img: //返回上一页
                finish();
                break;
            case R.id.view_find_pwd_phone_next_btn:
                checkoutPhone(phoneNumEt.getNumber());
                break;
            case R.id.view_check_code_tv:
                requestCode();
                break;
            case R.id.view_checkcode_next_btn:
                requestCheckCaptcha();
                break;
            case R.id.view_find_pwd_reset_submit_btn:
                requestFindPwd();
                break;
            case R.id.view_find_pwd_success_login_btn:
                finish();
                break;
            default:break;

        }
    }

    /*
     * 校验手机号码
     * */
    public void checkoutPhone(final String phone){
        UserApi.isRegister(phone, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Auth auth = (Auth) obj;
                if (auth != null && auth.is_exsit == 1){//已存在
                    // While the countdown is running, a repeated Next does nothing, so the page
                    // doesn't advance twice and no second code is requested.
                    if(!countTimer.isStart()){
                        nextStep();
                        // Shows the field's displayed text, while every request uses getNumber().
                        phoneTv.setText(phoneNumEt.getText().toString());
                        codeEt.requestFocus();
                        requestCode();
                    }
                }else if(auth != null && auth.is_exsit == 2){//未存在
                    // The register button opens RegisterActivity with this phone, closes the
                    // dialog and finishes this screen; the cancel button has no handler.
                    UIUtils.alert(FindPwdAct.this, "该手机号码未注册,是否进行注册?", null, "取消", "去注册", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RegisterActivity.startRegisterActivity(FindPwdAct.this, phone);
                            UIUtils.dismissAlertDialog();
                            finish();
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Switches the password field between visible and masked input; after the input type
        // changes, the cursor is put back at the end of the text.
        if (b) {
            pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        pwdEt.setSelection(pwdEt.getText().toString().length());
    }

    public void requestCode(){
        String phone = phoneNumEt.getNumber();
        if(phone.length() == 0){
            UIUtils.toastShort("请填写手机号");
            return;
        }
        // The countdown starts and codeTv is disabled before the request is sent, so it can't be
        // tapped again while waiting; onFail undoes both.
        UIUtils.showLoadingDialog(this);

        countTimer.start();
        codeTv.setEnabled(false);

        UserApi.reqCode(phone, "resetpwd", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                codeTv.setEnabled(true);
                countTimer.onFinish();
                countTimer.cancel();
            }
        });
    }

    public void requestCheckCaptcha(){
        String code = codeEt.getText().toString().trim();
        if(code.length() == 0){
            UIUtils.toastShort("请输入验证码");
            return;
        }
        // Only checks that the code isn't empty; the code itself is sent to the server later by
        // resetPwd.
        nextStep();
        pwdEt.requestFocus();
    }

    public void requestFindPwd(){
        String mobile = phoneNumEt.getNumber();
        String code = codeEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString();
        // Checks run in this order: empty, contains a space, then shorter than 6; "ab 12" fails
        // the space check, and "abc12" fails the length check.
        if(pwd.length() == 0){
            UIUtils.toastShort("请输入新密码");
            return;
        }
        if(pwd.contains(" ")){
            UIUtils.toastShort(getResources().getString(R.string.register_submit_pwd_contains_space));
            return;
        }
        if(pwd.length() < 6){
            UIUtils.toastShort("请输入6-15位密码");
            return;
        }
        UserApi.resetPwd(mobile,pwd,code, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                finish();
                // Sent after a successful reset; the action string must match whatever receivers
                // listen for it.
                sendBroadcast(new Intent().setAction("com.lordemex.ui.user_logout_action"));
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);

            }
        });
    }

    /**
     * Pops the next page and attaches it, recording it in mCurrnetView so removeView can detach it
     * later.
     */
    private void addView(){
        mCurrnetView = mViewStack.pop();
        mViewStackLayout.addView(mCurrnetView);
    }
    private void removeView(){
        mViewStackLayout.removeView(mCurrnetView);
    }
    private void nextStep(){
        // Advances only while pages remain; after the phone page there are three pops, and once
        // the stack is empty further calls do nothing.
        if(mViewStack.size() != 0){
            removeView();
            addView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Re-enables codeTv and stops the countdown so its ticks don't continue after the screen
        // is gone.
        if (countTimer != null){
            codeTv.setEnabled(true);
            countTimer.onFinish();
            countTimer.cancel();
        }
    }
}
