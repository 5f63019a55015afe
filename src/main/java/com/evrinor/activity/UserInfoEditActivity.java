/*
 * Edits one member profile field, chosen by the "key" parameter, starting from the current value
 * passed as "values". initUi sets the title and shows one input: the text box, a city picker that
 * fills the text box, or a sex or education radio group. Every commit path puts the new value in
 * value_update and calls sendUserInfoRequest, and the server's answer lands in onResponseSuccess
 * or onResponseFail. On success the page returns a result code to its caller and finishes. A
 * successful nickname change is also pushed to the chat SDK profile on a background thread. key
 * must be read before initUi runs, because initUi and onResponseSuccess call equals on it.
 */
package com.evrinor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatui.WqxHXSDKHelper;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.BaseDialogCallBack;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.ProvinceCityDistricBean;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.AddLengthFilter;
import com.evrinor.util.SelectCityWheelPopupWindowUtils;
import com.evrinor.util.ToastHelper;
import com.evrinor.util.WLog;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**
 * 修改用户信息页面
 */
public class UserInfoEditActivity extends BaseFragmentActivity implements
		TitleBar.TitleRightOnClickInterface, ResponseCallBack<BasicResult> {
	/**
	 * TAG is both the log tag and the page name given to MobclickAgent in onResume and onPause.
	 */
	private static final String TAG = "UserInfoEditActivity.this";
	private LinearLayout layout_education, layout_sex, layout_basic;
	private EditText edittext_content;
	private RadioGroup radioGroup_sex, radioGroup_education;
	private TextView textview_title;
	private TitleBar titleBar;
	private RadioButton radio_female, radio_male;
	/**
	 * Holds the incoming value. The text watcher compares against it, and the sex radio listener
	 * overwrites it with the checked button's label.
	 */
	private String values = null;
	private String key = null;
	private ImageView arrow;
	/**
	 * The value sent to the server, also read on a background thread by updateHXNickName after a
	 * nickname change succeeds.
	 */
	private String value_update;
	/**
	 * Result codes handed to setResult: 1 when the server answers with result_code "1", otherwise
	 * 2.
	 */
	private static int RESULT_UPDATE_INFO_OK = 1;
	private static int RESULT_UPDATE_INFO_ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_edit_activity);
		initView();
		// The parameters are read only after initView, so the initCheckBoxtContent call inside
		// initView still sees values as null and does nothing. The call below is the one that can
		// check the female button.
		key = (String) WQXUtil.getActivityParams(this, "key");
		values = (String) WQXUtil.getActivityParams(this, "values");
		initCheckBoxtContent();
		initUi();
	}

	private void initView() {
		textview_title = (TextView) findViewById(R.id.textview_title);
		layout_education = (LinearLayout) findViewById(R.id.layout_education);
		layout_sex = (LinearLayout) findViewById(R.id.layout_sex);
		layout_basic = (LinearLayout) findViewById(R.id.layout_basic);
		edittext_content = (EditText) findViewById(R.id.edittext_content);
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		// The save button stays hidden until the text box differs from the original value.
		titleBar.getRightTextView().setVisibility(View.GONE);
		radioGroup_sex = (RadioGroup) findViewById(R.id.radioGroup_sex);
		radioGroup_education = (RadioGroup) findViewById(R.id.radioGroup_education);
		radio_female=(RadioButton) findViewById(R.id.radio_female);
		radio_male=(RadioButton) findViewById(R.id.radio_male);
		arrow = (ImageView) findViewById(R.id.arrow);
		setListener();
		initCheckBoxtContent();
	}

	private void initCheckBoxtContent() {
		if (values!=null&&values.equals("女")) {
			radio_female.setChecked(true);
		}
	}

	private void setListener() {
		edittext_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Once shown, the button is never hidden again, so typing back to the original
				// leaves it visible. initUi's setText(values) leaves it hidden because the text
				// then equals values.
				if (values == null || !editable.toString().equals(values)) {
					titleBar.getRightTextView().setVisibility(View.VISIBLE);
				}
			}
		});

		radioGroup_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						// The checked button's label replaces values, so later watcher comparisons
						// use the new label.
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						values = rb.getText().toString();
					}
				});
		// A tap on a sex button saves at once, sending "0" for female and "1" for male, without
		// the title-bar button. Checking the button from code with setChecked does not fire these
		// click listeners.
		radio_female.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value_update = "0";
				sendUserInfoRequest();
				
			}
		});
		radio_male.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value_update = "1";
				sendUserInfoRequest();
				
			}
		});
		radioGroup_education
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked option's label is saved; the page closes when the server answers.
						value_update = ((RadioButton) findViewById(checkedId)).getText().toString();
						sendUserInfoRequest();
					}
				});
	}

	/**
	 * 根据传进来的key去加载对应的界面
	 */
	private void initUi() {
		if (key.equals("member_company")) {
			textview_title.setText("公司");
		} else if (key.equals("city")) {
			textview_title.setText("地区");
			// For a city the box cannot be typed in. A tap on layout_basic opens the wheel picker,
			// and a picked city fills the box, which shows the save button through the watcher.
			edittext_content.setFocusable(false);
			arrow.setVisibility(View.VISIBLE);
			layout_basic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cityListenter();
				}
			});
			
		} else if (key.equals("member_nickname")) {
			textview_title.setText("昵称");
			// Nickname input is capped at 8 characters, with "昵称过长" as the message.
			AddLengthFilter.lengthFilter(context,
					edittext_content, 8, "昵称过长");
		} else if (key.equals("member_name")) {
			textview_title.setText("姓名");
		} else if (key.equals("member_address")) {
			textview_title.setText("详细地址");
		} else if (key.equals("member_position")) {
			textview_title.setText("职务");
		} else if (key.equals("education")) {
			// The education and sex cases swap the text layout for radio groups that save on
			// selection.
			layout_basic.setVisibility(View.GONE);
			layout_education.setVisibility(View.VISIBLE);
		} else if (key.equals("member_sex")) {
			layout_basic.setVisibility(View.GONE);
			layout_sex.setVisibility(View.VISIBLE);
		}
		if (values != null) {
			edittext_content.setText(values);
			// The cursor goes to the trimmed length, so for values "abc " (length 4) it sits at 3.
			edittext_content.setSelection(edittext_content.getText().toString()
					.trim().length());
		}
	}

	@Override
	public void onRightClick() {
		// Surrounding spaces are dropped before saving, e.g. "  Tom " is sent as "Tom".
		value_update = edittext_content.getText().toString().trim();
		sendUserInfoRequest();
	}

	private void sendUserInfoRequest() {
		// The dialog is closed in both the success and the failure callback.
		startLoadingDialog();
		AccountApi.getIntance().updateMemberInfo(key, value_update,
				this);
	}

	@Override
	public void onResponseSuccess(BasicResult result) {
		ToastHelper.showToast(context, result.result_message);
		// The server message is shown whatever the code, and only "1" counts as success.
		if (result.result_code.equals("1")) {
			setResult(RESULT_UPDATE_INFO_OK);
			if (key.equals("member_nickname")) {
				updateHXNickName();
			}
		} else {
			setResult(RESULT_UPDATE_INFO_ERROR);
		}
		cancelLoadingDialog();
		// The page closes after any server answer. A network failure only closes the dialog, so
		// the user stays on the page.
		finish();
	}
	
	private void updateHXNickName(){
		// The chat profile update runs off the UI thread, and its outcome is only logged.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean nickUpdated=((WqxHXSDKHelper)HXSDKHelper.getInstance()).getUserProfileManager().updateParseNickName(value_update);
				WLog.e(TAG, nickUpdated+"");
			}
		}).start();
	}

	@Override
	public void onResponseFail(VolleyError error) {
		cancelLoadingDialog();
	}

	private BaseDialogCallBack selectCityCallBack = new BaseDialogCallBack() {
		@Override
		public void onConfirm(ProvinceCityDistricBean pcd) {
			// Only province and city are used, e.g. "广东" and "深圳" give "广东 深圳", and the cursor
			// moves to the end.
			String content = pcd.provinceName + " " + pcd.cityName;
			edittext_content.setText(content);
			edittext_content.setSelection(content.length());
		}

		
		@Override
		public void onRadiusConfirm(String result) {
			
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	};

	private void cityListenter() {
		SelectCityWheelPopupWindowUtils pwu=new SelectCityWheelPopupWindowUtils();
		pwu.showSelectWheelPopupWindow(this, layout_basic, null,
				selectCityCallBack,false,false);
	}
}
