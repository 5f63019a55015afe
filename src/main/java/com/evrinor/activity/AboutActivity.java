/*
 * Shows the About screen: the title bar reads 关于我们 and a text view shows the app name, then " V",
 * then the installed version name. Page starts and ends are reported to the analytics agent under
 * TAG.
 */
package com.evrinor.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutActivity extends BaseFragmentActivity {
	private static final String TAG = "AboutActivity.this";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		((TitleBar) findViewById(R.id.titleBar)).getCenterTextView().setText("关于我们");
		String version;
		try {
			// If the package lookup fails the version stays empty, so the text ends in a bare "
			// V".
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		((TextView) findViewById(R.id.textview_version)).setText(getString(R.string.app_name) + " V" + version);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
