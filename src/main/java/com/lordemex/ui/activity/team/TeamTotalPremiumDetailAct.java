/*
 * Shows the details of one order. initData reads the order id from the launching Intent and
 * requests the record, and the success callback fills the text views and decides which amount rows
 * are visible. The views found in initView must exist before that callback runs, and the fetched
 * Team is kept so onClick can later read its invite_id. Two views react to taps: the recommender
 * name opens that member's home page only when the record allows it, and the total amount expands
 * or collapses the list of amount breakdown rows.
 */
package com.lordemex.ui.activity.team;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.http.api.TeamApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

/**
 * 总保费规模-->交易记录详情
 */

public class TeamTotalPremiumDetailAct extends BaseActivity {

    /**
     * Intent extra key for the order id; the list screen puts each tapped row's id under this key.
     */
    public static final String ORDER_ID = "order_id";
    private TextView orderNumTv;
    private String orderId;
    private TextView orderNameTv;
    private TextView orderMoneyTv;
    private TextView orderTimeTv;
    private TextView orderApplicantTimeTv;
    private TextView orderApplicantTv;
    private TextView orderRecommendTv;
    private TextView orderJcMoneyTv;
    private TextView orderPtMoneyTv;
    private TextView orderHdMoneyTv;
    private TextView orderTotalMoneyTv;
    private TextView orderBenefitTv;
    private TextView orderMarketTv;
    private LinearLayout moneyLayout;
    private RelativeLayout totalMoneyLayout;
    private RelativeLayout orderJcMoneyLayout;
    private RelativeLayout orderPtMoneyLayout;
    private RelativeLayout orderHdMoneyLayout;
    private RelativeLayout benefitLayout;
    /**
     * Record from the last successful detail request; it stays null until the first success, so
     * onClick checks it before use.
     */
    private Team team;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_total_premium_detail);
        orderNumTv = (TextView) findViewById(R.id.act_team_order_num_tv);
        orderNameTv = (TextView) findViewById(R.id.act_team_ins_name_tv);
        orderMoneyTv = (TextView) findViewById(R.id.act_team_ins_money_tv);
        orderTimeTv = (TextView) findViewById(R.id.act_team_ins_time_tv);

        orderApplicantTv = (TextView) findViewById(R.id.act_team_ins_applicant_tv);
        orderApplicantTimeTv = (TextView) findViewById(R.id.act_team_ins_applicant_time_tv);
        orderMarketTv = (TextView) findViewById(R.id.act_team_ins_market_per_tv);
        orderRecommendTv = (TextView) findViewById(R.id.act_team_ins_recommend_per_tv);

        orderTotalMoneyTv = (TextView) findViewById(R.id.act_team_ins_total_money_tv);
        // Tapping the total amount toggles the breakdown list; the toggle is handled in onClick.
        orderTotalMoneyTv.setOnClickListener(this);

        orderJcMoneyTv = (TextView) findViewById(R.id.act_team_ins_jichu_money_tv);
        orderPtMoneyTv = (TextView) findViewById(R.id.act_team_ins_pingtai_money_tv);
        orderHdMoneyTv = (TextView) findViewById(R.id.act_team_ins_huodong_money_tv);
        orderBenefitTv = (TextView) findViewById(R.id.act_team_ins_recommend_benefit_tv);
        moneyLayout = (LinearLayout) findViewById(R.id.act_team_money_list_layout);
        totalMoneyLayout = (RelativeLayout) findViewById(R.id.act_team_ins_total_money_layout);
        orderJcMoneyLayout = (RelativeLayout) findViewById(R.id.act_team_ins_jichu_money_layout);
        orderPtMoneyLayout = (RelativeLayout) findViewById(R.id.act_team_ins_pingtai_money_layout);
        orderHdMoneyLayout = (RelativeLayout) findViewById(R.id.act_team_ins_huodong_money_layout);
        benefitLayout = (RelativeLayout) findViewById(R.id.act_team_ins_recommend_benefit_layout);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("订单明细");

    }

    @Override
    protected void initData() {
        super.initData();
        // If the extra is missing, orderId stays null and the request is still sent with null.
        if (getIntent().hasExtra(ORDER_ID)) {
            orderId = getIntent().getStringExtra(ORDER_ID);
        }
        requestOrderDetail(orderId);
    }

    private void requestOrderDetail(String orderId) {
        TeamApi.requestOrderDetail(orderId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The result is cast straight to Team; a null result leaves every view showing its
                // layout content.
                team = (Team) obj;
                if (team != null) {
                    orderNumTv.setText(team.order_sn);
                    orderNameTv.setText(team.title);
                    // The yuan suffix is appended to the raw value, so an amount of 1200 is shown
                    // as "1200元".
                    orderMoneyTv.setText(team.total_amount + "元");
                    orderTimeTv.setText(team.guarantee_date);

                    orderApplicantTv.setText(team.applicant_name);
                    orderApplicantTimeTv.setText(team.create_at);
                    orderMarketTv.setText(team.sale_name);
                    orderTotalMoneyTv.setText(team.total_spread + "元");
                    orderRecommendTv.setText(team.invite_name);
                    // The recommender name gets a click listener only when jump_status is 1;
                    // otherwise onClick never receives taps from that view.
                    if (team.jump_status == 1) {
                        orderRecommendTv.setOnClickListener(TeamTotalPremiumDetailAct.this);
                    }
                    // A non-zero profit_status shows the profit row and hides the total-amount row
                    // along with its expandable breakdown; 0 does the reverse.
                    if (team.profit_status != 0) {//只显示盈利金额
                        benefitLayout.setVisibility(View.VISIBLE);
                        totalMoneyLayout.setVisibility(View.GONE);
                        orderBenefitTv.setText(team.profit_spread);
                    } else {//显示订单金额
                        benefitLayout.setVisibility(View.GONE);
                        totalMoneyLayout.setVisibility(View.VISIBLE);
                    }

                    // For member_type 4 and for any other value, the two branches run the same
                    // three checks: a breakdown row becomes visible only when its amount string is
                    // non-empty. An empty or null amount leaves its row at the layout's
                    // visibility.
                    if (App.getsInstance().getUser_2().member_type != 4) {
                        if (team.spread_detail != null) {
                            if (!TextUtils.isEmpty(team.spread_detail.personal_spread)) {
                                orderJcMoneyLayout.setVisibility(View.VISIBLE);
                                orderJcMoneyTv.setText(team.spread_detail.personal_spread + "元");
                            }
                            if (!TextUtils.isEmpty(team.spread_detail.platform_allowance)) {
                                orderPtMoneyLayout.setVisibility(View.VISIBLE);
                                orderPtMoneyTv.setText(team.spread_detail.platform_allowance + "元");
                            }
                            if (!TextUtils.isEmpty(team.spread_detail.plan_reward)) {
                                orderHdMoneyLayout.setVisibility(View.VISIBLE);
                                orderHdMoneyTv.setText(team.spread_detail.plan_reward + "元");
                            }
                        }
                    } else { //显示全部金额
                        if (team.spread_detail != null) {
                            if (!TextUtils.isEmpty(team.spread_detail.personal_spread)) {
                                orderJcMoneyLayout.setVisibility(View.VISIBLE);
                                orderJcMoneyTv.setText(team.spread_detail.personal_spread + "元");
                            }
                            if (!TextUtils.isEmpty(team.spread_detail.platform_allowance)) {
                                orderPtMoneyLayout.setVisibility(View.VISIBLE);
                                orderPtMoneyTv.setText(team.spread_detail.platform_allowance + "元");
                            }
                            if (!TextUtils.isEmpty(team.spread_detail.plan_reward)) {
                                orderHdMoneyLayout.setVisibility(View.VISIBLE);
                                orderHdMoneyTv.setText(team.spread_detail.plan_reward + "元");
                            }
                        }
                    }

                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // A failure only shows the server message; the views keep their layout defaults.
                UIUtils.toastShort(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_team_ins_recommend_per_tv:
                // Ignores a tap that arrives before the detail has loaded or when the record has
                // no invite id; the id is passed as EXTRA_USER_ID.
                if (team != null && team.invite_id != null) {
                    startActivity(new Intent(this, HomePageV2Act.class).putExtra("EXTRA_USER_ID", team.invite_id));
                }
                break;
            case R.id.act_team_ins_total_money_tv:
                // The selected state records whether the breakdown is expanded. The first tap
                // selects it, shows moneyLayout and points the arrow up; the next tap clears it,
                // points the arrow down and hides the list.
                orderTotalMoneyTv.setSelected(!orderTotalMoneyTv.isSelected());
                if (orderTotalMoneyTv.isSelected()) {
                    moneyLayout.setVisibility(View.VISIBLE);
                    orderTotalMoneyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_item_arrow_top), null);
                } else {
                    orderTotalMoneyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_item_arrow_bottom), null);
                    moneyLayout.setVisibility(View.GONE);
                }
                break;
        }
    }
}
