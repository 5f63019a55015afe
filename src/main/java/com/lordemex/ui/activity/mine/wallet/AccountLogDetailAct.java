/*
 * Shows the fields of one AccountLog passed in the launching Intent under EXTRA_ACCOUNT_LOG, as
 * AccountLogAct does on a row click. initView binds six TextViews, and initData then fills them
 * from that entry.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.AccountLog;
import com.lordemex.ui.utils.TimeUtils;

/**
 * 余额流水详情
 */
public class AccountLogDetailAct extends BaseActivity {

    /**
     * Intent key shared with AccountLogAct, which puts the selected entry under it.
     */
    public static final String EXTRA_ACCOUNT_LOG = "EXTRA_ACCOUNT_LOG";

    private TextView item01, item02, item03, item04, item05, item06;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_account_log_detail);
        item01 = (TextView) findViewById(R.id.act_account_log_detail_item_01);
        item02 = (TextView) findViewById(R.id.act_account_log_detail_item_02);
        item03 = (TextView) findViewById(R.id.act_account_log_detail_item_03);
        item04 = (TextView) findViewById(R.id.act_account_log_detail_item_04);
        item05 = (TextView) findViewById(R.id.act_account_log_detail_item_05);
        item06 = (TextView) findViewById(R.id.act_account_log_detail_item_06);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("收支详情");
    }

    @Override
    protected void initData() {
        super.initData();
        // Without the extra, the six views keep their layout defaults.
        if (getIntent().hasExtra(EXTRA_ACCOUNT_LOG)) {
            AccountLog log = (AccountLog) getIntent().getExtras().get(EXTRA_ACCOUNT_LOG);
            item01.setText(log.order_sn);
            item02.setText(log.type);
            // Only the amount gets a currency unit suffix. The closing balance below is shown as
            // received.
            item03.setText(log.money + "元");
            item04.setText(log.pay_type);
            item05.setText(TimeUtils.getDateToString(log.create_at,"yyyy-MM-dd HH:mm:ss"));
            item06.setText(log.last_money);
        }
    }
}
