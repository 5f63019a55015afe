/*
 * Runs a three-step phone-number change. Step one takes an 11-digit number and asks the server
 * whether it is already registered. Step two sends a verification code and submits it once four
 * characters are typed, and step three shows a success view whose button closes the screen. The
 * steps are the layouts mView01, mView02 and mView03, switched by visibility with a matching
 * title, and the mobile field filled by checkoutPhone is read by sendCode and setNewMobile, so
 * checkoutPhone must run first.
 */
package com.lordemex.ui.activity.mine.set;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CountTimer;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.util.AsyncCallback;

public class SetPhoneNumAct extends BaseActivity {

    /**
     * Countdown for the code button; its isStart state is what onClick checks before sending
     * again, and onDestroy cancels it.
     */
    private CountTimer countTimer;
    @BindView(R.id.act_set_phone_view01)
    LinearLayout mView01;
    @BindView(R.id.act_set_phone_change_et)
    ClearEditText mChangeEt;
    @BindView(R.id.act_set_phone_change_submit_tv)
    TextView mSubmitTv;
    @BindView(R.id.act_set_phone_view02)
    LinearLayout mView02;
    @BindView(R.id.act_set_phone_send_code_tv)
    TextView mCodeTv;
    @BindView(R.id.act_set_phone_send_code_et)
    ClearEditText mCodeEt;
    @BindView(R.id.act_set_phone_view03)
    LinearLayout mView03;

    /**
     * Trimmed number taken from the step-one field in checkoutPhone; it stays null until the first
     * submit.
     */
    private String mobile;

    /**
     * Starts this screen from the given context with no extras, so all state starts fresh in
     * initView.
     */
    public static void startSetPhoneNumActivity(Context context){
        Intent intent = new Intent(context, SetPhoneNumAct.class);
        context.startActivity(intent);

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_set_phone_num);
        // Binding must come after setContentView so the @BindView ids are found in the inflated
        // layout; before this every bound field is null.
        ButterKnife.bind(this);
        // Submit starts disabled and pale, and the watcher below is the only code that enables it.
        mSubmitTv.setEnabled(false);
        mSubmitTv.setBackgroundColor(Color.parseColor("#a6d6ff"));

        mChangeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled only at exactly 11 characters, so 10 or 12 both keep it disabled; the
                // length counts raw text, including spaces that checkoutPhone later trims.
                if (editable.length() == 11){
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setBackgroundColor(Color.parseColor("#4a90e2"));
                }else {
                    mSubmitTv.setEnabled(false);
                    mSubmitTv.setBackgroundColor(Color.parseColor("#a6d6ff"));

                }
            }
        });

        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every edit that leaves the length at 4, including deleting from 5 down
                // to 4, so the same code can be submitted more than once.
                if(editable.length() == 4){
                    setNewMobile();
                }
            }
        });


        countTimer = new CountTimer(this, 61000L, 1000L, mCodeTv, new CountTimer.CallBackMillis() {
            @Override
            public void setMillis(long time) {
                // Shows the value in whole seconds minus one: 61000 gives 61 - 1 = "60s", and 1999
                // gives 1 - 1 = "0s".
                mCodeTv.setText(time / 1000L - 1L + "s");
                mCodeTv.setTextColor(Color.parseColor("#4a90e2"));

            }
        });

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("更换手机号");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
    }


    @Override
    @OnClick({R.id.act_set_phone_change_submit_tv, R.id.act_set_phone_send_code_tv, R.id.act_set_phone_change_success_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_set_phone_change_submit_tv:
                checkoutPhone();
                break;
            case R.id.act_set_phone_send_code_tv:
                // While the countdown runs, taps on the code button are ignored, so no second code
                // is requested until the timer stops.
                if (!countTimer.isStart()){
                    sendCode();

                }
                break;
            case R.id.act_set_phone_change_success_tv:
                closeActivity();
                break;
        }
    }

    public void checkoutPhone(){
        mobile = mChangeEt.getText().toString().trim();
        UserApi.isRegister(mobile, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Auth result = (Auth) obj;
                // is_exsit 1 stops at a toast, and 2 moves to step two and sends the first code at
                // once; a null result or any other value leaves step one unchanged with no
                // message.
                if (result != null && result.is_exsit == 1) {
                    UIUtils.toastShort("该手机号已经注册，无法更换");
                }else if (result != null && result.is_exsit == 2) {
                    mView01.setVisibility(View.GONE);
                    mView02.setVisibility(View.VISIBLE);
                    setTitleContent("输入验证码");
                    // Sent without the isStart check that onClick applies to the code button.
                    sendCode();
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);

            }
        });
    }

    public void setNewMobile(){
        // The code is only trimmed before sending, and only success is handled, so a failed update
        // leaves step two showing.
        String code = mCodeEt.getText().toString().trim();
        UserApi.updateMobile(mobile, code, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                mView02.setVisibility(View.GONE);
                mView03.setVisibility(View.VISIBLE);
                setTitleContent("成功");
            }
        });
    }

    public void sendCode(){
        // The timer starts before the request so the button locks at once; onFail ends and cancels
        // it if the request fails.
        countTimer.start();
        UserApi.reqCode(mobile, "replace",  new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                UIUtils.toastShort("验证码发送成功");
                // Makes the code field editable by touch and moves focus there so the code can be
                // typed right away.
                mCodeEt.setFocusable(true);
                mCodeEt.setFocusableInTouchMode(true);
                mCodeEt.requestFocus();

            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Ends and stops the countdown after a failed send, then shows the server's
                // message.
                countTimer.onFinish();
                countTimer.cancel();
                UIUtils.toastShort(msg);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown before the activity is torn down so no more ticks reach the views
        // of a destroyed screen.
        if (countTimer != null) {
            countTimer.cancel();
        }
        super.onDestroy();
    }
}
