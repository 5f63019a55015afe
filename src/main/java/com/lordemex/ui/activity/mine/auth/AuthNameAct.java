/*
 * Collects the user's real name and ID number, checks them on the device, and sends them with
 * UserApi.auth. On success it writes both into the cached account (the member_name and id_card
 * fields that AuthImgAct checks a scanned card front against) and returns result code 1.
 */
package com.lordemex.ui.activity.mine.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.ValidateUtil;
import com.lordemex.util.AsyncCallback;

public class AuthNameAct extends BaseActivity {

    private EditText trueNameEt;
    private EditText idCardEt;
    private Button submitBtn;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_name_auth);
        trueNameEt = (EditText) findViewById(R.id.act_auth_account_true_name_et);
        idCardEt = (EditText) findViewById(R.id.act_auth_account_id_card_et);
        submitBtn = (Button) findViewById(R.id.act_auth_submit_btn);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("实名认证");
    }

    @Override
    protected void initData() {
        super.initData();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_auth_submit_btn:
                requestAuth();
                break;
        }

    }
    /**
     * Trimmed input is checked name first, then ID format via ValidateUtil; the loading dialog
     * opens only after both pass.
     */
    private void requestAuth(){
        final String trueNameStr = trueNameEt.getText().toString().trim();
        final String idCardStr = idCardEt.getText().toString().trim();
        if (!isNotNull(trueNameStr)) {
            UIUtils.toastShort("请完善真实姓名后，再次提交");
            return;
        }
        if (!ValidateUtil.isValidateId(idCardStr)) {
            UIUtils.toastShort("身份证信息输入有误，请重新输入");
            return;
        }
        UIUtils.showLoadingDialog(this);
        UserApi.auth(trueNameStr, idCardStr, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                // The cached account is updated with the values the server just accepted, so later
                // screens read them locally.
                Account account = App.getsInstance().getUser_2();
                account.member_name = trueNameStr;
                account.id_card = idCardStr;
                App.getsInstance().setUser(account);

                // Result code 1 here, not RESULT_OK (-1), so callers must test for 1.
                setResult(1);
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Shows the server's message as is; the fields are left filled for another try.
                UIUtils.toastShort(msg);
            }
        });
    }
}
