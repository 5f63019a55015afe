/*
 * Lets the user submit a practising-certificate number, or choose the no-number option, after
 * showing their name and ID number. Name and ID come from intent extras when present. If the ID
 * extra is absent, both are loaded from the server auth record instead, overwriting a name taken
 * from the extras. Submitting a number returns RESULT_OK, while the no-number path finishes
 * without setting a result.
 */
package com.lordemex.ui.activity.mine.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

public class AuthProfessionAct extends BaseActivity implements View.OnClickListener {
    private TextView authNameTv;
    private TextView authIdCardTv;
    private EditText authNumberEt;
    private String userName;
    private String userIdCard;
    private Auth auth;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_auth_profession);
        authNameTv = (TextView) findViewById(R.id.act_auth_profession_name_tv);
        authIdCardTv = (TextView) findViewById(R.id.act_auth_profession_id_card_tv);
        authNumberEt = (EditText) findViewById(R.id.act_auth_profession_namber_et);
        findViewById(R.id.act_auth_submit_btn).setOnClickListener(this);
        findViewById(R.id.act_auth_profession_no_number_tv).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("执业证编号认证");
    }

    @Override
    protected void initData() {
        super.initData();
        // A present but empty extra leaves the text view unchanged instead of clearing it.
        if (getIntent().hasExtra("AUTH_USER_NAME")) {
            userName = getIntent().getStringExtra("AUTH_USER_NAME");
            if (isNotNull(userName)) {
                authNameTv.setText(userName);
            }
        }
        // The ID extra key is spelled AUTH_USEER_IDCARD; a caller using any other key triggers the
        // server request below.
        if (getIntent().hasExtra("AUTH_USEER_IDCARD")) {
            userIdCard = getIntent().getStringExtra("AUTH_USEER_IDCARD");
            if (isNotNull(userIdCard)) {
                authIdCardTv.setText(userIdCard);
            }
        } else {
            requestAuthInfo();
        }

    }

    private void requestAuthInfo() {
        UserApi.authInfo(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                auth = (Auth) obj;
                // The nested idcard object supplies both values: text as the name and code as the
                // ID number.
                authNameTv.setText(auth.idcard.text);
                authIdCardTv.setText(auth.idcard.code);
            }
        });
    }



    /**
     * Handles only the submit button and the no-number text, the two views given this listener in
     * initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_auth_submit_btn:
                requestAuth();
                break;
            case R.id.act_auth_profession_no_number_tv:
                requestProfession();
                break;
        }
    }
    /**
     * No confirmation and no setResult: on success the screen just closes, so the caller sees the
     * default cancelled result.
     */
    private void requestProfession() {
        UserApi.authProfession(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                finish();
            }
        });
    }
    private void requestAuth() {
        // Only an empty-after-trim check is done here; the number's format is left to the server.
        final String auttNum = authNumberEt.getText().toString().trim();
        if (!isNotNull(auttNum)) {
            UIUtils.toastShort("请输入执业证编号");
            return;
        }
        UIUtils.showLoadingDialog(this);
        UserApi.authCard(auttNum, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                UIUtils.toastShort(msg);
                // On failure the entered number is cleared after the message, so the user must
                // type it again.
                authNumberEt.setText("");
            }
        });
    }
}
