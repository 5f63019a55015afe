/*
 * Splash screen that sets up the app singleton, shows a layout, then routes after a 1.5 s delay.
 * On the first launch it opens the user guide and clears the first-launch flag. Otherwise a
 * background thread loads chat groups and conversations when logged in, pads the wait to 2 s, and
 * opens the main screen. Pending delay messages are dropped when the activity is destroyed.
 */
package com.lordemex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatui.WqxHXSDKHelper;
import com.easemob.chatui.widget.photoview.UserGuideActivity;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.util.SharedPreferencesManager;

public class AppStartActivity extends Activity {
	/**
	 * Minimum wait in milliseconds on the background thread; when the user is logged in, time
	 * spent loading chat data is subtracted from it.
	 */
	private static final int sleepTime = 2000;
	private Handler mDelay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gotoActivity();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the shared context and preference store exist before
		// gotoActivity reads the first_login flag.
		WQXApplication.init(this);
		super.onCreate(savedInstanceState);
		// 他要在setContext 之前执行
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The message arrives in mDelay, which calls gotoActivity on the main thread 1500 ms
		// later.
		mDelay.sendEmptyMessageDelayed(0,1500);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The splash layout is set here rather than in onCreate, which keeps requestWindowFeature
		// ahead of setContentView as the framework requires.
		showSplashView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	private void gotoActivity(){
		//判断是否首次登录
		if(SharedPreferencesManager.getInstance().getBoolean("first_login")){
			WQXUtil.gotoActivityWithParams(AppStartActivity.this, UserGuideActivity.class, "0");
			SharedPreferencesManager.getInstance().setBoolean("first_login",false);
			finish();
		}else {
			new Thread(new Runnable() {
				public void run() {
					if(WqxHXSDKHelper.getInstance().isLogined()){
						long start = System.currentTimeMillis();
						// 加载群组和会话
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();

						long costTime = System.currentTimeMillis() - start;
						//等待sleeptime时长
						if (sleepTime - costTime > 0) {
							try {
								Thread.sleep(sleepTime - costTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// A finishing activity skips the launch but is still finished below.
						if (!isFinishing()) {
							startActivity(new Intent(AppStartActivity.this, MainSlideFragmentActivity.class));
						}
						finish();
					}else {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
						if (!isFinishing()) {
							startActivity(new Intent(AppStartActivity.this, MainSlideFragmentActivity.class));
						}
						finish();
					}
				}
			}).start();
		}
	}

	protected void showSplashView() {
		this.setContentView(R.layout.app_start_activity1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending delayed message so gotoActivity cannot run after the activity is
		// gone.
		mDelay.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
