/*
 * Reusable title bar view that inflates its own layout into itself, looks up each child once in
 * the constructor, and hands them out through getters so callers can set text, images and
 * listeners. Only the left back arrow gets a ready-made click behaviour. The right side shows text
 * but leaves click handling to the caller. The background defaults to white unless XML gave one.
 */
package com.lordemex.ui.activity.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;

/**
 * 公共标题栏（布局中 id 为 title）：左边返回箭头/文字，中间标题，右边文字/图片和红点。
 * 左右各项默认无内容，调用方设置图片、文字后即显示。
 */
public class BaseTitle extends RelativeLayout {

    private LinearLayout leftLayout;
    private ImageView leftImage;
    private TextView leftText;
    private TextView leftText02;
    private TextView titleText;
    private RelativeLayout rightLayout;
    private ImageView rightImage;
    private TextView rightText;
    private ImageView rightRedImg;

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated children part of this RelativeLayout, which is why
        // the findViewById calls below can search this view directly.
        LayoutInflater.from(context).inflate(R.layout.base_title, this, true);
        // Checked after inflation so a background already set from XML attributes by
        // super(context, attrs) is kept, and only a title without one turns white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        leftLayout = (LinearLayout) findViewById(R.id.base_title_left_layout);
        leftImage = (ImageView) findViewById(R.id.base_title_left_img);
        leftText = (TextView) findViewById(R.id.base_title_left_tv);
        leftText02 = (TextView) findViewById(R.id.base_title_left_tv_02);
        titleText = (TextView) findViewById(R.id.base_title_tv);
        rightLayout = (RelativeLayout) findViewById(R.id.base_title_right_layout);
        rightImage = (ImageView) findViewById(R.id.base_title_right_img);
        rightText = (TextView) findViewById(R.id.base_title_right_tv);
        rightRedImg = (ImageView) findViewById(R.id.base_title_right_red);
    }

    public void setTitleContent(String title) {
        titleText.setText(title);
    }

    /**
     * 左边显示返回箭头，点击关闭所在的 Activity
     */
    public void registerLeftBack() {
        registerLeftBack(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the view's context is an Activity itself; with a wrapped
                // context the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void registerLeftBack(OnClickListener listener) {
        leftImage.setImageResource(R.mipmap.ic_title_back);
        leftImage.setVisibility(VISIBLE);
        // The listener goes on the whole left layout, not the arrow image, so the tappable area is
        // the entire left block.
        leftLayout.setOnClickListener(listener);
    }

    /**
     * 右边显示文字（点击事件由调用方设在 getRightText() 或 getRightLayout() 上）
     */
    public void registerRight(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * 背景，colorRes 为颜色资源
     */
    public void setTitleBgResource(int colorRes) {
        // Replaces the whole background, including the white default chosen in the constructor.
        setBackgroundResource(colorRes);
    }

    public void setTitleBgTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getLeftText02() {
        return leftText02;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public RelativeLayout getRightLayout() {
        return rightLayout;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightRedImg() {
        return rightRedImg;
    }
}
