package com.evrinor.view.citywhellwidget;

/**
 * Called with the wheel's previous and new current item index.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
