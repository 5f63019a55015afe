/*
 * Shows one web page whose url and title come from intent extras, with JavaScript turned on. The
 * back key and the goback handler step through the WebView's history and finish only when none is
 * left. The close view is visible only while there is history to step back over.
 */
package com.evrinor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lordemex.ui.R;

public class BaseWebViewActivity extends BaseFragmentActivity {
	private static final String TAG =  "BaseWebViewActivity.this";
	private String mUrl;
	private WebView mWebView;
	private TextView mCloseTextView;
	private String mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview_activity);
		// Without extras, mUrl stays null and the title keeps its layout text.
		if (getIntent() != null && getIntent().getExtras() != null) {
			mUrl = getIntent().getExtras().getString("url");
		}
		if (getIntent() != null && getIntent().getExtras() != null) {
			mTitle = getIntent().getExtras().getString("title");
			 TextView title = (TextView) findViewById(R.id.title);
			 title.setText(mTitle);
		}		
		initView();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mCloseTextView = (TextView) findViewById(R.id.close);
		
        initWebView();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Checked after every finished load, so the close view tracks history as the user
				// navigates.
				if (mWebView.canGoBack()){
					mCloseTextView.setVisibility(View.VISIBLE);
				}else {
					mCloseTextView.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
		});
		mWebView.loadUrl(mUrl);
	}

	

	 @Override
	 protected void onResume() {
		 super.onResume();
		 // Page tracking under TAG, on top of the base class's session calls.
		 MobclickAgent.onPageStart( TAG ); 
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 MobclickAgent.onPageEnd( TAG );
	 }
	 
	 public void onReload(View v){
		 mWebView.reload();
	 }
	 
	 public void goback(View v) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
	 
	 public void finish(View v) {
		 finish();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed only while history exists; otherwise it falls to the base key
			// handling, which leads to onBackPressed and its reverse slide.
			if (KeyEvent.KEYCODE_BACK == keyCode && mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
