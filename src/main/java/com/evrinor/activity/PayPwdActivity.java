/*
 * Collects a six-digit payment password and submits it through PwdApi in one of three flows.
 * getRequestCode reads the launch parameter that picks first-time setup or reset, and sets the
 * title and prompt to match. A text watcher sends a request each time the trimmed entry reaches
 * six characters. Reset takes two entries: the first is checked alone and kept in mOriginalPwd,
 * and the second is sent with it. Returning from the forget check sets mIsForgetPwd, which sends
 * later entries through the forget request instead.
 */
package com.evrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evrinor.network.api.PwdApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.activity.mine.wallet.PasswordEditText;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

public class PayPwdActivity extends BaseFragmentActivity implements TitleBar.TitleRightOnClickInterface{

	private int requestCode = -1;
    private PasswordEditText mPwdEdittext;
    /**
     * Null until the first reset entry is accepted. While it is null, a reset entry is sent for
     * checking; once it is set, the next entry is sent as the new password.
     */
    private String mOriginalPwd = null;
    /**
     * Set only in onActivityResult. Once it is true, every six-character entry uses the forget
     * request and payPwdRequest is no longer reached.
     */
    private boolean mIsForgetPwd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_pwd_activity);
		// Must follow setContentView, since it looks up the title bar and the prompt view.
		getRequestCode();
		mPwdEdittext = (PasswordEditText)findViewById(R.id.edittext_password);
		mPwdEdittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed length decides: "123456" gives 6 and sends, while "12345" or
				// "1234567" send nothing. Deleting a digit and retyping it sends again. Clearing
				// the field with setText("") comes back here with length 0, so a clear never
				// sends.
				String edittext = s.toString().trim();
				int len = edittext.equals("") ? 0 : edittext.length();
				if (len == 6) {
					if (mIsForgetPwd) {
					    startLoadingDialog();
                        // The entry fills both password slots, and 5 and 4 are passed as given.
                        // The server message is shown on every response, and code "1" also closes
                        // the screen.
                        PwdApi.getIntance().payPwd(5, null, mPwdEdittext.getText().toString().trim(), mPwdEdittext.getText().toString().trim(),
                                                    null, null, null, 4,
                                                    new ResponseCallBack<BasicResult>() {

                                                        @Override
                                                        public void onResponseSuccess(BasicResult result) {
                                                            cancelLoadingDialog();
                                                            ToastHelper.showToast(context, result.result_message, Toast.LENGTH_SHORT);
                                                            if ("1".equals(result.result_code)) {
                                                                finish();
                                                            }
                                                        }
                            
                                                        @Override
                                                        public void onResponseFail(VolleyError error) {
                                                            cancelLoadingDialog(); 
                                                        }
                                        });
	                }
                    else {
                        payPwdRequest();
                    }
				}
			}
		});
	}
	
	private void payPwdRequest() {
		switch (requestCode) {
		case MySecurityManager.SET_PAY_PWD_REQUEST_CODE: // 第一次设置支付密码
			// The name and ID-card values come from the launch parameters and fill the fifth and
			// sixth argument slots.
			String _name = (String)WQXUtil.getActivityParams(this, "name");
			String _idcard = (String)WQXUtil.getActivityParams(this, "idcard");
			startLoadingDialog();
			PwdApi.getIntance().payPwd(3, null, mPwdEdittext.getText().toString().trim(), mPwdEdittext.getText().toString().trim(),
					_name,_idcard, null, 0, 
					new ResponseCallBack<BasicResult>() {

				@Override
				public void onResponseSuccess(BasicResult result) {
					cancelLoadingDialog();
					ToastHelper.showToast(context, result.result_message, Toast.LENGTH_SHORT);
					if (result.result_code.equals("1")){
						// The caller receives 4321 here, rather than the RESULT_CANCELED it gets
						// if the user backs out.
						setResult(4321);
						finish();
					}
				}
	
				@Override
				public void onResponseFail(VolleyError error) {
					cancelLoadingDialog(); 
				}
			});
			break;
		case MySecurityManager.RESET_PAY_PWD_REQUEST_CODE: // 修改支付密码 && 重置支付密码
			// One dialog start covers both branches below; each callback cancels it on both
			// success and failure.
			startLoadingDialog();
			// Second stage: the new entry fills both password slots, and the accepted first entry
			// goes in the seventh slot.
			if (mOriginalPwd != null) {
			    PwdApi.getIntance().payPwd(4, null, mPwdEdittext.getText().toString().trim(), mPwdEdittext.getText().toString().trim(),
			                                null, null, mOriginalPwd, 0,
			                                new ResponseCallBack<BasicResult>(){

                                                @Override
                                                public void onResponseSuccess(BasicResult result) {
                                                    cancelLoadingDialog();
                                                    ToastHelper.showToast(context, result.result_message, Toast.LENGTH_SHORT);
                                                    if ("1".equals(result.result_code)) {
                                                        finish();
                                                    }
                                                }
                    
                                                @Override
                                                public void onResponseFail(VolleyError error) { 
                                                    cancelLoadingDialog();
                                                }
                        });
			}
			else {
                // First stage: the entry travels alone in the seventh slot, the slot that later
                // carries mOriginalPwd, with fixed strings in the two password slots.
                PwdApi.getIntance().payPwd(4, null, "  ", "", null, null, mPwdEdittext.getText().toString().trim(), 0,
                        
                        new ResponseCallBack<BasicResult>(){
                            
                            @Override
                            public void onResponseSuccess(BasicResult result) {
                                cancelLoadingDialog();
                                // Codes "-6", "-8" and "-9" keep the user at this step and show
                                // the server message, and "-6" also clears the field for a fresh
                                // entry. Every other code is taken as acceptance and moves on to
                                // the second stage.
                                if ("-6".equals(result.result_code) || "-8".equals(result.result_code) || "-9".equals(result.result_code)) {
                                    ToastHelper.showToast(context, result.result_message, Toast.LENGTH_SHORT);
                                    if ("-6".equals(result.result_code)) { 
                                        mPwdEdittext.setText("");
                                    }
                                }
                                else {
                                    // The entry is saved before setText("") clears the field. That
                                    // clear runs the watcher again with length 0, so nothing is
                                    // sent, and the prompt switches to the first-time setup text.
                                    mOriginalPwd = mPwdEdittext.getText().toString();
                                    mPwdEdittext.setText("");
                                    ((TextView)findViewById(R.id.content)).setText("请设置支付密码，用于支付验证");
                                }
                            }
                
                            @Override
                            public void onResponseFail(VolleyError error) {
                                cancelLoadingDialog(); 
                            }
                });
			}
			break;
	
		default:
			break;
		}
	}
	
	/**
	 * Unboxes the launch parameter into requestCode and picks the title and prompt. Any code other
	 * than set or reset leaves both texts null.
	 */
	private void getRequestCode() {
		requestCode = (Integer) WQXUtil.getActivityParams(this);
        String _TitleStr = null;
        String _ContentStr = null;
        switch (requestCode) {
        case MySecurityManager.SET_PAY_PWD_REQUEST_CODE:
        	_TitleStr = "设置支付密码";
        	_ContentStr = "请设置支付密码，用于支付验证";
            break;
        case MySecurityManager.RESET_PAY_PWD_REQUEST_CODE:
        	_TitleStr = "重置支付密码";
        	_ContentStr = "请输入支付密码，以验证身份";
            break;
        default:
            break;
        }
        
        ((TitleBar)findViewById(R.id.title_bar)).getCenterTextView().setText(_TitleStr);
        ((TextView)findViewById(R.id.content)).setText(_ContentStr);
	}

	@Override
	public void onRightClick() {
		// Always starts the forget-payment-password check, whichever flow this screen was opened
		// with.
		initSecurityCheck(MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
	}
	
	private void initSecurityCheck(int requestCode) {
        if (requestCode == -1 || !(requestCode == MySecurityManager.FORGET_LOGIN_PWD_REQUEST_CODE || requestCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE)) {
            return;
        }
        MySecurityManager.getInstance().gotoSecurityCheck(context, requestCode);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // responseCode holds the result code. A cancelled or OK result closes the screen. The
        // forget test below is separate and runs whenever the result equals
        // FORGET_PAY_PWD_REQUEST_CODE.
        if (responseCode==Activity.RESULT_CANCELED || responseCode == Activity.RESULT_OK) {
            finish();
        }
        if (responseCode == MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE) {
            mPwdEdittext.setText("");
            ((TextView)findViewById(R.id.content)).setText("请设置支付密码，用于支付验证");
            mIsForgetPwd = true;
        }
    }
}
