/*
 * Screen where a signed-in user sets a first password. initView wires the visibility checkbox and
 * the submit button; onCheckedChanged toggles masking of the password field, and onClick sends the
 * field to setPwd, which checks it locally before calling UserApi.setPwd. On success the cached
 * account is marked as having a password and the screen closes.
 */
package com.lordemex.ui.activity.login;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.util.AsyncCallback;

/**
 * Title:SetPwdAct.java
 *
 * Description:设置密码界面
 */
public class SetPwdAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Shared by the checkbox listener and setPwd; it is set in initView, so both rely on initView
     * having run.
     */
    private EditText passwordEt;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_set_first_pwd);
        // The cast checks that the layout holds a ClearEditText, though only EditText behaviour is
        // used.
        passwordEt = (ClearEditText) findViewById(R.id.act_set_pwd_et);
        CheckBox eyeCb = (CheckBox) findViewById(R.id.act_set_pwd_eye_cb);
        eyeCb.setOnCheckedChangeListener(this);
        // The activity itself handles the click, so onClick must match this button's id to reach
        // setPwd.
        findViewById(R.id.act_set_first_pwd_btn).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("设置密码");
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.act_set_first_pwd_btn) {
            setPwd();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {// 是否显示密码
            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Places the cursor after the last character, e.g. at 6 for "abc123", so typing continues
        // at the end after the switch.
        passwordEt.setSelection(passwordEt.getText().toString().length());
    }

    private void setPwd(){
        String pwdStr = passwordEt.getText().toString();
        // Checks run in order and stop at the first failure: empty, then a space anywhere, then
        // fewer than 6 characters; e.g. "ab cd" fails on the space before length is checked.
        if(!isNotNull(pwdStr)){
            UIUtils.toastShort("请输入密码");
        } else if(pwdStr.contains(" ")){//判断是否包含了空格
            UIUtils.toastShort(getResources().getString(R.string.register_submit_pwd_contains_space));
        } else if(pwdStr.length() < 6){
            UIUtils.toastShort("请输入6-15位密码");
        } else {
            // Only success is handled here, so the screen closes only when the request succeeds.
            UserApi.setPwd(pwdStr, new AsyncCallback() {
                @Override
                public void onSuccess(Object data) {
                    // Updates the cached account so later readers of has_password see 1 without
                    // another request.
                    Account account = App.getsInstance().getUser_2();
                    account.has_password = 1;
                    App.getsInstance().setUser(account);
                    finish();
                }
            });
        }
    }
}
