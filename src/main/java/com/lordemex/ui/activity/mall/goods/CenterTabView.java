/*
 * A full-screen dialog opens over an activity with today's date, a search button, four action
 * items and a close button, and animates them in and out. Obtain it with getInstance, call init to
 * size the window, then show, which builds the content and starts the entry animations. The fields
 * layout, itemViewList and closeImg are filled during show and are read later by the click, close
 * and dismiss code. Each action item carries its icon resource id as a tag, and onClick uses that
 * tag to pick the login check and the activity to start. Dismissing takes two steps: the first
 * dismiss plays the close animation, and its end calls dismiss again to really close the dialog.
 */
package com.lordemex.ui.activity.mall.goods;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.friend.newfriend.AddFriendAct;
import com.lordemex.ui.activity.friend.newfriend.QrCodeScanAct;
import com.lordemex.ui.activity.mall.MallListAct;
import com.lordemex.ui.activity.mall.publish.GoodsPublishAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.WDate;
import com.lordemex.ui.utils.KickBackAnimator;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 中间Tab的动画
 *
 */
public class CenterTabView extends Dialog implements View.OnClickListener{
    private String TAG = "[CenterTabView]";

    /**
     * Number of items per row; calculateDistance divides the screen width into this many equal
     * columns.
     */
    private int lineItemSize = 3;

    private int statusBarHeight;

    private int mHeight;
    private int mWidth;
    private RelativeLayout layout;
    private List<View> itemViewList;
    /**
     * Runs the staggered item animations on the looper of the thread that built the dialog.
     */
    private Handler handler = new Handler();
    private ImageView closeImg;
    private Activity activity;

    /**
     * Holds at most one dialog, bound to one activity.
     */
    private static CenterTabView instance;
    private OnTabListener onTabListener;

    /**
     * Intrinsic width of the current item's circle background. getItem writes it just before
     * calculateDistance reads it for that same item.
     */
    private int imgWidth;

    private CenterTabView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private CenterTabView(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    /**
     * Later calls with the same Activity return the same dialog until it is closed; a different
     * Activity gets a new dialog bound to it.
     */
    public synchronized static CenterTabView getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new CenterTabView(activity, R.style.DialogFullScreenTranslucent);
        }
        return instance;
    }

    /**
     * Stretches the dialog window to the full screen with no decor padding, and makes a tap
     * outside the content cancel it. It returns the instance held for this activity, which lets
     * the caller chain a call to show.
     */
    public CenterTabView init() {
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        return getInstance(activity);
    }

    /**
     * Each call rebuilds the content view, so the item views are recreated on every show. A tap on
     * the background layout goes through the overridden dismiss, which first plays the close
     * animation.
     */
    public void show(View v) {
        setContentView(R.layout.view_center_tab_more);
        layout = (RelativeLayout) findViewById(R.id.act_center_tab_more_layout);
        initCalendar();
        showAnimation();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The search button closes the dialog and opens the mall list with a custom enter and exit
        // transition.
        findViewById(R.id.view_center_tab_more_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CenterTabView.this.dismiss();
                activity.startActivity(new Intent(activity, MallListAct.class));
                activity.overridePendingTransition(R.anim.dialog_bottom_enter, R.anim.aliwx_alpha_fade_out);
            }
        });
        show();
    }

    /**
     * 初始化交易的日历信息
     */
    private void initCalendar() {
        WDate wDate = TimeUtils.getToday();
        ((TextView) findViewById(R.id.view_center_tab_more_day_tv)).setText(wDate.day + "");
        ((TextView) findViewById(R.id.view_center_tab_more_year_tv)).setText("星期" + wDate.week + "\n" + wDate.month + "/" + wDate.year);
        ((TextView) findViewById(R.id.view_center_tab_more_lunar_tv)).setText(wDate.lunarYear + " " + wDate.lunarMonth + wDate.lunarDay);
    }


    /**
     * Builds one action column: a padded icon over its circle background, with a label below. Its
     * horizontal position comes from index through calculateDistance. When isBottom is true, the
     * column is placed 200 px below half the screen height; otherwise it is centred vertically.
     * The icon resource id becomes the tag that onClick switches on.
     */
    private LinearLayout getItem(int background, int drawable, String text, int index, boolean isBottom) {
        ImageView img = new ImageView(activity);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = 50;
        img.setPadding(padding, padding, padding, padding);
        img.setBackgroundResource(background);
        img.setImageResource(drawable);
        img.setLayoutParams(imgParams);

        // This assignment must come before the calculateDistance call below, because that call
        // subtracts imgWidth.
        imgWidth = img.getBackground().getIntrinsicWidth();

        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(tvParams);

        textView.setTextSize(12);
        tvParams.topMargin = SizeUtils.dip2px(5);
        textView.setTextColor(Color.parseColor("#4b494a"));
        textView.setText(text);


        LinearLayout linearLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.leftMargin = calculateDistance(index, padding);
        if (isBottom) llParams.topMargin = App.getsInstance().getScreenHeight() / 2 + 200;
        else llParams.addRule(RelativeLayout.CENTER_VERTICAL);
        linearLayout.setLayoutParams(llParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(img);
        linearLayout.addView(textView);
        linearLayout.setTag(drawable);
        linearLayout.setOnClickListener(this);
        return linearLayout;
    }

    /**
     * Finds the column centre and shifts it left by the icon width and padding. Example on a 1080
     * px wide screen with padding 50: the column width is 360, so index 1 gives 180*1, index 2
     * gives 180*3 = 540 and index 3 gives 180*5 = 900, each minus imgWidth and 50.
     */
    private int calculateDistance(int index, int padding) {
        int width = App.getsInstance().getScreenWidth() / lineItemSize;
        // Indexes above lineItemSize wrap to the next row, so index 4 becomes column 1.
        int column = index - lineItemSize > 0 ? index - lineItemSize : index;
        return width / 2 * (column * 2 - 1) - imgWidth - padding;
    }

    /**
     * 显示底部上移的动画
     */
    private void showAnimation() {
        if (onTabListener != null) onTabListener.onShow();
        // closeImg is looked up here, and the rotation on the next line and the later dismiss
        // calls depend on it.
        showCloseButton();
        ObjectAnimator.ofFloat(closeImg, "rotation", -45, 0).setDuration(300).start();
        bgAnimation(true);

        LinearLayout item1 = getItem(R.drawable.icon_circle_yellow, R.mipmap.ic_publish_buy, "买客户", 1, false);
        LinearLayout item2 = getItem(R.drawable.icon_circle_red, R.mipmap.ic_publish_sell, "卖产品", 2, false);
        LinearLayout item3 = getItem(R.drawable.icon_circle_green, R.mipmap.ic_publish_add, "加好友", 3, false);
        LinearLayout item4 = getItem(R.drawable.icon_circle_blue, R.mipmap.ic_publish_scan, "扫一扫", 4, true);
        itemViewList = new ArrayList<>();
        itemViewList.add(item1);
        itemViewList.add(item2);
        itemViewList.add(item3);
        itemViewList.add(item4);
        // Each item is added to the layout 50 ms after the one before it (at 0, 50, 100 and 150
        // ms). It then slides up from 600 px below its place over 300 ms with a kickback
        // evaluator.
        for (int i = 0; i < itemViewList.size(); i++) {
            final int itemIndex = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If adding the view throws IllegalStateException, the layout is cleared and
                    // dismiss is called. The slide animation still runs on the detached view.
                    try {
                        layout.addView(itemViewList.get(itemIndex));
                    } catch (IllegalStateException e) {
                        layout.removeAllViews();
                        dismiss();
                    }

                    ValueAnimator translationAnim = ObjectAnimator.ofFloat(itemViewList.get(itemIndex), "translationY", 600.0f, 0.0f);
                    translationAnim.setDuration(300);
                    KickBackAnimator kickBackAnimator = new KickBackAnimator();
                    kickBackAnimator.setDuration(150f);
                    translationAnim.setEvaluator(kickBackAnimator);
                    translationAnim.start();
                }
            }, i * 50);
        }
    }

    /**
     * 底部回到原点的动画
     */
    public void closeAnimation() {
        if (onTabListener != null) onTabListener.onClose();
        ObjectAnimator.ofFloat(closeImg, "rotation", 0, -45).setDuration(200).start();
        bgAnimation(false);
        // Items start in reverse order: item 3 at 50 ms, then 150 ms... more precisely item 3 at
        // 50 ms, item 2 at 100 ms, item 1 at 150 ms and item 0 at 200 ms. Each slides 600 px down
        // over 200 ms.
        for (int i = 0; i < itemViewList.size(); i++) {
            final int itemIndex = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator valueAnimator = ObjectAnimator.ofFloat(itemViewList.get(itemIndex), "translationY", 0, 600);
                    valueAnimator.setDuration(200);
                    KickBackAnimator kickBackAnimator = new KickBackAnimator();
                    kickBackAnimator.setDuration(100f);
                    valueAnimator.setEvaluator(kickBackAnimator);
                    valueAnimator.start();
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            itemViewList.get(itemIndex).setVisibility(View.INVISIBLE);
                            // Item 0 starts last, so its end marks the finish of the whole close
                            // sequence. Hiding closeImg first makes the following dismiss take the
                            // real close branch instead of animating again.
                            if (itemIndex == 0) {
                                closeImg.setVisibility(View.INVISIBLE);
                                dismiss();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }, (itemViewList.size() - i) * 50);
        }
    }

    /**
     * 背景淡入淡出
     *
     * @param isAnim true则淡入,false则淡出
     */
    private void bgAnimation(boolean isAnim) {
        if (isAnim) ObjectAnimator.ofFloat(layout, "alpha", 0, 1).setDuration(300).start();
        else ObjectAnimator.ofFloat(layout, "alpha", 1, 0).setDuration(200).start();
    }

    /**
     * 显示关闭按钮
     */
    private void showCloseButton() {
        closeImg = (ImageView) layout.findViewById(R.id.view_center_tab_more_close_iv);
        closeImg.setTag(R.mipmap.ic_tab_publish_close);
        closeImg.setOnClickListener(this);
    }

    /**
     * 点击按钮的动画
     *
     * @param view     view
     * @param intent   新页面
     */
    private void btnClickAnimation(View view, final Intent intent) {
        // Enlarges the tapped item to 1.5x and fades it to 0.25 alpha over 150 ms while the
        // background fades out. When that ends, the target activity starts with request code 1.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "scaleX", 1, 1.5f),
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "scaleY", 1, 1.5f),
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "alpha", 1, 0.25f)
        );
        set.setDuration(150).start();
        bgAnimation(false);
        set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                activity.startActivityForResult(intent, 1);
                // Dismissing 300 ms later still finds closeImg shown, so the close animation plays
                // before the dialog actually closes.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });
    }

    @Override
    public void dismiss() {
        // While the close button is visible, dismiss only starts closeAnimation, which calls
        // dismiss again once the button is hidden.
        if (closeImg.isShown()) closeAnimation();
        else {
            super.dismiss();
            // A closed dialog is let go, so the static field keeps no activity alive.
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the icon resource id set in getItem, or the close icon id set in
        // showCloseButton.
        switch ((int) v.getTag()) {
            case R.mipmap.ic_publish_buy:
                // A user who is not logged in is sent to login, and the dialog stays open without
                // any animation.
                if (!App.getsInstance().isLogin()) {//未登录
                    App.getsInstance().goLogin();
                    break;
                }
                // The buy item opens the publish screen with goods_type 2; the sell item below
                // uses 1.
                btnClickAnimation(itemViewList.get(0), new Intent(activity, GoodsPublishAct.class)
                                .putExtra("goods_type", 2)
                );
                break;
            case R.mipmap.ic_publish_sell:
                if (!App.getsInstance().isLogin()) {//未登录
                    App.getsInstance().goLogin();
                    break;
                }
                btnClickAnimation(itemViewList.get(1), new Intent(activity, GoodsPublishAct.class)
                                .putExtra("goods_type", 1)
                );
                break;
            case R.mipmap.ic_publish_add:
                if (!App.getsInstance().isLogin()) {//未登录
                    App.getsInstance().goLogin();
                    break;
                }
                btnClickAnimation(itemViewList.get(2), new Intent(activity, AddFriendAct.class));
                break;
            // Scanning is the only item that does not require login.
            case R.mipmap.ic_publish_scan:
                btnClickAnimation(itemViewList.get(3), new Intent(activity, QrCodeScanAct.class));
                break;
            case R.mipmap.ic_tab_publish_close:
                dismiss();
                break;
        }
    }

    /**
     * Notified when the entry animation starts and when the close animation starts.
     */
    public interface OnTabListener {
        void onShow();

        void onClose();
    }

    public void setOnTabListener(OnTabListener onTabListener) {
        this.onTabListener = onTabListener;
    }
}
