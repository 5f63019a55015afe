/*
 * Confirms a bank-card binding by SMS code. initData takes a BankCard from the intent, shows its
 * phone number with the middle four digits masked, and triggers the code button, which starts a
 * countdown and asks the server to send a code. On submit the typed code is first checked with
 * verifyCode, and only its success callback runs bindCard. bindCard then returns
 * BIND_BANK_CARD_SUCCESS and closes the screen. countTimer, bankCard and verifiedCode are shared
 * by these callbacks.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CountTimer;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

public class VerifyPhoneAct extends BaseActivity {

    /**
     * Intent extra key for the serializable BankCard; without it bankCard stays null and no code
     * is sent automatically.
     */
    public static final String BANK_CARD_MESSAGE = "bank_card_message";

    /**
     * Result code set just before finish() once bindCard succeeds.
     */
    public static final int BIND_BANK_CARD_SUCCESS = 1;
    private EditText authCodeEt;
    private TextView codeTv;
    private BankCard bankCard;
    private CountTimer countTimer;
    private TextView explainTv;
    /**
     * Reused buffer for the explanation text; initData empties it with setLength(0) after use.
     */
    private StringBuffer sb = new StringBuffer();
    private Button submitBt;
    /**
     * Set only in verifyCode's success callback and read by bindCard.
     */
    private String verifiedCode;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_verify_phone);
        authCodeEt = (EditText) findViewById(R.id.act_auth_code_et);
        codeTv = (TextView) findViewById(R.id.act_auth_code_tv);
        explainTv = (TextView) findViewById(R.id.act_auth_explain_text);
        submitBt = (Button) findViewById(R.id.act_verify_phone_btn);
        submitBt.setOnClickListener(this);
        // Submit starts disabled; the watcher below enables it only while the field holds at least
        // one character.
        submitBt.setEnabled(false);
        authCodeEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    VerifyPhoneAct.this.submitBt.setEnabled(true);
                } else {
                    VerifyPhoneAct.this.submitBt.setEnabled(false);
                }
            }
        });
        codeTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new countdown and send happen only when no timer exists or the last one is no
                // longer started, so taps during a running countdown do nothing.
                if (VerifyPhoneAct.this.countTimer == null || !VerifyPhoneAct.this.countTimer.isStart()) {
                    // 61000 ms total with 1000 ms ticks; the label shows millis/1000 minus one, so
                    // 61000 ms remaining displays 60 and 1500 ms displays 0.
                    VerifyPhoneAct.this.countTimer = new CountTimer(VerifyPhoneAct.this, 60000 + 1000, 1000, VerifyPhoneAct.this.codeTv, new CountTimer.CallBackMillis() {
                        public void setMillis(long millis) {
                            VerifyPhoneAct.this.codeTv.setText("获取验证码(" + ((millis / 1000) - 1) + ")");
                        }
                    });
                    VerifyPhoneAct.this.countTimer.start();
                    // The send is requested after the timer starts; requestCode's failure path
                    // ends that timer.
                    VerifyPhoneAct.this.requestCode(VerifyPhoneAct.this.bankCard.phone, VerifyPhoneAct.this.codeTv);
                }
            }
        });
    }

    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("验证手机号");
    }

    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(BANK_CARD_MESSAGE)) {
            this.bankCard = (BankCard) getIntent().getSerializableExtra(BANK_CARD_MESSAGE);
            // mask the middle four digits of the phone number
            this.sb.append("绑定银行卡需要短信确认，验证码已发送至手机：").append(this.bankCard.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")).append("，请按提示操作。");
            this.explainTv.setText(this.sb.toString());
            this.sb.setLength(0);
            // The text above says the code was sent, so the first send starts here.
            this.codeTv.performClick();
        }
    }

    /**
     * Asks for a code under the same "bindcard" scene that verifyCode checks. On failure it calls
     * the timer's onFinish and cancel, ending the countdown early.
     */
    private void requestCode(String phone, TextView codeTv) {
        UserApi.reqCode(phone, "bindcard", new AsyncCallback() {
            public void onSuccess(Object obj) {
                UIUtils.toastShort("验证码发送成功");
            }

            public void onFail(int ret, String msg) {
                // Keeps the base callback's failure handling before ending the countdown.
                super.onFail(ret, msg);
                VerifyPhoneAct.this.countTimer.onFinish();
                VerifyPhoneAct.this.countTimer.cancel();
            }
        });
    }

    public void onClick(View v) {
        // Read once and captured as final, so the success callback keeps the verified value even
        // if the field changes later.
        final String code = authCodeEt.getText().toString();
        switch (v.getId()) {
            case R.id.act_verify_phone_btn:
                // Guards against a click that arrives while the field is empty.
                if (TextUtils.isEmpty(code)) {
                    UIUtils.toastShort("请输入验证码");
                    return;
                } else {
                    // The code is verified first, and the card is bound only in the success
                    // callback. bindCard sends the same code that was verified, not whatever the
                    // field holds at that moment.
                    PriceApi.verifyCode(bankCard.phone, code, "bindcard", new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            VerifyPhoneAct.this.verifiedCode = code;
                            bindCard();
                        }
                    });
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Called only after a successful verifyCode. A failure goes to the base AsyncCallback
     * handling, and the screen stays open.
     */
    private void bindCard() {
        PriceApi.bindCard(bankCard, verifiedCode, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                setResult(BIND_BANK_CARD_SUCCESS);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so it does not keep updating codeTv after the screen is
        // destroyed.
        if (this.countTimer != null) {
            this.countTimer.cancel();
        }
        super.onDestroy();
    }
}
