/*
 * Binds a bank card in two steps. In step one the user enters a name, a card number, a bank from
 * the bank_list spinner and an 11-digit mobile. Submit validates these and sends bindBankCard, and
 * a "1" reply swaps in the step-two panel showing that mobile and starts a 60-second countdown on
 * the code button. In step two the code button asks for a new code, and the bind button sends the
 * saved card number, phone and 6-digit code, finishing the screen on "1". The state field records
 * which request was sent last.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.LoginResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.TimeCount;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;

public class BindCardActivity extends BaseFragmentActivity implements
		ResponseCallBack<BasicResult> {
	private static final String TAG = "BindCardActivity.this";
	private RelativeLayout bind_card_step_one;
	private RelativeLayout bind_card_step_two;
	private Button btn_code;
	private Button btn_bind;
	private EditText edittext_code;
	private TextView textview_phone;
	/**
	 * Captured when step one is submitted and reused by both step-two requests.
	 */
	private String revPhone;
	private Button btn_submit;
	private EditText edittext_name;
	private EditText edittext_bank_number;
	private EditText edittext_mobile;
	/**
	 * -1 before any request, 1 once step one is sent, 2 once the bind request is sent; it changes
	 * right after sending, not when the reply arrives.
	 */
	private int state = -1;
	private String cardNum;
	private Spinner edittext_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_card_activity);
		initView();
	}

	private void initView() {
		textview_phone = (TextView) findViewById(R.id.textview_phone);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edittext_name = (EditText) findViewById(R.id.edittext_name);
		edittext_bank_number = (EditText) findViewById(R.id.edittext_bank_number);
		edittext_type = (Spinner) findViewById(R.id.edittext_type);
		edittext_mobile = (EditText) findViewById(R.id.edittext_mobile);
		bind_card_step_one = (RelativeLayout) findViewById(R.id.bind_card_step_one);
		bind_card_step_two = (RelativeLayout) findViewById(R.id.bind_card_step_two);
		edittext_code = (EditText) findViewById(R.id.edittext_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		String[] mItems = getResources().getStringArray(R.array.bank_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, mItems);
		edittext_type.setAdapter(adapter);
		setListener();
		// A stored real_name fills the name field at once; otherwise it is fetched, and the field
		// is left unchanged if that fails.
		if (SharedPreferencesManager.getInstance().getString(
				"real_name") != null) {
			edittext_name.setText(SharedPreferencesManager.getInstance()
					.getString("real_name"));
		} else {
			sendUserInfoRequest();
		}
		// Each watcher is given the other two fields. Submit is enabled when the edited field and
		// both others are non-blank, and disabled when the edited field is cleared; any other
		// change leaves it as is. Example: with all three filled, clearing the card number
		// disables it, and typing one digit back enables it.
		addTextWatcher(edittext_name, edittext_bank_number, edittext_mobile);
		addTextWatcher(edittext_bank_number, edittext_name, edittext_mobile);
		addTextWatcher(edittext_mobile, edittext_name, edittext_bank_number);
		addTextWatcher();
	}

	private void sendUserInfoRequest() {
		AccountApi. getIntance().getUserInfo( AccountManager.getInstance().getMemberId(), new ResponseCallBack<LoginResult>() {

			@Override
			public void onResponseSuccess(LoginResult result) {
				// Only a result_code of "1" fills the name; failures are ignored.
				if (result != null && "1".equals(result.result_code)) {
					edittext_name.setText(result.result_data.true_name);
				}
			}

			@Override
			public void onResponseFail(VolleyError error) {

			}
		});

	}

	private void addTextWatcher() {
		this.edittext_code.addTextChangedListener(new TextWatcher() {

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
				String code = s.toString().trim();
				int length = 0;
				if (code.equals("")) {
					length = 0;
				} else {
					length = code.length();
				}
				// Exactly six characters after trimming are needed: "12345" keeps bind grey and
				// unclickable, "123456" turns it blue, and a seventh digit disables it again.
				if (length == 6) {
					btn_bind.setClickable(true);
					btn_bind.setBackgroundResource(R.drawable.blue);
				} else {
					btn_bind.setClickable(false);
					btn_bind.setBackgroundResource(R.color.darkgrey);
				}
			}
		});
	}

	private void addTextWatcher(final EditText editText,
			final EditText editText2, final EditText editText3) {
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
				String text = s.toString().trim();
				int length = 0;
				if (text.equals("")) {
					length = 0;
				} else {
					length = text.length();
				}
				if (length == 0) {
					btn_submit.setClickable(false);
					btn_submit.setBackgroundResource(R.color.darkgrey);
				} else if (!editText2.getText().toString().trim().equals("")
						&& !editText3.getText().toString().trim().equals("")) {
					btn_submit.setClickable(true);
					btn_submit.setBackgroundResource(R.drawable.blue);
				}
			}
		});
	}

	private void setListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first problem: empty name, card number under
				// 16 characters, empty bank entry, mobile not exactly 11 characters; only then is
				// step one sent.
				if (edittext_name.getText().toString().equals("")) {
					ToastHelper.showToast(context, "请输入姓名");
				} else if (edittext_bank_number.getText().toString().length() < 16) {
					ToastHelper.showToast(context, "请输入正确的银行卡号");
				} else if (edittext_type.getSelectedItem().toString()
						.equals("")) {
					ToastHelper.showToast(context, "请选择银行");
				} else if (edittext_mobile.getText().toString().equals("")
						|| edittext_mobile.getText().toString().length() != 11) {
					ToastHelper.showToast(context, "请输入正确的11位银行预留手机号码");
				} else {
					sendRequestStepOne();
				}

			}
		});

		btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 60000 ms countdown in 1000 ms steps starts before the request, whether or
				// not the request succeeds.
				new TimeCount(60000, 1000, btn_code).start();
				sendRequestStepTwo(1);

			}
		});

		btn_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequestStepTwo(2);
			}
		});
	}

	private void sendRequestStepTwo(int sign) {
		if (sign == 1) {
			// Sends only revPhone, with a null card number and code; the reply goes to this
			// activity's onResponseSuccess.
			WalletApi.getIntance().bindBankCardStepTwo(null, revPhone, null, this,sign);
		}
		else if (sign == 2) {
			 // Uses its own callback, so this reply never reaches onResponseSuccess; the server
			 // message is toasted and "1" closes the screen.
			 WalletApi.getIntance().bindBankCardStepTwo(cardNum, revPhone,
					edittext_code.getText().toString().trim(), new ResponseCallBack<BasicResult>() {

						@Override
						public void onResponseSuccess(BasicResult result) {
							ToastHelper.showToast(context, result.result_message);
							if (result.result_code.equals("1")) {
								finish();
							}
						}

						@Override
						public void onResponseFail(VolleyError error) {

						}
					}, sign);
			 state = 2;
		} 
	}

	private void sendRequestStepOne() {
		// The dialog opened here is closed by onResponseSuccess or onResponseFail.
		startLoadingDialog();
		WalletApi
				.getIntance()
				.bindBankCard(edittext_name.getText().toString().trim(),
						edittext_bank_number.getText().toString().trim(),
						edittext_type.getSelectedItem().toString().trim(),
						edittext_mobile.getText().toString().trim(), this);
		state = 1;
		// Read after the request is queued; both step-two requests use these saved values rather
		// than the fields.
		revPhone = edittext_mobile.getText().toString().trim();
		cardNum = edittext_bank_number.getText().toString().trim();

	}

	/**
	 * Resends the same four field values through reBindBankCard; a "1" reply while state is 1
	 * makes the same switch to step two as onResponseSuccess.
	 */
	private void sendRebindRequest() {
		WalletApi.getIntance().reBindBankCard(
				edittext_name.getText().toString().trim(),
				edittext_bank_number.getText().toString().trim(),
				edittext_type.getSelectedItem().toString().trim(),
				edittext_mobile.getText().toString().trim(),
				new ResponseCallBack<BasicResult>() {
					@Override
					public void onResponseSuccess(BasicResult result) {
						if (result != null && state == 1
								&& result.result_code.equals("1")) {
							bind_card_step_one.setVisibility(View.GONE);
							bind_card_step_two.setVisibility(View.VISIBLE);
							textview_phone.setText(edittext_mobile.getText()
									.toString().trim());
							new TimeCount(60000, 1000, btn_code).start();
						}
						// onResponseSuccess normally closed the dialog before this reply arrives;
						// closing again does nothing because closeSimpleLoadingDialog checks for
						// null.
						cancelLoadingDialog();
					}

					@Override
					public void onResponseFail(VolleyError error) {
						cancelLoadingDialog();
					}
				});
	}

	@Override
	public void onResponseSuccess(BasicResult result) {
		if (result != null) {
			// A code request (sign 1) also replies here with state still 1, so the step-one branch
			// runs only while step one is showing. "-10" triggers a rebind with the current field values.
			if (state == 1 && bind_card_step_one.getVisibility() == View.VISIBLE
					&& result.result_code.equals("1")) {
				bind_card_step_one.setVisibility(View.GONE);
				bind_card_step_two.setVisibility(View.VISIBLE);
				textview_phone.setText(edittext_mobile.getText()
						.toString().trim());
				new TimeCount(60000, 1000, btn_code).start();
			} else if (result.result_code.equals("-10")) {
				sendRebindRequest();
			} else if (state == 2) {
				if (result.result_code.equals("1")) {
					
				} else {
					
				}
			}
		}
		// Runs for every reply, including null, so the dialog from step one always closes.
		cancelLoadingDialog();
	}

	public void help(View view) {
		// Built on the static context, which onResume set to this screen; the positive button
		// starts ACTION_CALL to a fixed number, and the negative one only dismisses.
		new AlertDialog.Builder(BindCardActivity.context)
				.setMessage(
						getResources().getString(R.string.withdraw_activity_help))
				.setPositiveButton("拨打",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:5550100000"));
								startActivity(intent);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	@Override
	public void onResponseFail(VolleyError error) {
		// A failure only closes the dialog; nothing is shown to the user.
		cancelLoadingDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking under TAG alongside the base class's session calls.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
