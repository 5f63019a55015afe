package com.evrinor.view.wheelwidget;

import android.content.Context;
import android.util.AttributeSet;

import com.lordemex.ui.view.citywheel.adapter.AbstractWheelTextAdapter;

/**
 * 旧版滚轮（setAdapter(WheelAdapter) 接口）。The wheel itself is the main version's
 * {@link com.lordemex.ui.view.citywheel.view.WheelView}; this class only takes the old string
 * adapter and the old listener type.
 */
public class WheelView extends com.lordemex.ui.view.citywheel.view.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the strings of an old-style adapter.
     */
    public void setAdapter(final WheelAdapter adapter) {
        setViewAdapter(new AbstractWheelTextAdapter(getContext()) {
            @Override
            protected CharSequence getItemText(int index) {
                return adapter.getItem(index);
            }

            @Override
            public int getItemsCount() {
                return adapter.getItemsCount();
            }
        });
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        super.addChangingListener(new com.lordemex.ui.view.citywheel.callback.OnWheelChangedListener() {
            @Override
            public void onChanged(com.lordemex.ui.view.citywheel.view.WheelView wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }
}
