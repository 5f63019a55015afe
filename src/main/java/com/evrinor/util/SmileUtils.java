/*
 * A static table, built once when the class loads, pairs each code in CODES with a drawable name
 * by position; getSmiledText then walks that table over one text and lays an image span on each
 * match.
 */
package com.evrinor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字转图片：each emoticon code in a chat text is drawn with its drawable ee_1 … ee_16.
 */
public class SmileUtils {

	private static final String[] CODES = { "[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]",
			"[:@]", "[:s]", "[:$]", "[:(]", "[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]" };

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	private static final Map<Pattern, String> emoticons = new LinkedHashMap<Pattern, String>();

	static {
		for (int i = 0; i < CODES.length; i++) {
			// Pattern.quote makes the brackets and symbols match literally, and the name is
			// one-based, so CODES[1] "[:D]" maps to ee_2; the linked map keeps that order.
			emoticons.put(Pattern.compile(Pattern.quote(CODES[i])), "ee_" + (i + 1));
		}
	}

	/**
	 * Text without codes, or codes whose drawable the app does not have, comes back unchanged.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text);
		for (Map.Entry<Pattern, String> entry : emoticons.entrySet()) {
			int resId = context.getResources().getIdentifier(entry.getValue(), "drawable",
					context.getPackageName());
			// getIdentifier gives 0 when the drawable is absent, so that code stays plain text.
			if (resId == 0) {
				continue;
			}
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				// Each match gets its own drawable, with bounds at its natural size.
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
