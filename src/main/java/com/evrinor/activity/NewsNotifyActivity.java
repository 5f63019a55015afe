/*
 * Lets the user toggle three message settings (notifications, sound and vibration), each kept as a
 * boolean in SharedPreferencesManager and pushed to the chat SDK. Every click flips the stored
 * flag, reads it back, and applies the new value both to the EMChatOptions object fetched in
 * initView and to the HXSDKHelper model. Only the notification flag is shown on screen, as the
 * state text.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.util.SharedPreferencesManager;
import com.lordemex.ui.R;

/**
 * 消息免打扰
 * 
 */
public class NewsNotifyActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Page name for the analytics start and end calls in onResume and onPause.
	 */
	private static final String TAG = "MessageNoticeActivity.this";
	private TextView textview_state;
	private ImageButton imgBtnNotice;
	private ImageButton imgBtnShake;
	private ImageButton imgBtnVoice;
	/**
	 * Fetched once in initView, then changed in place and written back with setChatOptions on
	 * every toggle.
	 */
	private EMChatOptions chatOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_notice_activity);

		initView();
		initState();
	}

	private void initState() {
		// The label reflects only is_message_notice: "已开启" when it is true, "已关闭" otherwise.
		if (SharedPreferencesManager.getInstance().getBoolean(
				"is_message_notice")) {
			textview_state.setText("已开启");
		} else {
			textview_state.setText("已关闭");
		}

		SharedPreferencesManager.getInstance().getBoolean("is_message_voice");
		SharedPreferencesManager.getInstance().getBoolean("is_message_shake");
	}

	private void initView() {
		// 初始化item页面
		imgBtnNotice = (ImageButton) findViewById(R.id.imgBtnNotice);
		imgBtnNotice.setOnClickListener(this);
		imgBtnVoice = (ImageButton) findViewById(R.id.imgBtnVoice);
		imgBtnVoice.setOnClickListener(this);
		imgBtnShake = (ImageButton) findViewById(R.id.imgBtnShake);
		imgBtnShake.setOnClickListener(this);

		textview_state = (TextView) findViewById(R.id.textview_state);

		chatOptions = EMChatManager.getInstance().getChatOptions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnNotice:
			// The flag is flipped by negating its stored value: stored true becomes false, and the
			// branch below then turns notifications off in both the chat options and the SDK
			// model.
			SharedPreferencesManager.getInstance().setBoolean(
					"is_message_notice",
					!SharedPreferencesManager.getInstance().getBoolean(
							"is_message_notice"));
			initState();

			// The flag is read back after being written, so the SDK receives exactly the value
			// just stored.
			if (!SharedPreferencesManager.getInstance().getBoolean(
					"is_message_notice")) {
				chatOptions.setNotificationEnable(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgNotification(false);
			} else {
				chatOptions.setNotificationEnable(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgNotification(true);
			}

			break;
		case R.id.imgBtnVoice:
			SharedPreferencesManager.getInstance().setBoolean(
					"is_message_voice",
					!SharedPreferencesManager.getInstance().getBoolean(
							"is_message_voice"));
			// initState runs for the sound and vibration toggles too, but its label only changes
			// with the notification flag.
			initState();

			if (!SharedPreferencesManager.getInstance().getBoolean(
					"is_message_voice")) {
				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
			} else {
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
			}
			break;
		case R.id.imgBtnShake:
			SharedPreferencesManager.getInstance().setBoolean(
					"is_message_shake",
					!SharedPreferencesManager.getInstance().getBoolean(
							"is_message_shake"));
			initState();

			if (!SharedPreferencesManager.getInstance().getBoolean(
					"is_message_shake")) {
				chatOptions.setNoticedByVibrate(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(false);
			} else {
				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(true);
			}

			break;
		default:
			break;
		}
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
