/*
 * Shows a user avatar either as a downloaded image or as a one-character badge on a colored
 * background, using two child views inflated from the view_user_icon layout. Every constructor
 * runs initView, so the child views exist before showIcon is called. showIcon sizes both children,
 * then loads the image with xUtils when a URL is given. It falls back to the name's first
 * character when the load fails or there is no URL, and to "#" when there is no name either. The
 * badge color comes from the name's first pinyin letter, found in INDEX_LETTERS by getIndex.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.utils.pinying.AssortPinyinList;

import org.xutils.common.Callback;
import org.xutils.http.BaseParams;
import org.xutils.x;

/**
 * Description: 用户头像控件
 */

public class UserIconView extends RelativeLayout {

    private ImageView iconIv;
    private TextView iconTv;
    private final String TAG="[UserIconView]";
    private RelativeLayout.LayoutParams layoutParams;

    //用于头像底色叫色
    private int[] color={0xff478de5,0xfff8a700,0xfffc7c00,0xff3dc5e3};
    /**
     * Turns the name into its leading letter, which getIndex then looks up in INDEX_LETTERS to
     * choose the badge color.
     */
    private AssortPinyinList assort=new AssortPinyinList();
    /**
     * A letter's position here (A=0 … Z=25, #=26) is the number that picks the badge color.
     */
    private static  String[] INDEX_LETTERS = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    public UserIconView(Context context) {
        super(context);
        initView(context);
    }
    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * Inflates with this view as the parent, so the lookups that follow find the children inside
     * this view.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_user_icon,this);
        iconIv=(ImageView)findViewById(R.id.view_user_icon_iv);
        iconTv=(TextView)findViewById(R.id.view_user_icon_tv);
    }

    /**
     * 用于显示用户头像
     */
    public void showIcon(int imgType, String iconUrl, final String iconName){
        // Any other imgType leaves the field as it was after the previous call, so both children
        // keep their earlier size.
        switch (imgType){
            case 1:
                layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dip2px(60), SizeUtils.dip2px(60));
                break;
            case 2:
                layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dip2px(50), SizeUtils.dip2px(50));
                break;
            case 3:
                layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dip2px(40), SizeUtils.dip2px(40));
                break;
            case 65:
                layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dip2px(60), SizeUtils.dip2px(60));
                break;
        }
        // The image and the badge get the same size, so switching between them does not change the
        // avatar's footprint.
        iconIv.setLayoutParams(layoutParams);
        iconTv.setLayoutParams(layoutParams);

        if (BaseActivity.isNotNull(iconUrl)) {
            iconIv.setVisibility(View.VISIBLE);
            iconTv.setVisibility(View.GONE);
            // The options depend on imgType, and only onError acts on the result; success needs no
            // work because bind fills iconIv itself.
            x.image().bind(iconIv, iconUrl, ImageUtils.getImageOptions(imgType), new org.xutils.common.Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {

                }

                @Override
                public void onRequestSuccess(BaseParams br, Drawable result) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a failed load, shows the badge in place of the image, but only when a
                    // name is available; otherwise the view stays as it was set above.
                    if (BaseActivity.isNotNull(iconName)) {
                        iconIv.setVisibility(View.GONE);
                        iconTv.setVisibility(View.VISIBLE);
                        iconTv.setText(iconName.substring(0, 1));
                        iconTv.setBackgroundResource(R.drawable.bg_shape_customer);
                        // mutate gives this view its own drawable copy, so recoloring it does not
                        // change other views that use the same shape resource.
                        GradientDrawable myGrad = (GradientDrawable) iconTv.getBackground().mutate();
                        XLog.d(TAG,"assort.getFirstChar(iconName):"+assort.getFirstChar(iconName));
                        XLog.d(TAG,"index:"+(getIndex(assort.getFirstChar(iconName))%(color.length-1)));
                        XLog.d(TAG,"color:"+color[getIndex(assort.getFirstChar(iconName))%(color.length-1)]);
                        // The index is the letter position modulo (color.length - 1), i.e. modulo
                        // 3. For example, "E" is 4, 4 % 3 = 1, which gives 0xfff8a700.
                        myGrad.setColor(color[getIndex(assort.getFirstChar(iconName))%(color.length-1)]);
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }else if(BaseActivity.isNotNull(iconName)){
            iconIv.setVisibility(View.GONE);
            iconTv.setVisibility(View.VISIBLE);
            iconTv.setText(iconName.substring(0, 1));
            iconTv.setBackgroundResource(R.drawable.bg_shape_customer);
            // Same color choice as in onError: "C" is 2, 2 % 3 = 2, which gives 0xfffc7c00.
            GradientDrawable myGrad = (GradientDrawable) iconTv.getBackground().mutate();
            myGrad.setColor(color[getIndex(assort.getFirstChar(iconName))%(color.length-1)]);
        }else {
            // With no URL and no name, shows "#" and does not set a color, so the shape keeps the
            // color from its resource.
            iconIv.setVisibility(View.GONE);
            iconTv.setVisibility(View.VISIBLE);
            iconTv.setText("#");
            iconTv.setBackgroundResource(R.drawable.bg_shape_customer);
        }
    }
    /**
     * Linear search over the 27 entries. Any string that is not found, including null, gives 0,
     * the same as "A".
     */
    private int getIndex(String letter){
        int index=0;
        for (int i = 0; i < INDEX_LETTERS.length; i++) {
            if (INDEX_LETTERS[i].equals(letter)) {
                index=i;
                break;
            }
        }
        return index;
    }
}
