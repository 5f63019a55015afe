/*
 * Collects feedback text, shows a character counter out of 1000 and submits the text through
 * AboutApi.feedback. The text watcher keeps count in step with the text after WQXFile.splitSpace,
 * and the submit handler uses that count to decide whether to send. callBack closes the loading
 * dialog and finishes the page when result_code is "1".
 */
package com.evrinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.network.api.AboutApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ToastHelper;
import com.evrinor.util.WQXFile;
import com.lordemex.ui.R;

/**
 * 意见反馈页面
 *
 */
public class FeedbackActivity extends BaseFragmentActivity{
	private static final String TAG = "FeedbackActivity.this";
	private EditText editText_content;
	private Button btn_submit;
	private TextView text_count;
	/**
	 * Length of the trimmed text after WQXFile.splitSpace; the watcher sets it and the submit
	 * handler reads it. It starts at 0, so tapping submit before typing gives the empty-feedback
	 * toast.
	 */
	private int count = 0;
	private String content = "";
	
	private TextWatcher cWatcher = new TextWatcher() {
		// Latest text seen in onTextChanged, which afterTextChanged reads for both the count and
		// the label.
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			temp = s;
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public void afterTextChanged(Editable s) {
			// count comes from the trimmed text after splitSpace, while the label shows temp's
			// raw, untrimmed length, so the label can be larger than count.
			count = WQXFile.splitSpace(temp.toString().trim()).length();
			if(count >= 0 && count <= 1000){
				text_count.setText(temp.length()+"/1000");

			}else if(count > 1000){
				text_count.setText(temp.length()+"/1000");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initview();
	}
	private void initview() {
		editText_content = (EditText) findViewById(R.id.editText_content);
		editText_content.addTextChangedListener(cWatcher);
		text_count = (TextView) findViewById(R.id.text_count);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setText("提交");
		text_count.setText(count+"/1000");
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onlayout(v);
				content = WQXFile.splitSpace(editText_content.getText().toString().trim());
				// Sends only when count is 1 to 1000; both 0 and more than 1000 show the same
				// "反馈信息不能为空" toast.
				if(count<=1000&&count>=1){
					startLoadingDialog();
					AboutApi.getIntance().feedback(content, callBack);				
				}else{
					ToastHelper.showToast(FeedbackActivity.this, "反馈信息不能为空");
				}
			}
		});
		
	}
	
	private ResponseCallBack<BasicResult> callBack = new ResponseCallBack<BasicResult>(){
		// The server message is shown for every successful reply; the page closes only for
		// result_code "1", otherwise it stays open with the text still in place.
		public void onResponseSuccess(BasicResult result) {			
			ToastHelper.showToast(context,result.result_message);
			if ("1".equals(result.result_code)) {
				finish();
			}
			cancelLoadingDialog();
		};
		public void onResponseFail(VolleyError error) {
			cancelLoadingDialog();
		}
	};
	// 收起键盘
    public void onlayout(View v) {
    	// Hides the soft keyboard attached to the window of the tapped view.
    	InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
