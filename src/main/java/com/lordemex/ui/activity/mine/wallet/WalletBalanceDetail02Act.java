/*
 * Shows one income or expense record passed in as a serialized IncomeDetail. initView lays out the
 * screen and binds the annotated views through ButterKnife, and initData then fills them. A status
 * code becomes a colored label, a seconds timestamp becomes a date string, and the tax rows are
 * hidden when their text is empty.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.IncomeDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WalletBalanceDetail02Act extends BaseActivity {

    /**
     * Intent extra key for the IncomeDetail; without it, or with a null value, the views keep
     * their layout defaults.
     */
    public static final String INCOME_DETAIL = "income_detail";

    @BindView(R.id.act_wallet_detail_account_tv)
    TextView accountTv;
    @BindView(R.id.act_wallet_detail_procedure_actual_tv)
    TextView actualTv;
    @BindView(R.id.act_wallet_detail_money_tv)
    TextView moneyTv;
    @BindView(R.id.act_wallet_detail_procedure_actual_layout)
    RelativeLayout procedureActualView;
    @BindView(R.id.act_wallet_detail_procedure_tax_tv)
    TextView procedureTaxTv;
    @BindView(R.id.act_wallet_detail_procedure_tax_layout)
    RelativeLayout procedureTaxView;
    @BindView(R.id.act_wallet_detail_status_tv)
    TextView statusTv;
    @BindView(R.id.act_wallet_detail_tax_tv)
    TextView taxTv;
    @BindView(R.id.act_wallet_detail_tax_layout)
    RelativeLayout taxView;
    @BindView(R.id.act_wallet_detail_time_tv)
    TextView timeTv;
    @BindView(R.id.act_wallet_detail_title_tv)
    TextView titleTv;
    @BindView(R.id.act_wallet_detail_type_tv)
    TextView typeTv;

    /**
     * Used on create_at after it is converted from seconds to milliseconds; a value of 1 becomes
     * 1000 ms.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_wallet_balance_details);
        // Must run after setContentView, because the bindings look the views up in the content
        // just set.
        ButterKnife.bind(this);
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
        if (getIntent().hasExtra(INCOME_DETAIL)) {
            IncomeDetail incomeDetail = (IncomeDetail) getIntent().getSerializableExtra(INCOME_DETAIL);
            if (incomeDetail != null) {
                titleTv.setText(incomeDetail.title);
                moneyTv.setText(incomeDetail.money);
                // Status 1, 2 and 3 each get their own text and color; any other value leaves
                // statusTv as the layout defines it.
                if (incomeDetail.status == 1) {
                    statusTv.setText("处理中");
                    statusTv.setTextColor(Color.parseColor("#FF801A"));

                } else if (incomeDetail.status == 2) {
                    statusTv.setText("交易成功");
                    statusTv.setTextColor(Color.parseColor("#4A90E2"));

                } else if (incomeDetail.status == 3) {
                    statusTv.setText("交易失败");
                    statusTv.setTextColor(Color.parseColor("#EC4918"));

                }

                typeTv.setText(incomeDetail.type);
                accountTv.setText(incomeDetail.arrival_account);
                // create_at is in seconds
                timeTv.setText(format.format(new Date(incomeDetail.create_at * 1000L)));

                // taxation and tax fill separate rows, and each row is shown only when its string
                // is non-empty.
                if (TextUtils.isEmpty(incomeDetail.taxation)) {
                    taxView.setVisibility(View.GONE);
                } else {
                    taxView.setVisibility(View.VISIBLE);
                    taxTv.setText(incomeDetail.taxation);
                }
                if (TextUtils.isEmpty(incomeDetail.tax)) {
                    procedureTaxView.setVisibility(View.GONE);
                } else {
                    procedureTaxView.setVisibility(View.VISIBLE);
                    procedureTaxTv.setText(incomeDetail.tax);
                }
                // The actual amount drops the first character of money: "-12.50" shows "12.50",
                // and a one-character money shows empty text. When money is empty, the row keeps
                // its layout visibility.
                if (!TextUtils.isEmpty(incomeDetail.money)) {
                    procedureActualView.setVisibility(View.VISIBLE);
                    actualTv.setText(incomeDetail.money.substring(1));
                }
            }
        }
    }
}
