/*
 * Android screen that lists orders under two tabs and lets the user act on each one. The left tab
 * (page 1) loads through repOrder and the right tab (page 2) through myOrder, and both feed the
 * same list adapter. The payment path runs in this order: a row's pay button calls
 * onRightBtnClick, which checks the pay-password flag and the cached balance, then fetches order
 * detail for the changed price, then posts PAY_ORDER so the handler opens the password popup.
 * Submitting the popup either pays, sending the MD5 of the password, or confirms receipt, sending
 * the trimmed password as typed. After any action that succeeds, notifayData(page) reloads
 * whichever tab is current.
 */
package com.evrinor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.adapter.OrderAdapter;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.api.OrderApi;
import com.evrinor.network.api.PwdApi;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.LoginResult;
import com.evrinor.network.bean.OrderResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.MD5;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.NoDoubleClickListener;
import com.evrinor.util.ToastHelper;
import com.evrinor.view.pullableview.MyListener;
import com.evrinor.view.pullableview.PullToRefreshLayout;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**
 * Acts as the list-load callback for both tabs, as the click listener for the tabs and the popup's
 * cancel button, and as the adapter's receiver for row button presses.
 */
public class OrderActivity extends BaseFragmentActivity implements ResponseCallBack<OrderResult>, View.OnClickListener ,OrderAdapter.IOrderInterface {
	/**
	 * Message code posted by orderDetailCallBack once the changed price is known; handled by the
	 * handler below.
	 */
	private static final int PAY_ORDER = 2;
	private static final String TAG = "OrderActivity.this";
	private ListView listview;
	private OrderAdapter orderAdapter;
	private TextView textview_left, textview_right;
	/**
	 * 1 means the left tab and 2 the right tab; it decides which list request a refresh sends,
	 * which remind endpoint is used, which cache the failure path reads, and what notifayData
	 * reloads.
	 */
	private int page = 1;
	private PopupWindow popupWindow;
	private View popView;
	private Button button_payment, button_cancel;
	private EditText editText_password_popview;
	private String mOid;
	/**
	 * Static, so it is shared by every instance of this screen; 1 means pay and 2 means confirm
	 * receipt. initPayView sets it, and the submit handlers and the "retry" button in callBack
	 * read it.
	 */
	private static int mPayViewState = 1;
	/**
	 * Amount text from the adapter; sendOrderDetailRequest drops its first character before
	 * parsing, so "￥12.50" is read as 12.50.
	 */
	private String mAmount;
	/**
	 * "-1" means no changed price, in which case the popup shows mAmount; any other value is shown
	 * with a ￥ prefix.
	 */
	private String mChangePrice;
	private PullToRefreshLayout refresh_view;
	private TextView no_data;
	/**
	 * Refreshed on every onResume; it stays false until that response arrives, so a pay tap made
	 * earlier goes to the set-password prompt.
	 */
	private boolean isSetPay = false;
	private boolean mDestroyed = false;
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_ORDER:
				if (!mDestroyed) {
					initPayView(1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Null until getMoney succeeds with code "1".
	 */
	private String mAccountBalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);

		initView();
		
		initRefreshView();
		
		// Loads the left tab first, which matches the initial page value of 1.
		sendReOrderRequest();
		
		sendAccountBalanceRequest();

	}

	private void initRefreshView() {
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new MyListener());
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down reloads only the current tab.
				if (page == 1) {
					sendReOrderRequest();
				} else {
					sendMyOrderRequest();
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more ends at once because both list requests fetch the whole list.
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}

		});
	}

	private void sendReOrderRequest() {
		OrderApi.getIntance().repOrder(this);
	}

	private void sendMyOrderRequest() {
		OrderApi.getIntance().myOrder(this);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		no_data = (TextView) findViewById(R.id.no_data);
		textview_left = (TextView) findViewById(R.id.textview_left);
		textview_right = (TextView) findViewById(R.id.textview_right);
		textview_right.setOnClickListener(this);
		textview_left.setOnClickListener(this);

		textview_left.setSelected(true);
		textview_left.setTextColor(getResources().getColor(R.color.white));
		orderAdapter = new OrderAdapter(this);
		listview.setAdapter(orderAdapter);

	}

	private void sendOrderDetailRequest(String ordersn) {
		String currntMoney = mAmount.substring(1);
		// A null balance gives a difference of 0, so the check passes and the order is fetched.
		// With a balance of "10.00" and an amount of "￥12.50" the difference is -2.5, and the
		// shortfall dialog appears instead.
		double substract = mAccountBalance == null ? 0 : Double.parseDouble(mAccountBalance)
				- Double.parseDouble(currntMoney);
		if (substract < 0) {

			new AlertDialog.Builder(this).setMessage("您的余额不足")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					})
					.setPositiveButton("充值", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							WQXUtil.gotoActivity(context, RechargeActivity.class);
						}
					}).show();
		} else {

			startLoadingDialog();
			// On success the callback stores the changed price and posts PAY_ORDER; the loading
			// dialog is closed in both outcomes.
			OrderApi.getIntance().orderDetai(ordersn, orderDetailCallBack);
		}

	}

	ResponseCallBack<OrderResult> orderDetailCallBack = new ResponseCallBack<OrderResult>() {

		@Override
		public void onResponseSuccess(OrderResult result) {
			// Code "1" is success; only the first element's change_price is read, so success needs
			// a non-empty result_data.
			if (result.result_code.equals("1")) {
				mChangePrice = result.result_data.get(0).change_price;
				// Goes through the handler rather than calling initPayView directly, so a response
				// that arrives after onDestroy opens no popup.
				handler.sendEmptyMessage(PAY_ORDER);
			} else {
				ToastHelper.showToast(context, result.result_message);
			}
			cancelLoadingDialog();
		}

		@Override
		public void onResponseFail(VolleyError error) {
			cancelLoadingDialog();
		}

	};

	private void initPayView(int payViewState) {
		// Writes the static mode that the submit listener checks at click time.
		this.mPayViewState = payViewState;

		popView = LayoutInflater.from(context).inflate(
				R.layout.dialog_payment, null);
		// Full-screen and focusable so the password field can take keyboard input, while outside
		// touches are ignored.
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// Anchored to the list view at the bottom-right corner, offset by 10 pixels.
			popupWindow.showAtLocation(listview, Gravity.BOTTOM | Gravity.RIGHT, 10, 10);
		}
		button_cancel = (Button) popView.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		button_payment = (Button) popView.findViewById(R.id.button_payment);
		TextView pop_money = (TextView) popView
				.findViewById(R.id.textview_money);
		// An empty entry shows a toast; six or more trimmed characters send the pay or receipt
		// request; one to five characters do nothing. The text watcher leaves the button clickable
		// only at exactly six.
		button_payment.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				if (editText_password_popview.getText().toString().trim()
						.equals("")) {
					ToastHelper.showToast(context, "请输入支付密码");
				} else if (editText_password_popview.getText().toString().trim()
						.length() >= 6) {
					if (mPayViewState == 1) {
						sendPayRequest(
								mOid,
								MD5.toMD5(editText_password_popview.getText()
										.toString().trim()));
					} else {
						sendReceiptGoodsRequest(mOid, editText_password_popview
								.getText().toString().trim());
					}
				}
			}
		});
		// Receipt mode hides the amount and relabels the button; pay mode shows either the changed
		// price or the original amount.
		if (payViewState == 2) {
			pop_money.setVisibility(View.GONE);
			button_payment.setText("确认收货");
		} else {
			if ("-1".equals(mChangePrice)) {
				pop_money.setText(mAmount);
			} else {
				pop_money.setText("￥" + mChangePrice);
			}
		}
		// The submit listener reads this field when it is clicked, so assigning it after the
		// listener has been created still works.
		editText_password_popview = (EditText) popView
				.findViewById(R.id.edittext_password);
		editText_password_popview.setLongClickable(false);
		addTextWatcher(editText_password_popview, button_payment);
		editText_password_popview.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it opens over the focused password field.
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		
	}

	private void addTextWatcher(EditText editText, final Button btn) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String editable = arg0.toString().trim();
				// Enables the button only at exactly six trimmed characters: "12345" and "1234567"
				// both leave it grey and not clickable.
				int length = editable.equals("") ? 0 : editable.length();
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

	private void showData(OrderResult result) {
		// A null or empty response shows the "no data" label.
		if (result == null || result.result_data == null
				|| result.result_data.size() == 0) {
			no_data.setVisibility(View.VISIBLE);
		} else {
			no_data.setVisibility(View.GONE);
		}

		// A null result leaves the adapter unchanged; the failure path has already ended the
		// refresh animation.
		if (result != null) {
			orderAdapter.setData(result.result_data);
			orderAdapter.notifyDataSetChanged();

			// Item listeners are re-bound on every load, but they read rows from the adapter at
			// click time.
			setListener(result);
			refresh_view.refreshFinish(0);

		}
	}

	@Override
	public void onResponseSuccess(OrderResult result) {
		showData(result);
		cancelLoadingDialog();
	}

	@Override
	public void onResponseFail(VolleyError error) {
		cancelLoadingDialog();
		refresh_view.refreshFinish(0);
		// On a network failure it shows the cached response for the current tab's endpoint.
		if (page == 2) {
			showData(WQXUtil.getRequestCache(NetWorkConfig.my_order,
					OrderResult.class));
		} else {
			showData(WQXUtil.getRequestCache(NetWorkConfig.rep_order,
					OrderResult.class));
		}

	}

	private void setListener(final OrderResult result) {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				OrderResult.Order order = (OrderResult.Order) orderAdapter.getItem(position);
				// A tap opens the detail screen and passes the order number.
				WQXUtil.gotoActivityWithParams(context, OrderDetailActivity.class, order.ordersn);

			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {

				new AlertDialog.Builder(OrderActivity.this)
						.setMessage("确认删除订单")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Reads the row from the adapter when the user confirms, not when
								// the long-press happens.
								sendDeleteOrderRequest(orderAdapter.getData()
										.get(arg2).ordersn);
							}

						}).show();
				// Returning true consumes the long-press, so the item click does not also fire.
				return true;
			}
		});
	}

	public void changeBackGround(TextView textview, TextView textview2) {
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
			if (editText_password_popview.getText().toString().trim()
					.equals("")) {
				ToastHelper.showToast(context, "请输入支付密码");
			} else if (editText_password_popview.getText().toString().trim()
					.length() >= 6) {
				if (mPayViewState == 1) {
					sendPayRequest(
							mOid,
							MD5.toMD5(editText_password_popview.getText()
									.toString().trim()));
				} else {
					sendReceiptGoodsRequest(mOid, editText_password_popview
							.getText().toString().trim());
				}
			}
			break;
		case R.id.textview_left:
			// The left tab sets page before sending its request and the right tab sets it after;
			// both are set before any response can arrive.
			page = 1;
			changeBackGround(textview_left, textview_right);
			sendReOrderRequest();
			textview_left.setSelected(true);
			textview_right.setSelected(false);
			textview_left.setTextColor(getResources().getColor(R.color.white));
			textview_right.setTextColor(getResources().getColor(
					R.color.actionbar));
			break;
		case R.id.textview_right:
			changeBackGround(textview_right, textview_left);
			sendMyOrderRequest();
			page = 2;
			textview_right.setSelected(true);
			textview_left.setSelected(false);
			textview_left.setTextColor(getResources().getColor(
					R.color.actionbar));
			textview_right
					.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	private void sendPayRequest(String oid, String pwd) {
		startLoadingDialog();
		// The popup closes before the request is sent; callBack handles the result.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();

		}
		WalletApi.getIntance().pay(oid, pwd, callBack);
	}

	/**
	 * Shared by pay and receipt. Code "1" shows the message; "-3" offers recharge; "-2" or "-6"
	 * offers to reopen the popup in the same mode or to start the forgot-password check; anything
	 * else becomes a toast. The current tab reloads whatever the code.
	 */
	private ResponseCallBack<BasicResult> callBack = new ResponseCallBack<BasicResult>() {

		@Override
		public void onResponseSuccess(BasicResult result) {
			if (result.result_code.equals("1")) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				new AlertDialog.Builder(OrderActivity.this)
						.setMessage(result.result_message)
						.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).show();
			} else if ("-3".equals(result.result_code)) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				new AlertDialog.Builder(OrderActivity.this)
						.setMessage(result.result_message)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						})
						.setPositiveButton("充值", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								WQXUtil.gotoActivity(context, RechargeActivity.class);

							}
						}).show();
			} else if ("-2".equals(result.result_code) || "-6".equals(result.result_code)) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				new AlertDialog.Builder(OrderActivity.this)
				.setMessage(result.result_message)
				.setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface arg0, int arg1) {
						// Reopens the popup in the mode that failed, so a receipt retry stays in
						// receipt mode.
						initPayView(mPayViewState);
					}
				})
				.setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {
						MySecurityManager.getInstance().gotoSecurityCheck(OrderActivity.context, MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
					}
				}).show();
			}
			else {
				ToastHelper.showToast(OrderActivity.this,
						result.result_message);
			}
			notifayData(page);
			cancelLoadingDialog();
		}

		@Override
		public void onResponseFail(VolleyError error) {
			cancelLoadingDialog();
		}

	};

	@Override
	public void onRightBtnClick(final String oid, String status, String amount) {
		mOid = oid;
		mAmount = amount;
		if (status.equals("付款")) {
			// Paying needs a pay password to be set; otherwise the user is asked to set one.
			if (isSetPay) {
				sendOrderDetailRequest(mOid);
			} else {
				gotoSetPassWord();
			}
		} else if (status.equals("发货")) {
			new AlertDialog.Builder(this)
					.setMessage("确认发货")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							sendGoodsRequest(oid);

						}

					}).show();
		} else if (status.equals("确认收货")) {
			// Receipt skips the balance check and the detail fetch and opens the popup directly.
			initPayView(2);
		} else if (status.equals("提醒买家付款")) {
			remindRequest(oid);
		} else if (status.equals("提醒卖家发货")) {
			remindRequest(oid);

		}
	}

	private void remindRequest(String oid) {
		// The remind endpoint matches the tab the order was listed under.
		if (page == 1) {
			OrderApi.getIntance().remindRepOrder(oid, callBackGoods);
		} else {
			OrderApi.getIntance().remindMyOrder(oid, callBackGoods);
		}

	}

	private void sendReceiptGoodsRequest(String oid, String pwd) {
		startLoadingDialog();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		OrderApi.getIntance().receipt(oid, pwd, callBack);
	}

	private void sendGoodsRequest(String oid) {
		startLoadingDialog();
		OrderApi.getIntance().send(oid, callBackGoods);
	}

	private void sendDeleteOrderRequest(String oid) {
		startLoadingDialog();
		OrderApi.getIntance().orderDel(oid, callBackGoods);
	}

	/**
	 * Shared by ship, remind, delete and cancel; only code "1" reloads the current tab.
	 */
	private ResponseCallBack<BasicResult> callBackGoods = new ResponseCallBack<BasicResult>() {

		@Override
		public void onResponseSuccess(BasicResult result) {
			if (result.result_code.equals("1")) {
				new AlertDialog.Builder(OrderActivity.this)
						.setMessage(result.result_message)
						.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).show();
				notifayData(page);
			} else {
				ToastHelper.showToast(OrderActivity.this, result.result_message);
			}
			cancelLoadingDialog();
		}

		@Override
		public void onResponseFail(VolleyError error) {
			cancelLoadingDialog();
		}

	};

	@Override
	public void onleftBtnClick(final String oid, String maker_id, int status) {
		// Status 1 cancels, 3 opens an appeal and 4 asks for a delay; any other value is ignored.
		if (status == 1) {
			cancleOrder(oid);
		} else if (status == 3) {// 提交申诉
			Intent applealIntent = new Intent(context, OrderAppealActivity.class);
			applealIntent.putExtra("receiver_id", maker_id);
			applealIntent.putExtra("receiver_name", maker_id);
			applealIntent.putExtra("state", 3);
			applealIntent.putExtra("oid", oid);
			startActivity(applealIntent);
		} else if (status == 4) {// 申请延期
			delayOrder(oid, maker_id);
		}
	}

	private void cancleOrder(final String oid) {
		new AlertDialog.Builder(this)
		.setMessage("您是否要取消订单？")
		.setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startLoadingDialog();
						// The cancel request is sent with an empty second argument, and its result
						// goes to callBackGoods.
						WalletApi.getIntance().cancleOrder(oid, "", callBackGoods);
						
					}
				})
				.setNegativeButton("继续付款", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}


	private void delayOrder(final String oid, String maker_id) {
		Intent applealIntent = new Intent(context, OrderAppealActivity.class);
		applealIntent.putExtra("receiver_id", maker_id);
		// Same screen as the appeal, opened with the delay state instead of 3.
		applealIntent.putExtra("state", OrderAppealActivity.DELAY_ORDER_STATE);
		applealIntent.putExtra("oid", oid);
		startActivity(applealIntent);
	}

	private void notifayData(int page) {
		// Page values other than 1 and 2 send no request.
		switch (page) {
		case 1:
			sendReOrderRequest();
			break;
		case 2:
			sendMyOrderRequest();
			break;

		}
	}
	private void gotoSetPassWord() {
		new AlertDialog.Builder(this)
		.setMessage("为了您的账户安全，请前往设置支付密码")
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Opens the password manager with the set-pay-password request code as its
						// parameter.
						WQXUtil.gotoActivityWithParams(context, PwdManagerActivity.class, MySecurityManager.SET_PAY_PWD_REQUEST_CODE);
						
					}
				}).show();
	}

	private void sendIsSetPayRequest() {
		PwdApi.getIntance().getIsSetPay(new ResponseCallBack<BasicResult>() {

			@Override
			public void onResponseSuccess(BasicResult result) {
				// Any code other than "1" clears the flag; a network failure leaves the previous
				// value in place.
				if (result.result_code.equals("1")) {
					isSetPay = true;
				} else {
					isSetPay = false;
				}
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}
		});
	}
	
	private void sendAccountBalanceRequest() {
		AccountApi.getIntance().getMoney(new ResponseCallBack<LoginResult>() {

			@Override
			public void onResponseSuccess(LoginResult result) {
				// The balance changes only on code "1" with data present; otherwise the last value
				// stays.
				if (result != null && result.result_data != null) {
					if ("1".equals(result.result_code)) {
						mAccountBalance = result.result_data.member_money;
					}
				}
			}

			@Override
			public void onResponseFail(VolleyError error) {

			}
		});
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Re-checking the flag and reloading the tab here means that returning from recharge,
        // detail or password screens shows current state.
        sendIsSetPayRequest();
        notifayData(page);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
    @Override
    protected void onDestroy() {
        // The flag is set and any pending PAY_ORDER is removed before teardown, so no popup is
        // built on a destroyed screen.
        mDestroyed = true;
        handler.removeMessages(PAY_ORDER);
        super.onDestroy();
    }

}
