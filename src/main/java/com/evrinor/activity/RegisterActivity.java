/*
 * Collects a phone number and password to start sign-up. Two text watchers keep the next-step
 * button clickable only while both fields hold non-blank text, and typing 11 phone characters
 * moves focus to the password field. Next step, or register, sends the register call. When it
 * returns code "1", a dialog confirms the number, and accepting it requests an SMS code. If that
 * request succeeds, RegisterCheckCodeActivity opens for a result, and a RESULT_OK back from it
 * closes this screen as well.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;

/**
 * 注册
 */
public class RegisterActivity extends BaseFragmentActivity implements
		View.OnClickListener , ResponseCallBack<BasicResult>{
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private static final String TAG="RegisterActivity.this";
	
	/**
	 * Local asset page that BaseWebViewActivity loads when the user taps either agreement text.
	 */
	private String reigisterProtocolPath = "file:///android_asset/register_user_item.html";
	private Button btn_checkcode;
	private Button btn_next_step;
	private CheckBox cb_visible;
	private CheckBox cb_visible_confirm;
	private RelativeLayout layout_pwd_confirm;
	private TextView textview_tips;
	private TextView textview_proty;
	private EditText edittext_pwd;


	private EditText edittext_pwd_confirm;
	private Button btn_register;
	/**请输入手机号*/
	private EditText edittext_phone;
	private EditText edittext_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
	}

	private void initView() {
		textview_tips = (TextView) findViewById(R.id.textview_tips);
		edittext_pwd = (EditText) findViewById(R.id.edittext_pwd);
		edittext_password = (EditText) findViewById(R.id.edittext_password);
		edittext_phone = (EditText) findViewById(R.id.edittext_name);
		btn_checkcode = (Button) findViewById(R.id.btn_checkcode);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
		cb_visible = (CheckBox) findViewById(R.id.cb_visible);
		cb_visible_confirm = (CheckBox) findViewById(R.id.cb_visible_confirm);
		layout_pwd_confirm =  (RelativeLayout) findViewById(R.id.layout_pwd_confirm);
		textview_proty = (TextView) findViewById(R.id.textview_proty);
		textview_proty.setOnClickListener(this);
		edittext_pwd = (EditText) findViewById(R.id.edittext_pwd);
		// Starts as visible text. When cb_visible is checked its listener masks this field and
		// shows the confirm row; unchecking it restores this type and hides the row.
		edittext_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		edittext_pwd_confirm = (EditText) findViewById(R.id.edittext_pwd_confirm);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_next_step.setClickable(false);
		textview_tips.setText(Html.fromHtml("点击上面的'注册'按钮，即表示您同意<font color='#1f71e3'>《武曲星用户协议》</font>"));
		textview_tips.setOnClickListener(this);

		setListener();
		// Repeated after setListener because View.setOnClickListener makes a view clickable again,
		// which would undo the earlier setClickable(false).
		btn_next_step.setClickable(false);
		setTextWatcher();
		addTextWatcher();
		setPWDEditextKeyListener();
	}


    private void setPWDEditextKeyListener(){

        // Limits password input to the characters in the login_only_can_input string. The
        // getInputType override keeps a masked text field, where DigitsKeyListener alone would
        // give a numeric one.
        edittext_password.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return getStringData(R.string.login_only_can_input).toCharArray();
            }
        });
    }
    private void addTextWatcher(){
    	edittext_password.addTextChangedListener(new TextWatcher() {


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
				// contents is already trimmed, so a field holding only spaces counts as length 0
				// and disables the button.
				int length = contents.equals("") ? 0 : contents.length();
				if (length == 0) {
					btn_next_step.setClickable(false);
					btn_next_step.setBackgroundResource(R.color.darkgrey);
				} else {
					// Enabling also needs a non-blank phone field; if the phone is blank the
					// button keeps its current state.
					if(!edittext_phone.getText().toString().trim().equals(""))
					{
						btn_next_step.setClickable(true);
						btn_next_step.setBackgroundResource(R.drawable.blue);
					}
				}
			}
		});
    }
	private void setTextWatcher() {
		
		/**
		 * 添加手机号码文本改变事件，当输入够11位时，自动跳到下输入新密码
		 */
		edittext_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					}

			@Override
			public void afterTextChanged(Editable s) {
				String contents = s.toString().trim();
				int length = contents.equals("") ? 0 : contents.length();
				if (length == 0) {
					btn_next_step.setClickable(false);
					btn_next_step.setBackgroundResource(R.color.darkgrey);
				} else {
					// Focus moves only at exactly 11 trimmed characters, so typing a 12th does not
					// jump again.
					if (length == 11) {
						edittext_password.requestFocus();
					}

					// Mirrors the password watcher: the button turns on only once both fields are
					// non-blank.
					if (!edittext_password.getText().toString().trim()
							.equals("")) {
						btn_next_step.setClickable(true);
						btn_next_step.setBackgroundResource(R.drawable.blue);
					}
				}
			}
		});
	}

	private void setListener() {
		btn_checkcode.setOnClickListener(this);
		btn_next_step.setOnClickListener(this);
		cb_visible.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		cb_visible_confirm
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							edittext_pwd_confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							// The input type change can move the cursor, so it is put back at the
							// trimmed length, which is the end unless the text ends in spaces.
							edittext_pwd_confirm.setSelection(edittext_pwd_confirm.getText().toString().trim().length());
						} else {
						    edittext_pwd_confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							edittext_pwd_confirm.setSelection(edittext_pwd_confirm.getText().toString().trim().length());
						}
					}
				});
		cb_visible
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							layout_pwd_confirm.setVisibility(View.VISIBLE);
						    // When the box is checked this field becomes masked and the confirm
						    // row appears.
						    edittext_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						    edittext_pwd.setSelection(edittext_pwd.getText().toString().trim().length());
						} else {
							edittext_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							layout_pwd_confirm.setVisibility(View.GONE);
							edittext_pwd.setSelection(edittext_pwd.getText().toString().trim().length());

						}
					}
				});
	}


	private void getCheckCodeRequest(){
		// The result goes to this activity's own onResponseSuccess and onResponseFail, which are
		// empty, so nothing is shown for it.
		AccountApi.getIntance().getRegisterCheckCode(edittext_phone.getText().toString().trim(),this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case and the next one open the same agreement page with the same title.
		case R.id.textview_tips://武曲星用户协议
			Intent mIntent = new Intent(context,BaseWebViewActivity.class);
			mIntent.putExtra("url",reigisterProtocolPath);
			mIntent.putExtra("title","武曲星许可及用户服务协议");
			startActivity(mIntent);
			break;
			case R.id.textview_proty://武曲星用户协议
				Intent protyIntent = new Intent(context,BaseWebViewActivity.class);
				protyIntent.putExtra("url",reigisterProtocolPath);
				protyIntent.putExtra("title","武曲星许可及用户服务协议");
				startActivity(protyIntent);
		      break;
		case R.id.btn_checkcode:
			getCheckCodeRequest();
			break;
		case R.id.btn_next_step:
			// An empty phone field makes this tap do nothing. An empty password shows a toast
			// instead of sending.
			if (!TextUtils.isEmpty(edittext_phone.getText())) {
				if (TextUtils.isEmpty(edittext_password.getText()))
				{
					ToastHelper.showToast(context,"请输入密码", Toast.LENGTH_SHORT);
				}
				else
				{
					sendRegisterRequest();
				}
			}
			break;
			case R.id.btn_register:
			// Sends straight away, without the empty-field checks that next step makes.
			sendRegisterRequest();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK comes back from RegisterCheckCodeActivity after a successful registration, so
		// this screen closes too. The request code is not checked, and any other result keeps the
		// screen open.
		if(resultCode == RESULT_OK)
		{
			finish();
		}
	}
	
			//设置密码，进行注册
   private void sendRegisterRequest(){
	   startLoadingDialog();
	   // Both fields are trimmed before sending. gotoCheckCodeActivity later passes the same
	   // trimmed values on to the next screen.
	   AccountApi.getIntance().register(edittext_phone.getText().toString().trim(),edittext_password.getText().toString().trim(), new ResponseCallBack<BasicResult>() {
		@Override
		public void onResponseSuccess(BasicResult result) {
			// Only result_code "1" leads to the confirm dialog; any other code just shows
			// result_message.
			if(result.result_code.equals("1"))
			{
				new AlertDialog.Builder(RegisterActivity.this).setTitle("确认手机号码")//设置对话框标题

				.setMessage("我们将发送验证码短信到这个号码："+edittext_phone.getText().toString().trim())//设置显示的内容

				.setPositiveButton("好", new DialogInterface.OnClickListener() {//添加确定按钮


					@Override

					public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
						// The check-code screen opens once the code request succeeds.
						sendCheckCodeRequest();
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮


					@Override

					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();//在按键响应事件中显示此对话框
			}else
			{
				ToastHelper.showToast(context,result.result_message);
			}
			 // Runs after either branch, so the loading dialog closes while the confirm dialog
			 // stays up.
			 cancelLoadingDialog();
		}
		
		@Override
		public void onResponseFail(VolleyError error) {
			// On a network failure only the loading dialog closes, and no message is shown.
			cancelLoadingDialog();
		}
	});
   }
   
   private void sendCheckCodeRequest(){
	 
	   // Reached only from the dialog's positive button, after register returned code "1".
	   AccountApi.getIntance().getRegisterCheckCode(edittext_phone.getText().toString().trim(), new ResponseCallBack<BasicResult>() {
		
		@Override
		public void onResponseSuccess(BasicResult result) {
			// Written as "1".equals, so a null result_code goes to the toast branch instead of
			// throwing.
			if("1".equals(result.result_code))
			{
				gotoCheckCodeActivity();
			}else
			{
				ToastHelper.showToast(context,result.result_message);
			}
		}
		
		@Override
		public void onResponseFail(VolleyError error) {
			
		}
	});
   }

	
	/**
	 * Callbacks for getCheckCodeRequest. Both are empty, so the outcome of that request is never
	 * shown.
	 */
	@Override
	public void onResponseSuccess(BasicResult result) {
	}
	
	@Override
	public void onResponseFail(VolleyError error) {
	}
    
    private void gotoCheckCodeActivity(){
    	Intent mIntent = new Intent(context,RegisterCheckCodeActivity.class);
    	// The extra keys must match what RegisterCheckCodeActivity reads in getData.
    	mIntent.putExtra("member_id",edittext_phone.getText().toString().trim());
    	mIntent.putExtra("member_pass",edittext_password.getText().toString().trim());
    	// onActivityResult checks only resultCode, so the 1234 request code has no effect there.
    	startActivityForResult(mIntent, 1234);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so each visible stretch is logged as one page view.
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	public String getStringData(int id) {
		return getResources().getString(id);
	}

}
