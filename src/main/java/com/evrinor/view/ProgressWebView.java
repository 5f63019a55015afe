/*
 * WebView with a 5-pixel horizontal progress bar at its top-left, driven by its own
 * WebChromeClient. The bar hides at 100. Replacing the chrome client with setWebChromeClient ends
 * these updates.
 */
package com.evrinor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.lordemex.ui.R;

public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		progressBar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
		// WebView extends AbsoluteLayout, so these params set full width, 5 px height and position
		// (0, 0).
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 5, 0, 0));
		Drawable drawable = this.getResources().getDrawable(R.drawable.progressbar);
		progressBar.setProgressDrawable(drawable);
		addView(progressBar);

		setWebChromeClient(new MyWebChromeClient());

	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs 0–100 and maps onto the bar's default max of 100.
			progressBar.setProgress(newProgress);
			// Hidden at 100 and shown again while a later page load is in progress.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				progressBar.setVisibility(VISIBLE);
			}

			super.onProgressChanged(view, newProgress);
		}

	}
}
