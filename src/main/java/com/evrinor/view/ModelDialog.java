/*
 * Dialog that swallows the search key, lets callers place and size its window, and refuses to show
 * while its owner activity is finishing. In that case it only logs an error.
 */
package com.evrinor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evrinor.util.WLog;

public class ModelDialog extends Dialog {

	private static final String TAG = "ModelDialog";

	public ModelDialog(Context context) {
		super(context);
	}

	protected ModelDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ModelDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Returning true consumes the search key, so the default search handling never runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Width or height of zero or less falls back to WRAP_CONTENT. For example, (0, 0, 0, 300)
	 * gives wrap-content width and 300 px height. x and y are offsets read against the window's
	 * gravity.
	 */
	public void setShowRegion(int x, int y, int width, int height) {
		WindowManager.LayoutParams attributes = this.getWindow()
				.getAttributes();
		attributes.x = x;
		attributes.y = y;
		attributes.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
		attributes.height = height > 0 ? height	: ViewGroup.LayoutParams.WRAP_CONTENT;

		this.getWindow().setAttributes(attributes);

	}

	/**
	 * 检查Activity是否运行中
	 * 
	 * @return true 如果无Activity 或者 Activity正在运行中
	 */
	public boolean checkActivityRunning() {
		Activity activity = getOwnerActivity();
		// Also true when no owner activity was set.
		return !(activity != null && activity.isFinishing());
	}

	/**
	 * 仅在所属Activity仍在运行时显示
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		if (checkActivityRunning()) {
			super.show();
		} else {
			// Logs the owner, which may be null, and leaves the dialog hidden.
			WLog.e(TAG, "is your activity running? " + getOwnerActivity());
		}
	}

}
