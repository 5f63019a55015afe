/*
 * Drives one screen for setting, resetting or recovering either the payment password or the login
 * password. The mode comes from the integer passed in as activity params. onCreate reads that
 * code, then initLayout hides and relabels sections for the mode, and initSecurityCheck starts a
 * security check for the two forget modes. The modify button checks the visible fields for the
 * current mode and sends one PwdApi request. Every mode except first-time payment setup uses the
 * shared callback field. onActivityResult can switch requestCode and the layout to a forget mode,
 * so later clicks follow that mode.
 */
package com.evrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.PwdApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.ToastHelper;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**
 * 余额 密码管理界面
 */
public class PwdManagerActivity extends BaseFragmentActivity implements
		OnClickListener, TitleBar.TitleRightOnClickInterface {
	/**
	 * Page name reported to MobclickAgent in onResume and onPause, so each visit is tracked as one
	 * page.
	 */
	private static final String TAG = "PwdManagerActivity.this";
	private TitleBar titlebar;
	private LinearLayout layout_all;
	private LinearLayout layout_pwd;
	private TextView textview_forget;
	private LinearLayout layout_set_pay_pwd;
	private LinearLayout layout_old_pwd;
	private EditText edittext_new_pwd;
	private EditText edittext_confirm_new_pwd;
	private EditText edittext_old_pwd;

	private EditText edittext_username;
	private EditText edittext_identify;

	private Button button_modify_pwd;
	/**
	 * -1 means no mode, and both initLayout and initSecurityCheck do nothing for it.
	 * onActivityResult may overwrite this field, and onClick always branches on its current value.
	 */
	private int requestCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_manager_pwd);
		// Must run before initView, because initView ends by calling initLayout(requestCode). The
		// security check comes last, once every view is bound.
		getRequestCode();
		initView();
		initSecurityCheck(requestCode);
	}

	private void getRequestCode() {
		// The params object is cast to Integer and unboxed into the int field.
		requestCode = (Integer) WQXUtil.getActivityParams(this);
	}

	private void initView() {
		titlebar = (TitleBar) findViewById(R.id.titlebar);
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		layout_pwd = (LinearLayout) findViewById(R.id.layout_pwd);
		layout_old_pwd = (LinearLayout) findViewById(R.id.layout_old_pwd);
		textview_forget = (TextView) findViewById(R.id.textview_forget);
		layout_set_pay_pwd = (LinearLayout) findViewById(R.id.layout_set_pay_pwd);
		textview_forget.setOnClickListener(this);
		edittext_new_pwd = (EditText) findViewById(R.id.edittext_new_pwd);
		edittext_confirm_new_pwd = (EditText) findViewById(R.id.edittext_confirm_new_pwd);
		edittext_old_pwd = (EditText) findViewById(R.id.edittext_old_pwd);
		edittext_username = (EditText) findViewById(R.id.edittext_username);
		edittext_identify = (EditText) findViewById(R.id.edittext_identify);

		button_modify_pwd = (Button) findViewById(R.id.button_modify_pwd);
		button_modify_pwd.setOnClickListener(this);

		// Called last, because every branch of initLayout touches views bound above.
		initLayout(requestCode);
	}

	/**
	 * Gives a numeric keyboard, at most 6 characters and masked display. Together with the length
	 * < 6 checks in onClick, a payment password must be exactly six digits: "12345" is rejected
	 * and "123456" passes.
	 */
	private void setPayPwdFomat(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		editText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	/**
	 * Each branch changes only the views it names. When onActivityResult calls this again,
	 * anything the new branch leaves alone keeps the previous mode's state. For example, the
	 * forget-pay branch sets no title, so the earlier title stays.
	 */
	private void initLayout(int key) {
		if (key != -1) {
			// First-time payment setup hides the old-password row, the forget link and layout_pwd.
			// The identity section stays visible, and the button is relabelled as a next step.
			if (key == MySecurityManager.SET_PAY_PWD_REQUEST_CODE) {// 设置支付密码
				titlebar.getCenterTextView().setText(
						getResources().getString(
								R.string.pwd_manager_activity_set_pay_pwd));
				layout_old_pwd.setVisibility(View.GONE);
				textview_forget.setVisibility(View.GONE);
				layout_pwd.setVisibility(View.GONE);
				layout_all.setVisibility(View.VISIBLE);
				button_modify_pwd.setText("下一步");
				edittext_new_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_new_pwd_hint));
				edittext_confirm_new_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_cofirm_pwd_hint_two));
				setPayPwdFomat(edittext_old_pwd);
				setPayPwdFomat(edittext_new_pwd);
				setPayPwdFomat(edittext_confirm_new_pwd);
			} else if (key == MySecurityManager.RESET_PAY_PWD_REQUEST_CODE) {// 重置支付密码
				titlebar.getCenterTextView().setText(
						getResources().getString(
								R.string.pwd_manager_activity_reset_pay_pwd));
				textview_forget
						.setText(getResources()
								.getString(
										R.string.pwd_manager_activity_forget_pay_pwd));
				layout_set_pay_pwd.setVisibility(View.GONE);
				layout_all.setVisibility(View.VISIBLE);
				setPayPwdFomat(edittext_old_pwd);
				setPayPwdFomat(edittext_new_pwd);
				setPayPwdFomat(edittext_confirm_new_pwd);
			} else if (key == MySecurityManager.RESET_LOGIN_PWD_REQUEST_CODE) {// 重置登录密码
				titlebar.getCenterTextView().setText(
						getResources().getString(
								R.string.pwd_manager_activity_reset_login_pwd));
				edittext_new_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_new_login_pwd_hint));
				edittext_confirm_new_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_cofirm_login_pwd_hint));
				edittext_old_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_old_login_pwd_hint));
				textview_forget.setText(getResources().getString(
						R.string.pwd_manager_activity_forget_login_pwd));
				layout_set_pay_pwd.setVisibility(View.GONE);
				layout_all.setVisibility(View.VISIBLE);
			} else if (key == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE) {// 忘记支付密码
				edittext_new_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_new_pwd_hint));
				edittext_confirm_new_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_cofirm_pwd_hint_two));
				layout_old_pwd.setVisibility(View.GONE);
				layout_set_pay_pwd.setVisibility(View.GONE);
				textview_forget.setVisibility(View.GONE);
				setPayPwdFomat(edittext_old_pwd);
				setPayPwdFomat(edittext_new_pwd);
				setPayPwdFomat(edittext_confirm_new_pwd);
			} else if (key == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE || key == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE_FROM_LOGINACTIVITY) {// 忘记登录密码
				titlebar.getCenterTextView().setText(
						getResources().getString(
								R.string.pwd_manager_activity_reset_login_pwd));
				layout_all.setVisibility(View.VISIBLE);
				edittext_new_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_new_login_pwd_hint));
				edittext_confirm_new_pwd.setHint(getResources().getString(
						R.string.pwd_manager_activity_cofirm_login_pwd_hint));
				layout_old_pwd.setVisibility(View.GONE);
				layout_set_pay_pwd.setVisibility(View.GONE);
				textview_forget.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts a check only for FORGET_LOGIN_PWD_REQUEST_CODE or FORGET_PAY_PWD_REQUEST_CODE. Every
	 * other code, including the forget-login code from the login activity, does nothing.
	 */
	private void initSecurityCheck(int requestCode) {
		if (requestCode == -1) {
			return;
		}
		if (requestCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE || requestCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE) {// 忘记密码 进行带回调的安全验证
			MySecurityManager.getInstance().gotoSecurityCheck(context,
					requestCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_forget:
			// Which check to start depends on the displayed text, not on requestCode. The label
			// text set in initLayout is what picks login or payment, and text matching neither
			// string does nothing.
			String forget = textview_forget.getText().toString().trim();
			if (forget.equals(getResources().getString(
					R.string.pwd_manager_activity_forget_login_pwd))) {
				initSecurityCheck(MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE);
			} else if (forget.equals(getResources().getString(
					R.string.pwd_manager_activity_forget_pay_pwd))) {
				initSecurityCheck(MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
			}
			break;
		case R.id.button_modify_pwd:
			// Only the name is required here. The identity number may be empty and is sent as
			// typed.
			if (requestCode == MySecurityManager.SET_PAY_PWD_REQUEST_CODE) {// 首次设置支付密码
				if (TextUtils.isEmpty(edittext_username.getText())) {
					ToastHelper.showToast(context,
							R.string.pwd_manager_activity_name_hint,
							Toast.LENGTH_SHORT);
					return;
				}

				// Sends the trimmed name and ID number with fixed integer arguments, leaving the
				// password arguments null or blank. This branch starts no loading dialog.
				PwdApi.getIntance().payPwd(
						3,
						null,
						"",
						" ",
						edittext_username.getText().toString().trim(),
						edittext_identify.getText().toString().trim(),
						null,
						0,
						new ResponseCallBack<BasicResult>(){
							// A network failure is ignored; the user stays on the form and can
							// press the button again.
							@Override
							public void onResponseFail(VolleyError error) {

							}
							@Override
							public void onResponseSuccess(BasicResult result) {
								// Either "1" or "-4" moves on to PayPwdActivity, and any other
								// code shows the server's message.
								if("1".equals(result.result_code) || "-4".equals(result.result_code)){
									// Name and ID are read again from the fields when the response
									// arrives. onActivityResult finishes this screen when
									// PayPwdActivity returns RESULT_OK, RESULT_CANCELED or 4321.
									startActivityForResult(
											new Intent(
													context,
													PayPwdActivity.class)
													.putExtra("params",MySecurityManager.SET_PAY_PWD_REQUEST_CODE)
													.putExtra(
															"name",
															edittext_username
																	.getText()
																	.toString()
																	.trim())
													.putExtra(
															"idcard",
															edittext_identify
																	.getText()
																	.toString()
																	.trim()),
											1234);
								}else {
									ToastHelper.showToast(context, result.result_message);
								}
							}
						});

			} else if (requestCode == MySecurityManager.RESET_PAY_PWD_REQUEST_CODE) {// 重置支付密码
				// Checks run in order: old password, new password, then confirmation. The first
				// failure shows a toast and returns, so at most one message appears per click.
				if (TextUtils.isEmpty(edittext_old_pwd.getText())) {
					ToastHelper.showToast(context,
							R.string.pwd_manager_activity_old_pwd_hint,
							Toast.LENGTH_SHORT);
					return;
				}

				// An empty field or a length under 6 fails. With the six-character filter, a
				// payment password must be exactly six digits.
				if (TextUtils.isEmpty(edittext_new_pwd.getText())
						|| edittext_new_pwd.getText().toString().length() < 6) {
					ToastHelper.showToast(context,
							R.string.pwd_manager_activity_new_pwd_hint,
							Toast.LENGTH_SHORT);
					return;
				}
				// The confirmation is only checked for being non-empty; the new and confirmed
				// values are both sent as they are.
				if (TextUtils.isEmpty(edittext_confirm_new_pwd.getText())) {
					ToastHelper
							.showToast(
									context,
									R.string.pwd_manager_activity_cofirm_pwd_hint_two,
									Toast.LENGTH_SHORT);
					return;
				}
				// The result goes to the shared callback, which finishes the screen only when
				// result_code is "1".
				PwdApi.getIntance().payPwd(
						4,
						null,
						edittext_new_pwd.getText().toString().trim(),
						edittext_confirm_new_pwd.getText().toString().trim(),
						null, null,
						edittext_old_pwd.getText().toString().trim(), 0,
						callback);

			} else if (requestCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE) {// 忘记支付密码
				// No old-password check here, because this mode is reached after a security check
				// and its row is hidden.
				if (TextUtils.isEmpty(edittext_new_pwd.getText())
						|| edittext_new_pwd.getText().toString().length() < 6) {
					ToastHelper.showToast(context,
							R.string.pwd_manager_activity_new_pwd_hint,
							Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(edittext_confirm_new_pwd.getText())) {
					ToastHelper
							.showToast(
									context,
									R.string.pwd_manager_activity_cofirm_pwd_hint_two,
									Toast.LENGTH_SHORT);
					return;
				}
				// Same argument order as the reset call above, but with a null old password and
				// different fixed integers.
				PwdApi.getIntance().payPwd(
						5,
						null,
						edittext_new_pwd.getText().toString().trim(),
						edittext_confirm_new_pwd.getText().toString().trim(),
						null, null, null, 4, callback);
			} else if (requestCode == MySecurityManager.RESET_LOGIN_PWD_REQUEST_CODE) {// 重置登陆密码
				if (TextUtils.isEmpty(edittext_old_pwd.getText())) {
					ToastHelper
							.showToast(
									context,
									R.string.pwd_manager_activity_old_login_pwd_hint);
					return;
				}
				// No input filter was set for login passwords, so this enforces a minimum of 6
				// characters with no upper bound.
				if (TextUtils.isEmpty(edittext_new_pwd.getText())
						|| edittext_new_pwd.getText().toString().length() < 6) {
					ToastHelper
							.showToast(
									context,
									R.string.pwd_manager_activity_new_login_pwd_hint);
					return;
				}
				if (TextUtils.isEmpty(edittext_confirm_new_pwd.getText())) {
					ToastHelper
							.showToast(
									context,
									R.string.pwd_manager_activity_cofirm_login_pwd_hint);
					return;
				}
				PwdApi.getIntance().resetloginPwd(
						edittext_old_pwd.getText().toString().trim(),
						edittext_new_pwd.getText().toString().trim(),
						edittext_confirm_new_pwd.getText().toString().trim(),
						callback);
			} else if (requestCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE
					|| requestCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE_FROM_LOGINACTIVITY) {// 忘记登录密码
				if (TextUtils.isEmpty(edittext_new_pwd.getText())
						|| edittext_new_pwd.getText().toString().length() < 6) {
					ToastHelper
							.showToast(
									context,
									R.string.pwd_manager_activity_new_login_pwd_hint);
					return;
				}
				if (TextUtils.isEmpty(edittext_confirm_new_pwd.getText())) {
					ToastHelper
							.showToast(
									context,
									R.string.pwd_manager_activity_cofirm_login_pwd_hint);
					return;
				}
				// Uses the logged-in account's member id when there is one. Otherwise it falls
				// back to the value stored under "forget_member_id".
				String memberId;
				if (AccountManager.getInstance().getMemberId() != null) {
					memberId = AccountManager.getInstance().getMemberId();
				} else {
					memberId = SharedPreferencesManager.getInstance().getString(
							"forget_member_id");
				}
				// Only this branch shows a loading dialog before its request. The shared callback
				// dismisses it on both success and failure.
				startLoadingDialog();
				PwdApi.getIntance().forgetloginPwd(
						memberId,
						edittext_new_pwd.getText().toString().trim(),
						edittext_confirm_new_pwd.getText().toString().trim(),
						callback);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every mode except first-time payment setup. Success always shows the server
	 * message but finishes only on "1", so other codes leave the form open to retry. Failure only
	 * dismisses the dialog.
	 */
	private ResponseCallBack<BasicResult> callback = new ResponseCallBack<BasicResult>() {
		@Override
		public void onResponseSuccess(BasicResult result) {
			cancelLoadingDialog();
			ToastHelper.showToast(context, result.result_message,
					Toast.LENGTH_SHORT);
			if (result.result_code.equals("1")) {
				finish();
			}
		}

		@Override
		public void onResponseFail(VolleyError error) {
			cancelLoadingDialog();
		}
	};

	/**
	 * RESULT_OK, RESULT_CANCELED and 4321 all finish the screen. finish() does not return, so the
	 * forget-code checks below still run on the same call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED
				|| resultCode == Activity.RESULT_OK) {
			finish();
		}
		if (resultCode == 4321) {
			finish();
		}
		// A screen can return a forget code as its result code to turn this one into that forget
		// mode. For example, on the reset-pay screen, tapping forget and getting
		// FORGET_PAY_PWD_REQUEST_CODE back relabels the fields, and the next click takes the
		// forget-pay branch.
		if (resultCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE) {
			initLayout(MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
			this.requestCode = MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE;
		} else if (resultCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE) {
			initLayout(MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE);
			this.requestCode = MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE;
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

	/**
	 * Same text comparison as the forget link in onClick, so the title bar's right button and the
	 * link start the same check.
	 */
	@Override
	public void onRightClick() {
		String forget = textview_forget.getText().toString().trim();
		if (forget.equals(getResources().getString(
				R.string.pwd_manager_activity_forget_login_pwd))) {
			initSecurityCheck(MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE);
		} else if (forget.equals(getResources().getString(
				R.string.pwd_manager_activity_forget_pay_pwd))) {
			initSecurityCheck(MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
		}
	}
}
