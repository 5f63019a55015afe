/*
 * Shows the result screen after a withdrawal request. initView binds the four text views and the
 * close button, and initTitle sets up the back action and the title. initData reads an Extras
 * object stored in the intent under EXTRA and fills the amount, payout target, account name and
 * expected arrival time; it relies on the views bound in initView. Tapping the button finishes the
 * screen.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.view.View;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.BaseInfo;

/**
 * 提现成功页
 */

public class WithdrawSAct extends BaseActivity {

    public static final String EXTRA = "EXTRA";

    private TextView moneyTv, contextTv, typeTv, typeNameTv;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_withdraw_s);
        findViewById(R.id.act_withdraw_s_btn).setOnClickListener(this);
        moneyTv = ((TextView) findViewById(R.id.act_withdraw_s_money_tv));
        contextTv = ((TextView) findViewById(R.id.act_withdraw_s_content_tv));
        typeTv = ((TextView) findViewById(R.id.act_withdraw_s_type_tv));
        typeNameTv = ((TextView) findViewById(R.id.act_withdraw_s_type_name_tv));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("提现成功");
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA)) {
            // The value stored under EXTRA is read back from the bundle and cast to Extras, so a
            // value of any other type under that key throws ClassCastException here.
            WithdrawSAct.Extras extras = (WithdrawSAct.Extras) getIntent().getExtras().get(EXTRA);
            assert extras != null;
            moneyTv.setText("¥ " + extras.money);
            // Only type 1 gives the WeChat account text and the 1–2 working day estimate; every
            // other value, 0 included, gives the savings card text.
            if (extras.type == 1){
                typeTv.setText("微信账户");
                contextTv.setText("预计1～2个工作日内到账");
            }else {
                typeTv.setText("储蓄卡");
                contextTv.setText("预计1～5个工作日内到账，实际到账时间依据提现银行而有所差异，遇见法定节假日提现可能会延迟到账！");
            }
            typeNameTv.setText(extras.typeValue);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.act_withdraw_s_btn){
            finish();
        }
    }

    /**
     * The fields are package-private, so only code in this package can fill them before the object
     * is put into the intent.
     */
    public static class Extras extends BaseInfo{
        String money;
        int type;
        String typeValue;
    }
}
