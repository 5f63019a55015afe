/*
 * Shows the user's own market hub: badge counts for orders awaiting payment, shipping and receipt
 * confirmation, plus entries to order lists, goods lists and customer-service chat. requestCount
 * fetches the counts from OrderApi in initData and again in every onResume, so the badges refresh
 * after the user returns from an order screen. Each tap only starts another screen, passing a tab
 * index or list type in the intent.
 */
package com.lordemex.ui.activity.mall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.goods.MyGoodsAct;
import com.lordemex.ui.activity.mall.order.OrderListAct;
import com.lordemex.ui.bean.entity.OrderStat;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.util.AsyncCallback;

/**
 * 市场
 */
public class MarketAct extends BaseActivity {

    /**
     * Badge views that requestCount shows with a number or hides when the count is zero.
     */
    private TextView unPayCountTv;
    private TextView unSendCountTv;
    private TextView unReceiveCountTv;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("我的集市");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_market);

        findViewById(R.id.act_market_un_pay_item).setOnClickListener(this);
        findViewById(R.id.act_market_un_send_item).setOnClickListener(this);
        findViewById(R.id.act_market_un_receive_item).setOnClickListener(this);
        findViewById(R.id.act_market_sell_all_item).setOnClickListener(this);

        unPayCountTv = (TextView) findViewById(R.id.act_market_un_pay_item_count_tv);
        unSendCountTv = (TextView) findViewById(R.id.act_market_un_send_item_count_tv);
        unReceiveCountTv = (TextView) findViewById(R.id.act_market_un_receive_item_count_tv);

        findViewById(R.id.act_market_buy_item).setOnClickListener(this);
        findViewById(R.id.act_market_sell_item).setOnClickListener(this);
        findViewById(R.id.act_market_custom_service_item).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        requestCount();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_market_un_pay_item:
                // EXTRA_CURR_ITEM picks the starting tab of OrderListAct: 0, 1 and 2 for the three
                // pending states and 4 for all sold orders.
                startActivity(new Intent(this, OrderListAct.class).putExtra("EXTRA_CURR_ITEM", 0));
                break;
            case R.id.act_market_un_send_item:
                startActivity(new Intent(this, OrderListAct.class).putExtra("EXTRA_CURR_ITEM", 1));
                break;
            case R.id.act_market_un_receive_item:
                startActivity(new Intent(this, OrderListAct.class).putExtra("EXTRA_CURR_ITEM", 2));
                break;
            case R.id.act_market_sell_all_item:
                startActivity(new Intent(this, OrderListAct.class).putExtra("EXTRA_CURR_ITEM", 4));
                break;
            case R.id.act_market_buy_item:
                // order_type tells MyGoodsAct which list to show: 2 for the buy entry and 1 for
                // the sell entry.
                startActivity(new Intent(this, MyGoodsAct.class).putExtra("order_type", 2));
                break;
            case R.id.act_market_sell_item:
                startActivity(new Intent(this, MyGoodsAct.class).putExtra("order_type", 1));
                break;
            case R.id.act_market_custom_service_item:
                IMControl.getInstance().gotoChatCustomService(MarketAct.this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs in addition to the call in initData, so the counts are fetched again each time the
        // screen comes back into view.
        requestCount();
    }

    private void requestCount() {
        OrderApi.orderStat(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                OrderStat orderStat = (OrderStat) data;
                // Each badge shows its number only when the count is above zero, e.g. waitpay 3
                // shows "3" and waitpay 0 hides the badge.
                if (orderStat.waitpay > 0) {
                    unPayCountTv.setVisibility(View.VISIBLE);
                    unPayCountTv.setText(String.valueOf(orderStat.waitpay));
                } else {
                    unPayCountTv.setVisibility(View.GONE);
                }

                if (orderStat.waitsend > 0) {
                    unSendCountTv.setVisibility(View.VISIBLE);
                    unSendCountTv.setText(String.valueOf(orderStat.waitsend));
                } else {
                    unSendCountTv.setVisibility(View.GONE);

                }

                if (orderStat.waitconfirm > 0) {
                    unReceiveCountTv.setVisibility(View.VISIBLE);
                    unReceiveCountTv.setText(String.valueOf(orderStat.waitconfirm));
                } else {
                    unReceiveCountTv.setVisibility(View.GONE);

                }
            }
        });
    }
}
