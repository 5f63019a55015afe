/*
 * A three-step order progress header inflated from a layout, whose labels and icons are set by
 * setGoodsType. For type 1 it shows three steps, order, pay and success. For type 2 it hides the
 * middle step and its connector, leaving two steps. Any other type leaves the layout as inflated.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;

/***
 * 订单步骤视图
 */
public class PayOrderStepView extends LinearLayout {

    private static final String TAG = "PayOrderStepView";

    /**
     * Step containers plus the connector after the middle step; type 2 hides the second container
     * and rightLineLayout.
     */
    private LinearLayout mFirstStepLayout, mSecondStepLayout, mThirdStepLayout, rightLineLayout;

    private TextView lineOne, lineTwo, mFirstStepTv, mSecondStepTv, mThirdStepTv;

    private ImageView mFirstStepImg, mSecondStepImg, mThirdStepImg;

    /**
     * Last value passed to setGoodsType.
     */
    private int currentType;
    private byte currS;


    public byte getCurrS() {
        return currS;
    }

    public PayOrderStepView(Context context) {
        super(context);
        init(context);
    }

    public PayOrderStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayOrderStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Inflates into this LinearLayout and then looks up every step view. The inflated layout must
     * contain each id, or the matching field is null and setGoodsType fails when it uses it.
     */
    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_pay_order_step, this);

        mFirstStepLayout = (LinearLayout) findViewById(R.id.view_pay_order_first_step_layout);
        mSecondStepLayout = (LinearLayout) findViewById(R.id.view_pay_order_second_step_layout);
        mThirdStepLayout = (LinearLayout) findViewById(R.id.view_pay_order_third_step_layout);
        rightLineLayout = (LinearLayout) findViewById(R.id.view_pay_order_right_line_layout);
        lineOne = (TextView) findViewById(R.id.view_pay_order_step_order_line);
        lineTwo = (TextView) findViewById(R.id.view_pay_order_step_pay_line);
        mFirstStepTv = (TextView) findViewById(R.id.view_pay_order_first_step_tv);
        mSecondStepTv = (TextView) findViewById(R.id.view_pay_order_second_step_tv);
        mThirdStepTv = (TextView) findViewById(R.id.view_pay_order_third_step_tv);
        mFirstStepImg = (ImageView) findViewById(R.id.view_pay_order_first_step_img);
        mSecondStepImg = (ImageView) findViewById(R.id.view_pay_order_second_step_img);
        mThirdStepImg = (ImageView) findViewById(R.id.view_pay_order_third_step_img);

    }

    /***
     * @param type 商品类型，1 与 2 两种类型下显示的步骤不一样。
     */
    public void setGoodsType(int type) {
        currentType = type;
        // Case 1 never changes visibility, so after a type 2 call the hidden middle step and
        // connector stay hidden. Case 2 leaves the second step's text and icon as they were.
        switch (type) {
            case 1:
                mFirstStepTv.setText("下单");
                mSecondStepTv.setText("支付");
                mThirdStepTv.setText("成功");
                mFirstStepImg.setBackgroundResource(R.mipmap.ic_order);
                mSecondStepImg.setBackgroundResource(R.mipmap.ic_order_pay_n);
                mThirdStepImg.setBackgroundResource(R.mipmap.ic_order_success_n);
                break;

            case 2:
                mSecondStepLayout.setVisibility(GONE);//隐藏支付步骤
                rightLineLayout.setVisibility(GONE);//隐藏右侧连线
                mFirstStepTv.setText("拍单");
                mThirdStepTv.setText("收款");
                mFirstStepImg.setBackgroundResource(R.mipmap.ic_order);
                mThirdStepImg.setBackgroundResource(R.mipmap.ic_order_gathering_n);
                break;

            default:
                break;
        }


    }
}
