package com.evrinor.view.citywhellwidget;

import com.lordemex.ui.view.citywheel.view.WheelView;

/**
 * wheel clicked listener interface
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view whose state has changed
	 * @param itemIndex the index of item which was clicked
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
