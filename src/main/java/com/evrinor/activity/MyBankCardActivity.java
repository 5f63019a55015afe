/*
 * Shows the user's bound bank card, masked to its last four digits, or a "bind card" action in the
 * title bar when the server reports no card. The activity is itself the callback for the card
 * lookup started in onCreate, and the loading dialog opened before that request is closed in both
 * callbacks. onRightClick offers a menu whose first item opens a full-screen password popup; the
 * entered password is hashed with MD5 and sent to unbind the card, and success closes the screen.
 * The popup, its password field and its buttons are fields shared by initPayView, onClick and the
 * unbind callback.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.BankCard;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.MD5;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.ToastHelper;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**
 * 我的银行卡
 * 
 */
public class MyBankCardActivity extends BaseFragmentActivity implements
		ResponseCallBack<BankCard>, TitleBar.TitleRightOnClickInterface,
		View.OnClickListener {
	/**
	 * Used as the page name for the analytics page start and end calls in onResume and onPause.
	 */
	private static final String TAG = "MyBankCardActivity.this";
	private TextView textview_account;
	private TextView textview_bank_name;
	private ImageView img_logo;
	private TitleBar titleBar;
	private PopupWindow popupWindow;
	private View popView;
	private Button button_cancel, button_payment;
	private EditText editText_password_popview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_bank_card_activity);
		// Views and titleBar are looked up before the request goes out, because the response
		// callback writes to them.
		intiView();
		initTitlebar();
		sendRequest();
	}

	private void initTitlebar() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
	}

	private void sendRequest() {
		startLoadingDialog();
		WalletApi.getIntance().getBankCardInfo(this);
	}

	private void intiView() {
		textview_bank_name = (TextView) findViewById(R.id.textview_bank_name);
		textview_account = (TextView) findViewById(R.id.textview_account);
		img_logo = (ImageView) findViewById(R.id.img_logo);
	}

	@Override
	public void onResponseSuccess(BankCard result) {
		// Only the first entry of result_data is shown; any other code switches the title bar to
		// the bind-card action.
		if (result.result_code.equals("1")) {
			String cardNum = result.result_data.get(0).card_num;

			// Example: card_num "6222020200112233" is displayed as "**** **** **** **** 2233".
			textview_account.setText("**** **** **** **** "
					+ cardNum.substring(cardNum.length() - 4));
			textview_bank_name.setText(result.result_data.get(0).card_style);
			// card_style is both the displayed bank name and the key for the bank logo image.
			ImageLoaderManager.getInstance().displayBankLogo(img_logo,
					result.result_data.get(0).card_style);
		} else {
			setRightOnClick();
			titleBar.getRightTextView().setVisibility(View.VISIBLE);
		}
		// The dialog opened in sendRequest is closed on both branches here and in onResponseFail.
		cancelLoadingDialog();
	}

	private void setRightOnClick() {
		titleBar.getRightTextView().setText("绑定银行卡");
		titleBar.getRightTextView().setVisibility(View.VISIBLE);
		titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WQXUtil.gotoActivity(context, BindCardActivity.class);
			}
		});
	}

	@Override
	public void onResponseFail(VolleyError error) {
		cancelLoadingDialog();
	}

	@Override
	public void onRightClick() {
		// Menu entries come from R.array.bankcard; only the first one (position 0) does anything,
		// opening the password popup.
		new AlertDialog.Builder(this).setItems(R.array.bankcard,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int position) {
						switch (position) {
						case 0:
							initPayView();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	private void initPayView() {
		// Each call inflates a new view and popup and stores them in the fields, replacing any
		// earlier ones.
		popView = LayoutInflater.from(this).inflate(
				R.layout.dialog_payment, null);
		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// 这里设置显示PopuWindow之后在窗口让EditView获取焦点的情况
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// textview_bank_name supplies the window the popup attaches to; the popup itself is
			// sized to fill the screen.
			popupWindow.showAtLocation(textview_bank_name, Gravity.BOTTOM | Gravity.RIGHT,
					10, 10);
		}

		button_cancel = (Button) popView.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);

		button_payment = (Button) popView.findViewById(R.id.button_payment);
		button_payment.setOnClickListener(this);
		button_payment.setText("确定");

		editText_password_popview = (EditText) popView
				.findViewById(R.id.edittext_password);
		// Disabling long press keeps the text selection and paste menu out of the password field.
		editText_password_popview.setLongClickable(false);

		// From here on the confirm button becomes clickable only when exactly six characters are
		// entered.
		addTextWatcher(editText_password_popview, button_payment);

		button_payment.setOnClickListener(this);
		// toggleSoftInput brings up the keyboard when it is hidden, so the user can type the
		// password straight away.
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void addTextWatcher(EditText editText, final Button btn) {
		// 密码输满6位时按钮才可点击
		editText.addTextChangedListener(new TextWatcher() {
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
				int length = 0;

				// Input is trimmed first, so spaces don't count: "12345 " gives length 5 and
				// leaves the button grey and unclickable, while "123456" gives 6 and turns it blue
				// and clickable.
				String editable = s.toString().trim();
				if (editable.equals(""))
					length = 0;
				else
					length = editable.length();

				if (length == 6) {
					btn.setClickable(true);
					btn.setBackgroundResource(R.drawable.blue);
				} else {
					btn.setClickable(false);
					btn.setBackgroundResource(R.color.darkgrey);
				}
			}
		});
	}
	
	private void sendUnbindCardRequest() {
		// The server receives the MD5 of the trimmed password text, not the text itself.
		WalletApi.getIntance().unbindBankCard(MD5.toMD5(editText_password_popview.getText().toString().trim()),new ResponseCallBack<BasicResult>(){

			@Override
			public void onResponseSuccess(BasicResult result) {
				// "1" closes the popup and finishes the activity; "-1" closes the popup and shows
				// the server message with a retry choice, which rebuilds the popup through
				// initPayView, and a forgot-password choice that starts the payment-password
				// security check; other codes only toast the message.
				if(result.result_code.equals("1")){
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					finish();
				}else if("-1".equals(result.result_code)){
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					new AlertDialog.Builder(MyBankCardActivity.this).setMessage(result.result_message).setNegativeButton("重新输入",new AlertDialog.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							initPayView();
						}}).setPositiveButton("忘记密码", new AlertDialog.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MySecurityManager.getInstance().gotoSecurityCheck(
										context, MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
							}}).show();
				} else {
					ToastHelper.showToast(context, result.result_message);
				}
				
			}

			@Override
			public void onResponseFail(VolleyError error) {
				
			}});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.button_payment:
			// This check uses the untrimmed text, while the request hashes the trimmed text.
			if(editText_password_popview.getText().toString().equals("")){
				ToastHelper.showToast(context, "请输入支付密码");
				return;
			}
			sendUnbindCardRequest();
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
