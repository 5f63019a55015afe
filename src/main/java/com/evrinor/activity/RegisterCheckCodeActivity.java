/*
 * Final sign-up step. It takes the phone number and password passed on by RegisterActivity, shows
 * the number, and waits for a six-character SMS code. After any edit, the register button is
 * clickable only when the trimmed code has exactly 6 characters. Tapping it sends the number,
 * password and code through AccountApi.registe. On code "1" the screen sets RESULT_OK, stores the
 * number under "member_id_temp" and finishes, which closes RegisterActivity too. The resend button
 * restarts the countdown and asks for a new code, and its result is shown only as a toast.
 */
package com.evrinor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.TimeCount;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

public class RegisterCheckCodeActivity extends BaseFragmentActivity implements View.OnClickListener,ResponseCallBack<BasicResult> {
	private static final String TAG="RegisterCheckCodeActivity.this";
	private Button btn_register;
	private TextView textview_phone;
	private EditText edittext_checkcode;
	private Button textView_checkcode;
	private String member_id;
	private String member_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_checkcode_activity);
		// getData must run before setPhoneNumber, which shows member_id.
		getData();
		initView();
		setPhoneNumber();
	}
     
	private void setPhoneNumber(){
		textview_phone.setText(member_id);
	}
	private void getData(){
		// Reads the "member_id" and "member_pass" keys that gotoCheckCodeActivity puts on the
		// intent.
		member_id=(String) WQXUtil.getActivityParams(this, "member_id");
		member_pass=(String) WQXUtil.getActivityParams(this, "member_pass");
	}
	private void initView() {
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		textview_phone = (TextView) findViewById(R.id.textview_phone);
		textView_checkcode = (Button) findViewById(R.id.textview_checkcode);
		textView_checkcode.setOnClickListener(this);
		edittext_checkcode = (EditText) findViewById(R.id.edittext_checkcode);
		// The countdown starts when the screen opens, because the previous screen has just
		// requested a code.
		new TimeCount(60000, 1000, textView_checkcode).start();
		addTextWatcher();
	}
	 
	private void addTextWatcher(){
		edittext_checkcode.addTextChangedListener(new TextWatcher() {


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
				String contents = s.toString().trim();
				int length = contents.equals("") ? 0 : contents.length();
				// For example, "12345" keeps the button grey and unclickable, while "123456" turns
				// it blue and clickable.
				if (length == 6) {
					btn_register.setClickable(true);
					btn_register.setBackgroundResource(R.drawable.blue);
				} else {
					btn_register.setClickable(false);
					btn_register.setBackgroundResource(R.color.darkgrey);
				}
			}
		});
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			// Only blank input is rejected here; the 6-character rule comes from the watcher.
			if(!edittext_checkcode.getText().toString().trim().equals("")){
				sendRegisterRequest();
			}
			break;
			case R.id.textview_checkcode:
				// Each resend tap starts a new TimeCount on the same button before asking for a
				// new code.
				new TimeCount(60000, 1000, textView_checkcode).start();
				sendRegisterCheckCodeRequest();
				break;
		}
	}
	
	private void sendRegisterRequest(){
		startLoadingDialog();
		AccountApi.getIntance().registe(member_id,member_pass,edittext_checkcode.getText().toString().trim(), new ResponseCallBack<BasicResult>() {
			
			@Override
			public void onResponseSuccess(BasicResult result) {
				// The message is shown whatever the result code is, so failures also reach the
				// user.
				ToastHelper.showToast(context,result.result_message);
				if(result.result_code.equals("1"))
				{
				setResult(Activity.RESULT_OK);
				// The number is stored only after a successful registration, under a key separate
				// from any login data.
				SharedPreferencesManager.getInstance().setString("member_id_temp", member_id);
				finish();
				}
				// Runs whether or not the screen is finishing, so the loading dialog always closes
				// on a response.
				cancelLoadingDialog();
			}
			
			@Override
			public void onResponseFail(VolleyError error) {
				cancelLoadingDialog();
			}
		});
	}
	
	private void sendRegisterCheckCodeRequest(){
		// The result goes to this activity's own callbacks, which show result_message.
		AccountApi.getIntance().getRegisterCheckCode(member_id,this);
	}
	
	@Override
	public void onResponseSuccess(BasicResult result) {
		ToastHelper.showToast(context, result.result_message);
		if(result.result_code.equals("1"))
		{
			
		}
	}
	@Override
	public void onResponseFail(VolleyError error) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
