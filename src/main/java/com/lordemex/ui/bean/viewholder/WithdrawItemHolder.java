/*
 * Wraps a withdrawal option row and lazily resolves its left icon, title, subtitle and right icon,
 * caching each after the first findViewById.
 */
package com.lordemex.ui.bean.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.ui.R;

public class WithdrawItemHolder {

    private View baseView;

    /**
     * Though named with a Tv suffix, this field and rightIconTv hold ImageViews, returned by
     * getIconIv and getRightIconIv.
     */
    private ImageView iconTv;
    private TextView titleTv;
    private TextView subtitleTv;
    private ImageView rightIconTv;

    /**
     * Stores the root only; each getter searches it on its first call.
     */
    public WithdrawItemHolder(View baseView) {
        this.baseView = baseView;
    }

    public ImageView getIconIv() {
        if (iconTv == null) {
            iconTv = (ImageView) baseView.findViewById(R.id.view_withdraw_item_icon);
        }
        return iconTv;
    }

    public TextView getTitleTv() {
        if (titleTv == null) {
            titleTv = (TextView) baseView.findViewById(R.id.view_withdraw_item_title);
        }
        return titleTv;
    }

    public TextView getSubtitleTv() {
        if (subtitleTv == null) {
            subtitleTv = (TextView) baseView.findViewById(R.id.view_withdraw_item_subtitle);
        }
        return subtitleTv;
    }

    public ImageView getRightIconIv() {
        if (rightIconTv == null) {
            rightIconTv = (ImageView) baseView.findViewById(R.id.view_withdraw_item_right_icon);
        }
        return rightIconTv;
    }
}
