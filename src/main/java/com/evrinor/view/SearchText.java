package com.evrinor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 搜索栏：the box (et_searchtext_search) and its search and clear buttons are its children in the
 * layout; the market shows and hides it as one piece.
 */
public class SearchText extends LinearLayout {

	public SearchText(Context context) {
		super(context);
	}

	public SearchText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
