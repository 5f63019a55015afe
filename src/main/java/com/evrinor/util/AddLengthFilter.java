package com.evrinor.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入长度限制：input past maxLength characters is cut off and the message is toasted.
 */
public class AddLengthFilter {

	public static void lengthFilter(final Context context, EditText editText, final int maxLength,
			final String errMsg) {
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				CharSequence result = super.filter(source, start, end, dest, dstart, dend);
				// null means the input is kept whole; anything else was cut to fit.
				if (result != null) {
					ToastHelper.showToast(context, errMsg);
				}
				return result;
			}
		};
		editText.setFilters(filters);
	}
}
