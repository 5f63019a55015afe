/*
 * Verifies the user by SMS code, and for a forgotten pay password also by name and ID number,
 * before a password change. The request code passed in as the activity parameter decides which
 * PwdApi calls the send-code and next-step buttons make. Text watchers gate the buttons: any phone
 * text enables sending, and exactly six code characters enable next. Replies to a send go to
 * callbackCode and replies to a check go to callback. callback either moves the
 * forgot-pay-password flow on to the identity form or returns the request code as the result and
 * finishes.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.PwdApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.TimeCount;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

public class SecurityCheckActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText edittext_phone_number;
	private EditText edittext_code;// 短信验证码
	private EditText edittext_username;// 姓名
	private EditText edittext_identify;// 身份证
	private Button btn_next_step;
	private Button btn_code;
	private RelativeLayout layout_code;
	private RelativeLayout layout_forget;

	/**
	 * Stays -1 until getRequestCode runs; it is compared against MySecurityManager constants, and
	 * a value matching none of them makes next-step send nothing.
	 */
	private int requestCode = -1;

	private final static String TAG = SecurityCheckActivity.class
			.getSimpleName()
			+ ".this";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_check_activity);
		getRequestCode();
		initView();
	}
	
	private void getRequestCode() {
		// The activity parameter must be an Integer, since it is cast and unboxed here.
		requestCode = (Integer) WQXUtil.getActivityParams(this);
	}

	private void initView() {
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
		btn_next_step.setOnClickListener(this);

		layout_forget = (RelativeLayout) findViewById(R.id.layout_forget);
		layout_code = (RelativeLayout) findViewById(R.id.layout_code);
		edittext_identify = (EditText) findViewById(R.id.edittext_identify);

		edittext_phone_number = (EditText) findViewById(R.id.edittext_phone_number);
		// The logged-in member id is used as the phone number; when there is none, the
		// "member_id_temp" preference value is used instead.
		if (AccountManager.getInstance().getMemberId() != null) {
			edittext_phone_number.setText(AccountManager.getInstance().getMemberId());
		} else {
			edittext_phone_number.setText(SharedPreferencesManager.getInstance().getString("member_id_temp"));
		}
		edittext_code = (EditText) findViewById(R.id.edittext_code);
		edittext_username = (EditText) findViewById(R.id.edittext_username);
		// Runs after edittext_code is found, because it moves focus there.
		checkIsMobile();

		checkPhoneNumber();

		addTextWatcher();
	}

	private void checkIsMobile() {
		String mobile = edittext_phone_number.getText().toString();
		if (!"".equals(mobile)) {
			// On opening, the send button is enabled only for exactly 11 characters; any other
			// length leaves it as the layout set it.
			if (mobile.length() == 11) {
				btn_code.setClickable(true);
				edittext_code.requestFocus();
				btn_code.setBackgroundResource(R.drawable.blue);
			}
		}
	}

	private void addTextWatcher() {
		edittext_phone_number.addTextChangedListener(new TextWatcher() {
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
				String editable = s.toString();

				String str = null;
				// Trimming only affects the length test; for example " 138 " counts as 3.
				if (editable.equals("")) {
					str = "";
				} else {
					str = editable.toString().trim();
				}

				int len;
				len = str.length();

				if (len == 0) { // 没有输入
					btn_code.setClickable(false);
					btn_code.setBackgroundResource(R.color.darkgrey);
				} else {
					// Reaching 11 characters moves focus to the code field, but any non-empty text
					// enables sending; the click handler checks the length.
					if (len == 11) {
						edittext_code.requestFocus();
					}
					if (!edittext_phone_number.getText().toString().trim().equals("")) {
						btn_code.setClickable(true);
						btn_code.setBackgroundResource(R.drawable.blue);
					}
				}
			}
		});
		edittext_code.addTextChangedListener(new TextWatcher() {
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
				String editable = s.toString();

				String str = null;
				if (editable.equals("")) {
					str = "";
				} else {
					str = editable.toString().trim();
				}

				int len;
				len = str.length();

				// Next is enabled only at exactly 6 trimmed characters; 5 or 7 disables it again.
				if (len == 6) {
					btn_next_step.setClickable(true);
					btn_next_step.setBackgroundResource(R.drawable.blue);
				} else {
					btn_next_step.setClickable(false);
					btn_next_step.setBackgroundResource(R.color.darkgrey);
				}
			}
		});

	}

	private void checkPhoneNumber() {
		// The phone field is made editable by touch only when no member is logged in.
		if (AccountManager.getInstance().getMemberId() == null) {
			edittext_phone_number.setFocusableInTouchMode(true);
			edittext_phone_number.setFocusable(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_code: {
			// An empty number is ignored silently, while a number that is not 11 characters shows
			// a toast.
			if (edittext_phone_number.getText().toString().trim().equals("")) {
				return;
			}
			if (edittext_phone_number.getText().toString().trim().length() != 11) {
				ToastHelper.showToast(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
				return;
			}
			if (requestCode == MySecurityManager.SET_PAY_PWD_REQUEST_CODE || requestCode == MySecurityManager.RESET_PAY_PWD_REQUEST_CODE) {
				PwdApi.getIntance().payPwd(1, null, null, null, null, null, null, 0, callbackCode);
			} else if (requestCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE) {
				PwdApi.getIntance().payPwd(5, null, null, null, null, null, null, 1, callbackCode);
			} else if (requestCode == MySecurityManager.RESET_LOGIN_PWD_REQUEST_CODE) {
				PwdApi.getIntance().loginPwdSendCode(edittext_phone_number.getText().toString().trim(), callbackCode);
			} else if (requestCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE || requestCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE_FROM_LOGINACTIVITY) {
				PwdApi.getIntance().loginPwdSendCode(edittext_phone_number.getText().toString().trim(), callbackCode);
				// Also saves the phone number under "forget_member_id" in preferences.
				SharedPreferencesManager.getInstance().setString("forget_member_id", edittext_phone_number.getText().toString().trim());
			}
			// The countdown on the send button starts after any branch, including when the request
			// code matched none of them.
			new TimeCount(60000, 1000, btn_code).start();
		}
		break;
		case R.id.btn_next_step: {
			// This path handles its reply inline and returns, so none of the checks below run. On
			// success it stores the untrimmed code and opens PwdManagerActivity with the same
			// request code.
			if (requestCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE_FROM_LOGINACTIVITY) {
				PwdApi.getIntance().loginPwdCheckCode(edittext_phone_number.getText().toString().trim(),
						edittext_code.getText().toString().trim(), new ResponseCallBack<BasicResult>() {

					@Override
					public void onResponseSuccess(BasicResult result) {
						if (result.result_code.equals("1")) {
							SharedPreferencesManager.getInstance().setString("forget_login_second_check_code",
									edittext_code.getText().toString());
							WQXUtil.gotoActivityWithParams(SecurityCheckActivity.context,
									PwdManagerActivity.class, MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE_FROM_LOGINACTIVITY);
							finish();
						} else {
							ToastHelper.showToast(SecurityCheckActivity.context, result.result_message);
						}

					}

					@Override
					public void onResponseFail(VolleyError error) {
					}
				});
				return;
			}
			// The identity step runs only after callback has made layout_forget visible. It needs
			// a non-empty name and an ID of exactly 18 characters, and sends stage 3.
			if (requestCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE && layout_forget.getVisibility() == View.VISIBLE) {
				
				if (edittext_username.getText().toString().trim().equals("")) {
					ToastHelper.showToast(context, "请输入姓名", Toast.LENGTH_SHORT);
					return;
				}
				if (edittext_identify.getText().toString().trim().length() != 18) {
					ToastHelper.showToast(context, "身份证错误", Toast.LENGTH_SHORT);
					return;
				}
				PwdApi.getIntance().payPwd(5, null, null, null, edittext_username.getText().toString().trim(),
						edittext_identify.getText().toString().trim(), null, 3, callback);
			}

			// After an identity submit the name is non-empty, so this code check is skipped and
			// one click sends only one request.
			if (edittext_username.getText().toString().trim().equals("")) {
				// This repeats the six-character rule that enables the button, and shows a toast
				// if the code is a different length.
				if (edittext_code.getText().toString().trim().length() != 6) {
					ToastHelper.showToast(context, "请输入验证码", Toast.LENGTH_SHORT);
					return;
				}
				
				if (requestCode == MySecurityManager.SET_PAY_PWD_REQUEST_CODE || requestCode == MySecurityManager.RESET_PAY_PWD_REQUEST_CODE) {
					PwdApi.getIntance().payPwd(2, edittext_code.getText().toString().trim(), null, null, null, null,
							null, 0, callback);
				} else if (requestCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE) {
					PwdApi.getIntance().payPwd(5, edittext_code.getText().toString().trim(), null, null,
							null, null, null, 2, callback);
				} else if (requestCode == MySecurityManager.RESET_LOGIN_PWD_REQUEST_CODE) {
					PwdApi.getIntance().loginPwdCheckCode(edittext_phone_number.getText().toString().trim(),
							edittext_code.getText().toString().trim(), callback);
				} else if (requestCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE) {
					// The code is stored before the check request is sent, whatever the reply
					// turns out to be.
					SharedPreferencesManager.getInstance().setString("forget_login_second_check_code",
							edittext_code.getText().toString().trim());
					PwdApi.getIntance().loginPwdCheckCode(edittext_phone_number.getText().toString().trim(),
							edittext_code.getText().toString().trim(), callback);
				}
			}
		}
		break;

		default:
			break;
		}
	}

	private ResponseCallBack<BasicResult> callback = new ResponseCallBack<BasicResult>() {

		@Override
		public void onResponseSuccess(BasicResult result) {
			// Forgot-pay-password takes two passes. The first success, after the code check with
			// the ID field empty, swaps in the identity form. The second success, after the
			// identity submit with the ID filled, sets the result and finishes.
			if (requestCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE) {
				if (!result.result_code.equals("1")) {
					ToastHelper.showToast(context, result.result_message);
				} else {
					layout_code.setVisibility(View.GONE);
					layout_forget.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(edittext_identify.getText()) == false && result.result_code.equals("1")) {
						setResult(MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
						finish();
					}
				}
			} else {
				if (result.result_code.equals("1")) {
					// The request code itself becomes the result code, so the caller can tell
					// which flow succeeded.
					setResult(requestCode);
					finish();
				} else{
					ToastHelper.showToast(context, result.result_message);
				}
			}
		}

		@Override
		public void onResponseFail(VolleyError error) {
		}

	};

	private ResponseCallBack<BasicResult> callbackCode = new ResponseCallBack<BasicResult>() {

		@Override
		public void onResponseSuccess(BasicResult result) {
			// A successful send shows nothing; only a non-"1" result code shows the server
			// message.
			if (!result.result_code.equals("1")) {
				ToastHelper.showToast(context, result.result_message);
			}
		}

		@Override
		public void onResponseFail(VolleyError error) {
		}

	};
	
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
