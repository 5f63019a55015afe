/*
 * Confirms a single goods purchase: it shows the item, lets the user choose a quantity, keeps the
 * total up to date, and then creates the order. The goods arrive either as a serialized object
 * under "goods" or as an id under EXTRA_GOODS_ID, which is fetched through MarketApi before the
 * screen is filled in. Both paths go through initDataGoods, which also sets the quantity limit and
 * the button text from the goods type. Pressing the button sends the goods id and the chosen count
 * to OrderApi. Type 1 goods then open the order detail screen with payment opened, while any other
 * type opens the success screen.
 */
package com.lordemex.ui.activity.mall.order;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.pay.SuccessAct;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.view.CountView;
import com.lordemex.ui.view.PayOrderStepView;
import com.lordemex.util.AsyncCallback;

public class ConfirmOrderAct extends BaseActivity implements CountView.OnNumListener {

    private static final String TAG = "PayOrderAct";

    public static String EXTRA_GOODS_ID = "EXTRA_GOODS_ID";
    public static String EXTRA_GOODS_BUY_NUM = "EXTRA_GOODS_NUM";

    private PayOrderStepView payOrderView;//下单流程步骤view
    private TextView mOrderNameTv;
    private TextView mOrderMoneyTv;
    private TextView buyNoticeTv;
    private CountView countView;
    private Button nextBtn;
    private Goods goods;
    private float price;
    private String orderId;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("订单确认");
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_confirm_order);
        payOrderView = (PayOrderStepView)findViewById(R.id.act_pay_order_view);
        mOrderNameTv = (TextView) findViewById(R.id.act_confirm_order_name_tv);
        mOrderMoneyTv = (TextView) findViewById(R.id.act_confirm_order_money_tv);
        countView = (CountView) findViewById(R.id.act_confirm_order_count_view);
        countView.setOnNumListener(this);
        nextBtn = (Button) findViewById(R.id.act_pay_order_pay_btn);
        nextBtn.setOnClickListener(this);
        buyNoticeTv = (TextView) findViewById(R.id.act_confirm_order_buy_notice_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        // The serialized goods take priority; the id is fetched only when there is no "goods"
        // extra.
        if (getIntent().hasExtra("goods")) {
            goods = (Goods) getIntent().getExtras().getSerializable("goods");
            initDataGoods();
        } else if (getIntent().hasExtra(EXTRA_GOODS_ID)) {
            requestGoods(getIntent().getStringExtra(EXTRA_GOODS_ID));
        }
    }

    private void initDataGoods() {
        payOrderView.setGoodsType(goods.type);
        mOrderNameTv.setText(goods.title);
        mOrderMoneyTv.setText("¥" + goods.d_price);
        // goods.num caps the quantity the counter can reach.
        countView.setMaxValue(goods.num);
        if (getIntent().hasExtra(EXTRA_GOODS_BUY_NUM)) {
            // The default of 1 is never used, because this branch runs only when the extra is
            // present.
            countView.setCurrentNum(getIntent().getIntExtra(EXTRA_GOODS_BUY_NUM, 1));
            if (isNotNull(goods.d_price)) {
                // Thousands separators are removed before parsing. For example, d_price "1,200"
                // with a buy count of 2 gives 1200.0 × 2, shown as "¥2400.0".
                mOrderMoneyTv.setText("¥" + (Double.valueOf(goods.d_price.replace(",", "")) * getIntent().getIntExtra(EXTRA_GOODS_BUY_NUM, 1)));
            }
        }
        // Type 1 is a plain order. Every other type is treated as a bid order and also shows the
        // buy notice.
        if (goods.type == 1) {
            nextBtn.setText("确认订单");
        } else {
            nextBtn.setText("确认拍单");
            buyNoticeTv.setVisibility(View.VISIBLE);
        }
    }

    private void requestGoods(String goodsId) {
        // Only onSuccess is overridden here, so when the fetch fails goods stays null and the
        // screen stays empty.
        MarketApi.goodsDetails(goodsId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                goods = (Goods) obj;
                initDataGoods();
            }
        });
    }

    /**
     * Called by CountView whenever the quantity changes. numStr is parsed with Integer.valueOf, so
     * it must hold digits only.
     */
    @Override
    public void onChange(String numStr) {
        // The guard covers quantity changes made before requestGoods has returned, and goods
        // without a price.
        if(goods != null && isNotNull(goods.d_price)){
            // Unlike the first total in initDataGoods, this one is formatted with SizeUtils.to00.
            // For example, "1,200" at a count of 3 gives to00(3600.0).
            mOrderMoneyTv.setText("¥" + SizeUtils.to00(Double.valueOf(goods.d_price.replace(",", "")) * Integer.valueOf(numStr)));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_pay_order_pay_btn:
                requestOrder();
                break;
        }
    }

    private void requestOrder() {
        // Does nothing until the goods have loaded, because the order needs goods.id and
        // goods.type.
        if (goods == null) {
            return;
        }
        // The button is disabled and relabelled while the request runs, so repeated taps cannot
        // send a second order.
        nextBtn.setEnabled(false);
        nextBtn.setText("生成订单中");
        OrderApi.order(goods.id, countView.getCurrentNum(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Order order = (Order) obj;
                // The Intent keys here are string literals, so the receiving screens must read
                // exactly these names.
                if(goods.type == 1){
                    startActivity(new Intent(ConfirmOrderAct.this, OrderDetailAct.class)
                            .putExtra("EXTRA_ORDER", order)
                            .putExtra("EXTRA_IS_OPEN_PAY", true));
                }else{
                    startActivity(new Intent(ConfirmOrderAct.this, SuccessAct.class)
                            .putExtra("EXTRA_TYPE_PAT_SUCCESS", true)
                            .putExtra("EXTRA_TYPE_MSG", order));
                }
                // This screen closes once the next screen has started, so going back does not
                // return to it.
                finish();
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                nextBtn.setEnabled(true);
                 // Puts back the same label that initDataGoods chose for this goods type.
                 if(goods.type == 1){
                     nextBtn.setText("确认订单");
                 }else{
                     nextBtn.setText("确认拍单");
                 }
            }
        });
    }
}
