// Stand-in for the Android-PullToRefresh library's PullToRefreshScrollView (served only as an
// apklib): a PullToRefreshBase around a ScrollView; child views given in the layout go into the
// ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView sv = new ScrollView(context, attrs);
        sv.setId(View.NO_ID);
        return sv;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ScrollView sv = getRefreshableView();
        if (sv == null || child == sv) super.addView(child, index, params);
        else sv.addView(child, index, params);
    }
}
