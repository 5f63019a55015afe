/*
 * Form for binding a bank card to the current user, who is shown by name with a masked ID number.
 * Tapping the bank row opens SelectBankCardsListAct. The submit button fills a BankCard from the
 * form and opens VerifyPhoneAct. Both launches use request code 1, so onActivityResult tells them
 * apart by result code: RESULT_OK carries a chosen bank, and VerifyPhoneAct.BIND_BANK_CARD_SUCCESS
 * closes this screen with RESULT_OK. A TextWatcher keeps submit disabled until the bank, card
 * number and phone fields are all non-empty.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.ValidateUtil;

/**
 * 添加银行卡
 */
public class AddBankCardsAct extends BaseActivity {

    private TextView nameTv, idCardTv, bankNameTv;
    private EditText cardNumTv, phoneNumTv;
    private Button submitBt;
    /**
     * card is the bank chosen in the selection screen and stays null until one returns. bankCard
     * is the object being built for VerifyPhoneAct.
     */
    private BankCard card;
    private BankCard bankCard = new BankCard();
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_add_bank_cards);
        nameTv = (TextView) findViewById(R.id.act_add_bank_cards_name_tv);
        idCardTv = (TextView) findViewById(R.id.act_add_bank_cards_id_tv);
        bankNameTv = (TextView) findViewById(R.id.act_add_bank_name_tv);
        cardNumTv = (EditText) findViewById(R.id.act_add_bank_cards_number_tv);
        phoneNumTv = (EditText) findViewById(R.id.act_add_bank_phone_number_tv);

        findViewById(R.id.act_add_bank_cards_name_icon).setOnClickListener(this);
        findViewById(R.id.act_add_bank_name_layout).setOnClickListener(this);
        submitBt = (Button) findViewById(R.id.act_add_bank_cards_btn);
        submitBt.setOnClickListener(this);

        TextChange textChange = new TextChange();
        bankNameTv.addTextChangedListener(textChange);
        cardNumTv.addTextChangedListener(textChange);
        phoneNumTv.addTextChangedListener(textChange);
        // Starts disabled, because the watcher only runs once text changes.
        submitBt.setEnabled(false);
        String idCard = App.getsInstance().getUser_2().id_card;
        // 身份证号只显示前三位和后四位
        if (idCard!=null && idCard.length() >= 4) {
            // Keeps the first three and last four characters around eight stars. An 18-character
            // number becomes 3 + 8 + 4 = 15 characters. A null or shorter value leaves the field
            // at its layout default.
            idCard = idCard.substring(0, 3) + "********" + idCard.substring(idCard.length() - 4, idCard.length());
            idCardTv.setText(idCard);
        }
        nameTv.setText(App.getsInstance().getUser_2().member_name);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("添加银行卡");
    }

    @Override
    public void onClick(View v) {
        String s = "为保证账户资金安全，只能绑定认证用户本人的银行卡。获取更多帮助，请您致电示例科技\n客服热线：400-000-0000";
        switch (v.getId()){
            case R.id.act_add_bank_cards_name_icon:
                UIUtils.alert(this, "持卡人说明", s, "知道了", null,null, null);
                break;
            case R.id.act_add_bank_name_layout:
                startActivityForResult(new Intent(this,SelectBankCardsListAct.class),1);
                break;
            case R.id.act_add_bank_cards_btn:
                if (!TextUtils.isEmpty(nameTv.getText().toString())){
                    bankCard.userName = nameTv.getText().toString();
                }
                if (!TextUtils.isEmpty(idCardTv.getText().toString())){
                    bankCard.cardNo = idCardTv.getText().toString();
                }
                // Each failed check shows a toast and breaks out of the switch, so VerifyPhoneAct
                // is opened only when all checks pass.
                if (TextUtils.isEmpty(bankNameTv.getText().toString())){
                    UIUtils.toastShort("请选择开户银行");
                    break;
                } else {
                    // The bank id is copied only if a bank was actually returned from the
                    // selection screen.
                    if (card!=null) {
                        bankCard.bankId = card.id;
                    }
                }
                if (TextUtils.isEmpty(cardNumTv.getText().toString())){
                    UIUtils.toastShort("请输入银行卡号");
                    break;
                } else {
                    bankCard.cardNo = cardNumTv.getText().toString();
                }
                // The phone is checked with ValidateUtil.isMobile, while the card number only has
                // to be non-empty.
                if (!ValidateUtil.isMobile(phoneNumTv.getText().toString())){
                    UIUtils.toastShort("请输入正确的手机号");
                    break;
                } else {
                    bankCard.phone = phoneNumTv.getText().toString();
                }
                // Reuses request code 1. The outcome is recognised in onActivityResult by
                // VerifyPhoneAct's result code.
                startActivityForResult(new Intent(AddBankCardsAct.this,VerifyPhoneAct.class).
                        putExtra("bank_card_message",bankCard),1);

                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is assumed to come from the bank list with a non-null Intent carrying
        // "select_bank_cards". Setting bankNameTv also fires the TextWatcher.
        if(resultCode == RESULT_OK){
            card = (BankCard)data.getSerializableExtra("select_bank_cards");
            bankNameTv.setText(card.bank_name);
        } else if (resultCode == VerifyPhoneAct.BIND_BANK_CARD_SUCCESS){
            setResult(RESULT_OK);
            finish();
        }
    }

    public class TextChange implements TextWatcher{

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Whichever field changed, the button state is recomputed from all three fields.
         */
        public void afterTextChanged(Editable s) {
            if (bankNameTv.length()>0 && cardNumTv.length()>0 &&
                    phoneNumTv.length()>0){
                submitBt.setEnabled(true);
            } else {
                submitBt.setEnabled(false);
            }
        }
    }
}
