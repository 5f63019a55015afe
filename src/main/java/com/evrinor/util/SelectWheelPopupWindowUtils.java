/*
 * Shows a bottom popup holding a wheel of strings and passes the chosen string to a callback when
 * the user confirms. The window and its view are built on the first call and reused. Each call
 * rebinds the wheel items and both buttons, so only the latest items and callback are in effect.
 */
package com.evrinor.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evrinor.business.BaseDialogCallBack;
import com.evrinor.view.wheelwidget.ArrayWheelAdapter;
import com.evrinor.view.wheelwidget.OnWheelChangedListener;
import com.evrinor.view.wheelwidget.WheelView;
import com.lordemex.ui.R;

/**
 * 轮盘选择PopupWindow
 * 
 */
public class SelectWheelPopupWindowUtils {
    /**
     * Per instance, so each instance has its own window and view. They are inflated once with
     * the first caller's context and reused after that.
     */
    private PopupWindow popupWindow;
    private View view;

    public void showSelectWheelPopupWindow(Context context, View parent, String[] items, BaseDialogCallBack callBack) {
        if (popupWindow == null) {
            view = View.inflate(context, R.layout.radius_popupwindow, null);
            popupWindow = new PopupWindow(view,
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
        // The content is rebound before showing, so a reused window never shows the items from an
        // earlier call.
        setWheelContent(context, items, view, callBack);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);// 点击空白区域消失popupWindow
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
    }

    /**
     * 设置轮盘内容和监听
     */
    private void setWheelContent(Context context, final String[] items, View view, final BaseDialogCallBack callBack) {
	final WheelView wheel_view = (WheelView) view.findViewById(R.id.wheel_view);
	Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
	Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
	bt_cancel.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
		    popupWindow.dismiss();
		}
	    }
	});
	bt_confirm.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The wheel's current index picks the string: index 2 of {"5km","10km","20km"} passes
		// "20km". The callback runs before the window closes.
		callBack.onRadiusConfirm(items[wheel_view.getCurrentItem()]);
		if (popupWindow != null && popupWindow.isShowing()) {
		    popupWindow.dismiss();
		}
	    }
	});
	// Five rows show at once, and the wheel stops at both ends instead of wrapping around.
	wheel_view.setVisibleItems(5);
	wheel_view.setCyclic(false);
	wheel_view.setAdapter(new ArrayWheelAdapter<String>(items));
	wheel_view.addChangingListener(new OnWheelChangedListener() {
	    @Override
	    public void onChanged(WheelView wheel, int oldValue, int newValue) {

	    }
	});
	// Reapplies the index the wheel already held, so on a reused window the previous selection
	// stays in place.
	wheel_view.setCurrentItem(wheel_view.getCurrentItem());
    }
}
