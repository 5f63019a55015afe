/*
 * Settings screen that rebinds its rows, shows the cache size and asks the server whether a
 * payment password exists each time it resumes. It reveals the settings container once that answer
 * or a failure arrives. The activity is itself the callback for that status request, and the
 * answer decides where the pay-password row leads. Logout uses its own anonymous callback, which
 * clears the account and chat session and calls JPush setAlias before closing. Row taps go through
 * one onClick switch, and cache clearing and logout each ask for confirmation first.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.api.PwdApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.DataCleanManager;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.util.Set;

public class SettingActivity extends BaseFragmentActivity implements
		OnClickListener, ResponseCallBack<BasicResult> {
	private RelativeLayout layout_feedback, layout_systemnotify, layout_logout,
			layout_about, layout_pay_pwd, layout_login_pwd, layout_new_msg,
			layout_clean;
	private LinearLayout layout_setting;
	private TextView textview_cachesize, textview_pay_pwd;
	private ImageView imag_switch;
	/**
	 * Page name for MobclickAgent; the same string must reach onPageStart and onPageEnd so the two
	 * calls pair up.
	 */
	private static final String TAG = "SettingActivity.this";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not once in onCreate, so views, listeners, the cache label and the
		// login-dependent row visibility are refreshed each time the screen comes back.
		initView();
		// Reissued on every resume; its reply arrives in onResponseSuccess, which swaps in the
		// real pay-password listener.
		sendIsSetPayRequest();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	/**
	 * 请求是否支付密码
	 */
	private void sendIsSetPayRequest() {
		// Passes this activity as the callback, so the result lands in this class's
		// onResponseSuccess and onResponseFail.
		PwdApi.getIntance().getIsSetPay(this);
	}

	private void initView() {
		layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
		layout_feedback.setOnClickListener(this);
		layout_systemnotify = (RelativeLayout) findViewById(R.id.layout_systemnotify);
		layout_systemnotify.setOnClickListener(this);
		layout_logout = (RelativeLayout) findViewById(R.id.layout_logout);
		layout_logout.setOnClickListener(this);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_about.setOnClickListener(this);
		layout_pay_pwd = (RelativeLayout) findViewById(R.id.layout_pay_pwd);
		// This listener is only a placeholder: onClick has no case for layout_pay_pwd, so taps on
		// the row do nothing until setListener replaces it.
		layout_pay_pwd.setOnClickListener(this);
		layout_login_pwd = (RelativeLayout) findViewById(R.id.layout_login_pwd);
		layout_login_pwd.setOnClickListener(this);
		layout_new_msg = (RelativeLayout) findViewById(R.id.layout_new_msg);
		layout_new_msg.setOnClickListener(this);
		layout_clean = (RelativeLayout) findViewById(R.id.layout_clean);
		layout_clean.setOnClickListener(this);
		textview_cachesize = (TextView) findViewById(R.id.textview_cachesize);
		textview_pay_pwd = (TextView) findViewById(R.id.textview_pay_pwd);
		layout_setting = (LinearLayout) findViewById(R.id.layout_setting);
		imag_switch = (ImageView) findViewById(R.id.imag_switch);

		initCacheSize();
		// A null member id is treated as not logged in, so the account-only rows are hidden.
		if (AccountManager.getInstance().getMemberId() == null) {
			layout_logout.setVisibility(View.GONE);
			layout_pay_pwd.setVisibility(View.GONE);
			layout_login_pwd.setVisibility(View.GONE);
		}
		((RelativeLayout) findViewById(R.id.layout_question))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(context,
								BaseWebViewActivity.class).putExtra("url",
								NetWorkConfig.qa).putExtra("title", "常见问题"));
					}
				});
	}

	private void initCacheSize() {
		try {
			// getCacheSize is read twice. A result of "0.0Byte" is shown as "0M". Any exception is
			// printed and leaves the previous label unchanged.
			if (DataCleanManager.getCacheSize().equals("0.0Byte")) {
				textview_cachesize.setText("0M");
			} else {
				textview_cachesize.setText(DataCleanManager.getCacheSize());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_feedback:
			WQXUtil.gotoActivity(context, FeedbackActivity.class);
			break;
		case R.id.layout_systemnotify:
			// Only flips the image's selected state; nothing is stored or sent from here.
			if (imag_switch.isSelected()) {
				imag_switch.setSelected(false);
			} else {
				imag_switch.setSelected(true);
			}
			break;
		case R.id.layout_login_pwd:
			WQXUtil.gotoActivityWithParams(context, PwdManagerActivity.class,
					MySecurityManager.RESET_LOGIN_PWD_REQUEST_CODE);
			break;
		case R.id.layout_about:
			WQXUtil.gotoActivity(context, AboutActivity.class);
			break;
		case R.id.layout_clean:
			new AlertDialog.Builder(this).setMessage("清除缓存？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Clears both caches and then re-reads the size, so the label updates,
							// for example to "0M" when nothing is left.
							DataCleanManager.cleanExternalCache(SettingActivity.context);
							DataCleanManager.cleanInternalCache(SettingActivity.context);
							initCacheSize();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).show();
			break;
		case R.id.layout_new_msg:
			WQXUtil.gotoActivity(context, NewsNotifyActivity.class);
			break;
		case R.id.layout_logout:
			new AlertDialog.Builder(this).setMessage("确认退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							sendLogoutRequest();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出，发送请求
	 */
	private void sendLogoutRequest() {
		// The loading dialog opens before the request; both callbacks below close it.
		startLoadingDialog();
		AccountApi.getIntance().logout(new ResponseCallBack<BasicResult>() {

			@Override
			public void onResponseSuccess(BasicResult result) {
				if (result.result_code.equals("1")) {
					// The id is read and saved before handleLogoutResult runs, so the value stored
					// under member_id_temp belongs to the user who is logging out.
					SharedPreferencesManager.getInstance().setString(
							"member_id_temp",
							AccountManager.getInstance().getMemberId());
					AccountManager.getInstance().handleLogoutResult();
					EMChatManager.getInstance().logout();
					// The callback passed here ignores its result, so an alias failure is not
					// reported.
					JPushInterface.setAlias(getApplicationContext(), "", callBack);
					// finish does not return early, so cancelLoadingDialog below still runs after
					// it.
					finish();
				} else {
					// On any code other than "1", the server's message is shown and the user stays
					// logged in.
					ToastHelper.showToast(context, result.result_message);
				}
				cancelLoadingDialog();
			}

			@Override
			public void onResponseFail(VolleyError error) {
				cancelLoadingDialog();
			}
		});

	}

	private TagAliasCallback callBack = new TagAliasCallback() {

		@Override
		public void gotResult(int arg0, String arg1, Set<String> arg2) {

		}
	};

	/**
	 * Each call replaces the previous row listener. If isSet is false, the row opens
	 * PwdManagerActivity with the set code; if it is true, it opens PayPwdActivity with the reset
	 * code.
	 */
	private void setListener(final boolean isSet) {
		layout_pay_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSet) {
					WQXUtil.gotoActivityWithParams(context,
							PwdManagerActivity.class, MySecurityManager.SET_PAY_PWD_REQUEST_CODE);
				} else {
					WQXUtil.gotoActivityWithParams(context,
							PayPwdActivity.class, MySecurityManager.RESET_PAY_PWD_REQUEST_CODE);
				}
			}
		});
	}

	@Override
	public void onResponseSuccess(BasicResult result) {
		// "1" means a password exists, so the label switches to the reset text. "-1" means none
		// exists. Any other code keeps the inert placeholder listener, but the container is shown
		// either way.
		if (result.result_code.equals("1")) {
			setListener(true);
			textview_pay_pwd.setText(getResources().getString(
					R.string.setting_activity_reset_pay_pwd));
		} else if (result.result_code.equals("-1")) {
			setListener(false);
		}
		layout_setting.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponseFail(VolleyError error) {
		// The container is revealed even on failure, and the pay-password row keeps its
		// placeholder listener.
		layout_setting.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
	}

}
