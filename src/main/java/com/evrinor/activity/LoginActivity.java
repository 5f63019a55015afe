/*
 * Validates a phone number and password, sends them to the account API, and on success stores the
 * account, signs into the chat SDK and registers a push alias. Two TextWatchers disable the submit
 * button when the edited field is blank and enable it when both fields are non-blank. The eye icon
 * toggles password masking through flag. onClick validates the input before sendLoginRequest, and
 * the API answers through onResponseSuccess or onResponseFail, each of which closes the loading
 * dialog opened there. On result code "1", login() signs into EMChatManager with the returned uid
 * and hx_pass and, on success, seeds three built-in contacts.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatui.WqxHXSDKHelper;
import com.easemob.chatui.db.UserDao;
import com.easemob.chatui.domain.User;
import com.easemob.chatui.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.bean.Account;
import com.evrinor.network.bean.LoginResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.ToastHelper;
import com.evrinor.util.WLog;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXApplication;
import com.lordemex.ui.WQXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录界面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener,ResponseCallBack<LoginResult>, TitleBar.TitleRightOnClickInterface{

	private static final String TAG = "LoginActivity.this";
	private Button btn_no_account, btn_submit;
	private EditText edittext_phone, edittext_pwd;
	private TextView textview_proty;

	/**
	 * True while the password is masked; it starts false and nothing applies a mask at startup, so
	 * the first tap takes the masking branch.
	 */
	private boolean flag = false;
	private ImageView imageView_visible;
	private Button btn_forget_pwd;

	/**
	 * Local asset page opened in BaseWebViewActivity when the protocol text is tapped.
	 */
	private String reigisterProtocolPath = "file:///android_asset/register_user_item.html";
	/**
	 * uid and hxpd hold the chat username and password from a successful login result; both are
	 * passed to login().
	 */
	private String uid;
	private String hxpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
	}

	private void initView() {
		btn_no_account = (Button) findViewById(R.id.btn_no_account);
		btn_no_account.setOnClickListener(this);

		textview_proty = (TextView) findViewById(R.id.textview_proty);
		textview_proty.setOnClickListener(this);
		edittext_phone = (EditText) findViewById(R.id.edittext_phone);
		edittext_pwd = (EditText) findViewById(R.id.edittext_pwd);

		btn_submit = (Button) findViewById(R.id.login_comfirm_button);
		btn_submit.setOnClickListener(this);

		btn_forget_pwd = (Button) findViewById(R.id.btn_forget_pwd);
		btn_forget_pwd.setOnClickListener(this);

		imageView_visible = (ImageView) findViewById(R.id.imageview_visible);
		initTextChange();

		if(SharedPreferencesManager.getInstance().getString("member_id_temp") != null)
		{
			// The phone watcher is already attached, so this setText runs it: an 11-character
			// stored value moves focus to the password field.
			edittext_phone.setText(SharedPreferencesManager.getInstance().getString("member_id_temp"));
			// Puts the cursor after the trimmed text.
			edittext_phone.setSelection(edittext_phone.getText().toString().trim().length());
		}

		addTextWatcher();
	}

	private void addTextWatcher() {
		//添加监听事件
		edittext_pwd.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// len is 0 for blank or whitespace-only input, otherwise the trimmed length.
				String pwd = s.toString().trim();
				int len = 0;
				if (pwd.equals("")) {
					len = 0;
				} else {
					len = pwd.length();
				}
				// 使用addTextChangedListener方法监听文本的变化，
				//在用户输入密码以后，判断手机号码是否已填写，如果没有，就不再开放登录按钮
				if (len == 0) {
					btn_submit.setClickable(false);
					btn_submit.setBackgroundResource(R.color.darkgrey);
				} else {
					// The button is enabled only if the phone is also non-blank; otherwise it
					// keeps its previous state.
					if (!edittext_phone.getText().toString().trim().equals("")) {
						btn_submit.setClickable(true);
						btn_submit.setBackgroundResource(R.drawable.blue);
					}
				}
			}
		});

	}

	private void initTextChange() {
		//添加监听事件
		edittext_phone.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString().trim();
				int len = 0;
				if (phone.equals("")) {
					len = 0;
				} else {
					len = phone.length();
				}
				// 使用addTextChangedListener方法监听文本的变化，
				//在用户输入手机号码以后，判断密码是否为空，如果不为空，就开放登录按钮
				if (len == 0) {
					btn_submit.setClickable(false);
					btn_submit.setBackgroundResource(R.color.darkgrey);
				} else {
					// Eleven characters, the length required at submit, moves focus to the
					// password field automatically.
					if (len == 11) {

						edittext_pwd.requestFocus();
					}
					if (!edittext_pwd.getText().toString().trim().equals("")) {
						btn_submit.setClickable(true);
						btn_submit.setBackgroundResource(R.drawable.blue);
					}
				}

			}
		});

		imageView_visible.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String inputStr = edittext_pwd.getText().toString();
				// In each branch both inner cases apply the same transformation; the non-empty
				// case also puts the cursor after the last character.
				if (flag) {
					if (inputStr.equals("")) {
						edittext_pwd.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());// 设置文本框内容显示为可见
						imageView_visible.setImageResource(R.drawable.button_eye_s);// 点击可见，切图变为点击可见时图片
						flag = false;
					} else {
						edittext_pwd.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());// 设置文本框内容显示为可见
						imageView_visible.setImageResource(R.drawable.button_eye_s);// 点击可见，切图变为点击可见时图片
						flag = false;
						edittext_pwd.setSelection(inputStr.length());
					}
				} else {
					if (inputStr.equals("")) {
						edittext_pwd.setTransformationMethod(PasswordTransformationMethod
								.getInstance());// 设置文本框内容显示为不可见
						imageView_visible
								.setImageResource(R.drawable.button_eye_n);
						flag = true;
					} else {
						edittext_pwd.setTransformationMethod(PasswordTransformationMethod
								.getInstance());// 设置文本框内容显示为不可见
						imageView_visible
								.setImageResource(R.drawable.button_eye_n);
						flag = true;

						edittext_pwd.setSelection(inputStr.length());
					}

				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_comfirm_button:         //登录按钮

				// Checks run in order: both empty, phone empty, first digit '1', length exactly
				// 11, password non-empty. For example "2345" gives msg6 and "1234" gives msg5.
				// These checks use the untrimmed phone text, while the request sends it trimmed.
				if(edittext_phone.getText().toString().equals("") && edittext_pwd.getText().toString().trim().equals("")){
					WQXUtil.showMsg(this , R.string.login_error_msg2);
				}else if(edittext_phone.getText().toString().equals("")){
					WQXUtil.showMsg(this , R.string.login_mobile_null);
				}else {
					char first = edittext_phone.getText().toString().charAt(0);
					int length = edittext_phone.getText().toString().length();
					if(first == '1'){
						if(length == 11){
							if(edittext_pwd.getText().toString().equals("")) {
								WQXUtil.showMsg(this, R.string.login_pwd_null);
							}else
								sendLoginRequest();
						}else{
							WQXUtil.showMsg(this , R.string.login_error_msg5);
						}
					}else{
						WQXUtil.showMsg(this, R.string.login_error_msg6);
					}
				}
				break;

			case R.id.textview_proty:       //用户协议

				Intent mIntent = new Intent(context,
						BaseWebViewActivity.class);
				mIntent.putExtra("url", reigisterProtocolPath);
				mIntent.putExtra("title", "云帆许可及用户服务协议");

				startActivity(mIntent);
				break;
			case R.id.btn_no_account:      //快速注册

				WQXUtil.gotoActivity(context, RegisterActivity.class);

				break;
			case R.id.btn_forget_pwd:       //忘记密码

				MySecurityManager.getInstance().gotoSecurityCheck(context, MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE_FROM_LOGINACTIVITY);

				break;
			default:
				break;
		}
	}

	/**
	 * Receives the result of setting the push alias, which is ignored.
	 */
	private TagAliasCallback callBack = new TagAliasCallback() {
		@Override
		public void gotResult(int i, String s, Set<String> set) {

		}
	};

	/**
	 * 登陆
	 */
	private void sendLoginRequest() {
		// The dialog is closed by the response callbacks in every outcome.
		startLoadingDialog();
		// Both values are trimmed before sending; the result comes back to this activity as the
		// ResponseCallBack.
		AccountApi.getIntance().login(edittext_phone.getText().toString().trim(),edittext_pwd.getText().toString().trim(),this);
	}

	/**
	 * 调用极光推送
	 */
	private void initJPush(String uid) {
		//设置别名
		JPushInterface.setAlias(getApplicationContext(), uid, callBack);
		//初始化消息推送
		JPushInterface.init(this);
	}

	@Override
	public void onResponseSuccess(LoginResult result) {
		// result_code is compared as a string: "1" is success, "-2" shows the wrong phone or
		// password dialog, and any other code shows result_message in a toast.
		if(result.result_code.equals("1"))
		{
			Account ac = result.result_data;
			uid = result.result_data.uid;
			hxpd = result.result_data.hx_pass;
			// The trimmed password is kept in SharedPreferences under "password".
			SharedPreferencesManager.getInstance().setString("password", edittext_pwd.getText().toString().trim());
			AccountManager.getInstance().handleLoginResult(ac);
			cancelLoadingDialog();
			// The member id used here and for the push alias is read from AccountManager after
			// handleLoginResult has received the account.
			WQXApplication.getInstance().sendMessage(AccountManager.getInstance().getMemberId());
			login(uid,hxpd);
			initJPush(AccountManager.getInstance().getMemberId());
			// finish() does not wait for the chat login started by login() to report back.
			finish();
		}
		else if("-2".equals(result.result_code))
		{
			cancelLoadingDialog();
			new AlertDialog.Builder(this)
					.setMessage("手机号或者密码输入错误")
					.setNegativeButton("忘记密码",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Goes to the same forgot-password flow as btn_forget_pwd.
							MySecurityManager.getInstance().gotoSecurityCheck(context,MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE_FROM_LOGINACTIVITY);
						}
					})
					.setPositiveButton("重新输入",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Re-entering clears only the password and keeps the phone number.
							edittext_pwd.setText("");
						}
					})
					.show();
		}
		else
		{
			ToastHelper.showToast(context,result.result_message);
			cancelLoadingDialog();
		}
	}

	@Override
	public void onResponseFail(VolleyError error) {
		// A network failure only closes the dialog; no message is shown.
		cancelLoadingDialog();
	}

	@Override
	public void onRightClick() {
		// The title-bar right action opens registration, like btn_no_account.
		WQXUtil.gotoActivity(context, RegisterActivity.class);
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

	/**
	 * 登陆到环信服务器
	 *
	 * @param currentUsername
	 * @param currentPassword
	 */
	public void login(final String currentUsername, final String currentPassword) {
		// Checks run in order: network, username, password; any failure shows a toast and skips
		// the chat login.
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastHelper.showToast(this, R.string.network_isnot_available);
			return;
		}
		if (TextUtils.isEmpty(currentUsername)) {
			ToastHelper.showToast(this, R.string.User_name_cannot_be_empty);
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			ToastHelper.showToast(this, R.string.Password_cannot_be_empty);
			return;
		}


		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			// 登陆成功，保存用户名密码
			@Override
			public void onSuccess() {
				// The credentials are stored in WQXApplication only after the chat server accepts
				// them.
				WQXApplication.getInstance().setUserName(currentUsername);
				WQXApplication.getInstance().setPassword(currentPassword);



				// If loading groups or conversations, or writing contacts, throws, the app logs
				// out of the chat SDK, shows a failure toast on the UI thread and skips the
				// nickname update.
				try {
					// ** 第一次登录或者之前logout了，要重新加载所有的会话和群组

					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 处理好友和群组
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，退出登录
					runOnUiThread(new Runnable() {
						public void run() {
							WqxHXSDKHelper.getInstance().logout(true, null);
							ToastHelper.showToast(getApplicationContext(), R.string.login_failure_failed);
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						WQXApplication.currentUserNick.trim());
				// A failed nickname update is only logged and does not undo the login.
				if (!updatenick) {
					WLog.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// The toast is posted with runOnUiThread because the code treats this callback as
				// off the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						ToastHelper.showToast(getApplicationContext(),
								getString(R.string.Login_failed) + message);
					}
				});
			}
		});
	}

	/**
	 * 初始化好友和群组
	 */
	private void initializeContacts() {
		// Each map key matches the username of its User: item_new_friends, item_groups and
		// item_robots, with localized nicknames. Only the last two get an empty header.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strNotify = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strNotify);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"聊天机器人"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		((WqxHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);

		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		// The same three users are also written to the database through UserDao.
		dao.saveContactList(users);
	}

}
