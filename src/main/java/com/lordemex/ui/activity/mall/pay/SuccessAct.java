/*
 * Shows a result screen either for a published request or for a placed order, selected by the flag
 * extra EXTRA_TYPE_PUB_SUCCESS or EXTRA_TYPE_PAT_SUCCESS. The object under EXTRA_TYPE_MSG is a
 * Goods in the first case and an Order in the second. The publish variant's button shares the
 * goods; the order variant's button opens a chat with the other party and closes the screen. With
 * no flag, or a flag without EXTRA_TYPE_MSG, the views keep their layout text and get no
 * listeners.
 */
package com.lordemex.ui.activity.mall.pay;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.thirdparty.share.ShareUtils;

public class SuccessAct extends BaseActivity {

    /**
     * 发布成功 Extra
     */
    public static final String EXTRA_TYPE_PUB_SUCCESS = "EXTRA_TYPE_PUB_SUCCESS";
    /**
     * 拍单成功 Extra
     */
    public static final String EXTRA_TYPE_PAT_SUCCESS = "EXTRA_TYPE_PAT_SUCCESS";

    /**
     * 成功描述内容 Extra
     */
    public static final String EXTRA_TYPE_MSG = "EXTRA_TYPE_MSG";
    /**
     * title 标题
     */
    private TextView titleView;
    /**
     * title 完成
     */
    private TextView titleRightView;
    /**
     * 发布成功布局 描述
     */
    private TextView msgView;
    /**
     * 标题 1.
     */
    private TextView textView01;
    /**
     * 标题 2.
     */
    private TextView textView02;
    /**
     * 备注信息
     */
    private TextView remindView;
    /**
     * 分享/联系对方
     */
    private Button btnView;
    private String msg;
    //分享信息
    private TextView msgBottomTv;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_success);
        titleView = ((TextView) findViewById(R.id.act_success_title_view));
        titleRightView = ((TextView) findViewById(R.id.act_success_title_right_view));
        msgView = ((TextView) findViewById(R.id.act_success_msg_view));
        textView01 = ((TextView) findViewById(R.id.act_success_m_text_view_01));
        textView02 = ((TextView) findViewById(R.id.act_success_m_text_view_02));
        remindView = ((TextView) findViewById(R.id.act_success_remind_view));
        btnView = ((Button) findViewById(R.id.act_success_btn));
        msgBottomTv = ((TextView) findViewById(R.id.act_success_msg_bottom_tv));

    }

    @Override
    protected void initData() {
        super.initData();
        // The publish flag is checked first, so it wins if both flags are present.
        if (getIntent().hasExtra(EXTRA_TYPE_PUB_SUCCESS)) {
            if (getIntent().hasExtra(EXTRA_TYPE_MSG)) {
                // The same key carries a Goods here but an Order in the branch below, so the cast
                // has to match the flag.
                final Goods goods = (Goods) getIntent().getExtras().get(EXTRA_TYPE_MSG);
                titleView.setText("发布结果");
                titleRightView.setText("完成");
                titleRightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        // Only the publish variant fades out on close.
                        overridePendingTransition(0, R.anim.aliwx_alpha_fade_out);
                    }
                });
                msgView.setText("需求发布成功");
                textView01.setText("我需要");
                btnView.setText("分享");
                textView02.setText(goods.title);
                msgBottomTv.setVisibility(View.VISIBLE);

                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ShareUtils.Builder()
                                .setTitle(goods.title)
                                .setShareText(goods.content != null && !goods.content.equals("") ? goods.content : goods.title)
                                .setUrl(goods.share_url)
                                .setImageUrl(goods.medias.size() > 0 ? goods.medias.get(0).url : "")
                                .build()
                                .share(SuccessAct.this, new int[]{1, 2});

                    }
                });

            }
        } else if (getIntent().hasExtra(EXTRA_TYPE_PAT_SUCCESS)) {
            if (getIntent().hasExtra(EXTRA_TYPE_MSG)) {
                final Order order = (Order) getIntent().getExtras().get(EXTRA_TYPE_MSG);
                titleView.setText("购买结果");
                titleRightView.setText("完成");
                titleRightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                msgView.setText("拍单成功");
                textView01.setText("订单编号");
                btnView.setText("联系对方");
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For order_type 1 the chat partner is the buyer, otherwise the seller;
                        // the screen closes after the chat is opened.
                        if (order.order_type == 1) {
                            IMControl.getInstance().gotoChat(SuccessAct.this, order.buyer.uid);
                        } else {
                            IMControl.getInstance().gotoChat(SuccessAct.this, order.seller.uid);
                        }
                        finish();
                    }
                });
                // The second line shows the order number under the "订单编号" label.
                textView02.setText(order.order_sn);
            }
        }
    }
}
