/*
 * Declares a callback receiving a wheel and its old and new values.
 */
package com.evrinor.view.citywhellwidget;

import com.lordemex.ui.view.citywheel.view.WheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
