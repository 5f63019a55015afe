/*
 * Activity shown as a dialog that counts down an AutoItem's remaining seconds on a button, slides
 * in a figure image and floats pop-up images upward along curved paths. initView places the
 * content below the caller's top offset and fixes the pop-up start point. initData reads the item,
 * starts a TimerView and shows the first pop-up. Each button press shows another random pop-up and
 * asks CustomerApi for the customer type, whose reply chooses a specific image. When the timer
 * ends, the item goes back to the caller with RESULT_OK and the activity finishes.
 */
package com.lordemex.ui.activity.mall.rop;

import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.TimerView;
import com.lordemex.util.AsyncCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rop 剩余时间加载
 */
public class RopCustomerDialog extends BaseActivity {
    /** 父类的TOP,布局显示需要动态调整top测试 */
    public static final String EXTRA_M_TOP = "EXTRA_M_TOP";
    /** 标期 活动对象 */
    public static final String EXTRA_ITEM_DATA = "EXTRA_ITEM_DATA";

    private RelativeLayout ropLayout;
    private RelativeLayout itemLayoutTop;
    private Button ropBtn;
    private TimerView timerView;
    private StringBuilder builder;
    /** 男人还是女人图标 */
    private ImageView menIv;
    /** 显示弹出图片的动画布局 */
    private RelativeLayout anLayout;
    private AutoItem autoItem;

    private int[] popViews = new int[]{R.mipmap.ic_rop_f_01, R.mipmap.ic_rop_f_02, R.mipmap.ic_rop_f_03,
            R.mipmap.ic_rop_f_04, R.mipmap.ic_rop_f_05, R.mipmap.ic_rop_f_06};

    /** 起点O坐标（s_x，s_y）设置终点e坐标（e_x，e_y）设置控制点c坐标（c_x，c_y） */
    private int startX, startY;/* 父类的 Y点， 距离屏幕边右距离 */

    /** 计时结束后置为 false */
    private boolean isRequest = true;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.dialog_rop_customer);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams attr = getWindow().getAttributes();
        if (attr != null) {
            attr.height = WindowManager.LayoutParams.MATCH_PARENT;
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.gravity = Gravity.CENTER_HORIZONTAL;
        }
        ropLayout = (RelativeLayout) findViewById(R.id.dialog_rop_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without EXTRA_M_TOP, startX and startY stay 0, the layout gets no top margin, and
        // pop-ups start and end at the origin.
        if (getIntent().hasExtra(EXTRA_M_TOP)) {
            // startY is the caller's top plus dip2px(46), e.g. top 300 with dip2px(46) = 138 gives
            // 438. It serves as both the layout's top margin and the pop-up start height, and
            // startX sits dip2px(120) in from the right edge.
            startY = getIntent().getIntExtra(EXTRA_M_TOP, 0) + SizeUtils.dip2px(46);
            startX = App.getsInstance().getScreenWidth() - SizeUtils.dip2px(120);
            layoutParams.topMargin = startY;
        }
        ropLayout.setLayoutParams(layoutParams);

        itemLayoutTop = (RelativeLayout) findViewById(R.id.item_layout_02);
        itemLayoutTop.setVisibility(View.VISIBLE);
        ropBtn = (Button) findViewById(R.id.item_rop_btn);
        ropBtn.setOnClickListener(this);
        menIv = (ImageView) findViewById(R.id.item_rop_customer_men);
        anLayout = (RelativeLayout) findViewById(R.id.dialog_rop_an_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_ITEM_DATA)) {
            // The extra must hold an AutoItem, and requestRop relies on autoItem being set here.
            autoItem = (AutoItem) getIntent().getExtras().get(EXTRA_ITEM_DATA);

            ropBtn.setTextColor(getMyColor(R.color.text_color_orange));
            // Remaining seconds are Long.valueOf(subtitle) minus ntime, so subtitle must be a
            // numeric string or a NumberFormatException is thrown; e.g. subtitle "60" with ntime
            // 15 shows "45s".
            builder = new StringBuilder().append(Long.valueOf(autoItem.subtitle) - autoItem.ntime).append("s");
            ropBtn.setText(builder.toString());

            timerView = new TimerView(this);
            timerView.startTiming(Long.valueOf(autoItem.subtitle) - autoItem.ntime);
            timerView.setOnTimerListener(new TimerView.OnTimerListener() {
                @Override
                public void timeFrame(long frame) {
                    // Negative frames are ignored, and because onDestroy nulls builder, this check
                    // stops late ticks from writing to the button.
                    if (frame >= 0 && builder != null) {
                        builder.setLength(0);
                        builder.append(frame).append("s");
                        ropBtn.setText(builder.toString());
                    }
                }

                @Override
                public void timeOver() {
                    isRequest = false;
                    // 结束后把数据传回父类
                    Intent intent = new Intent();
                    // The item goes back under the same key it arrived with, and finish then
                    // closes the dialog with no transition.
                    intent.putExtra(EXTRA_ITEM_DATA, autoItem);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // 男人还是女人
        menIv.setVisibility(View.VISIBLE);
        // The figure starts dip2px(50) to the left of its place and slides back to zero offset
        // over one second.
        menIv.setTranslationX(-SizeUtils.dip2px(50));
        ViewPropertyAnimator.animate(menIv).setDuration(1000).translationX(0).start();

        showView(1);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit transition, for both the timeout and any other finish.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A button press shows a random pop-up at once, then requests the customer type, whose
        // reply may add a second, specific pop-up.
        switch (v.getId()) {
            case R.id.item_rop_btn:
                // 随机出现一张
                showView(1);
                // 请求看是男客户还是女士客户
                requestRop();
                break;
        }
    }

    /**
     * Show img
     *
     * @param popItem 1及其他:随机显示前三张， 3、4、5:显示对应图片
     */
    private void showView(int popItem) {
        RopPopView myView = new RopPopView(this);

        switch (popItem) {
            case 1:
            default:
                // Math.random() * 3 lies in [0, 3), so the cast gives 0, 1 or 2. Any value other
                // than 3, 4 or 5 therefore shows one of the first three images for the default
                // 2000 ms.
                int temp = (int) (Math.random() * 3);
                myView.setImageResource(popViews[temp]);
                break;
            case 3:
                myView.setImageResource(popViews[3]);
                // Each specific image lasts 3000 ms instead of the default 2000.
                myView.setRunTime(3000);
                break;
            case 4:
                myView.setImageResource(popViews[4]);
                myView.setRunTime(3000);
                break;
            case 5:
                myView.setImageResource(popViews[5]);
                myView.setRunTime(3000);
                break;
        }
        // The view must be attached before the animation starts, because RopPopView removes itself
        // from its parent when the animation ends.
        anLayout.addView(myView);
        myView.setTranslationY(startY); //确定起点时必须设定
        // 起始点
        Point p1 = new Point(startX, startY);
        myView.setStartPosition(p1);
        // 结束点
        Point p2 = new Point(startX, startY / 2);
        myView.setEndPosition(p2);
        // 拐点 x距离 y距离
        int temp = (int) ((startX - 100) * Math.random() + 300);
        Point p3 = new Point(temp, startY / 4);
        myView.setcPoint(p3);
        // 开始画
        myView.startBeizerAnimation();
    }

    /**
     * 请求判断客户是 男人还是 女人
     */
    private void requestRop() {
        XLog.d(autoItem.toString());
        CustomerApi.rap(autoItem.id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // The callback result is cast to String, so the API must deliver the raw JSON
                    // text.
                    JSONObject jsonObject = new JSONObject((String) obj);
                    // optInt returns 0 when customerType is missing or not numeric, so such
                    // replies show image 4, and types other than 0 and 1 add no pop-up.
                    int cType = jsonObject.optInt("customerType");

                    if (cType == 0) {
                        showView(4);
                    } else if (cType == 1) {
                        showView(5);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Failures are ignored; the random pop-up from the click has already shown.
            @Override
            public void onFail(int ret, String msg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer started in initData, so its callbacks no longer reach this activity.
        if (timerView != null)
            timerView.stopTiming();
        if (builder != null) {
            builder.setLength(0);
            builder = null;
        }
    }
}
