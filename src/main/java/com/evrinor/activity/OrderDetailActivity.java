/*
 * Shows one order, fetched by its order number, and drives what the signed-in member may do with
 * it: pay, cancel, ship, confirm receipt, change price, delay, appeal or chat. onCreate binds
 * views and reads the order number. Each onResume refetches the order, the payment-password flag
 * and the balance, and the order callback stores the order and calls showData to pick the
 * counterpart, labels and buttons. Clicks branch on the btn_pay label or on order status, and
 * payment and receipt share a password popup whose mode lives in mPayViewState. Callbacks that
 * change the order refetch it, and a Handler defers the pay popup and the saving of chat contact
 * data.
 */
package com.evrinor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.api.ChatApi;
import com.evrinor.network.api.OrderApi;
import com.evrinor.network.api.PwdApi;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.HXInfo;
import com.evrinor.network.bean.HXResult;
import com.evrinor.network.bean.LoginResult;
import com.evrinor.network.bean.OrderResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.MD5;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.NoDoubleClickListener;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**
 * Keeps the loaded order and derived role state (isBuyer, chatting counterpart, hxId) in fields,
 * so click handlers act on whatever the latest detail response set. Most handlers dereference
 * order, so they expect a detail response to have arrived.
 */
public class OrderDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView textview_orderid, textview_date, textview_name,
			textview_product_name, textview_product_sum, textview_money,
			title_type, textview_money_change, textview_state,
			textview_change_price;
	private Button btn_pay, btn_cancle, btn_appeal;
	/**
	 * ordersn comes from the launch parameters and identifies the order in every request. hxId is
	 * the counterpart's chat account and stays null until getHXIDByMobile answers.
	 */
	private String ordersn, hxId;
	/**
	 * Replaced on each successful detail response; null until the first one arrives.
	 */
	private OrderResult.Order order;
	private ImageView img_message, img_user;
	// pop
	private Button button_cancel, button_payment;
	private PopupWindow popupWindow;
	private EditText editText_password_popview;

	private View popView;
	private static final int SAVE_CHAT_USER_INFO = 1;
	private static final int PAY_ORDER = 2;

	/**
	 * Set by showData from goods type and role, and only forwarded to the delay-details screen.
	 */
	private boolean isBuyer = false;
	/**
	 * Filled asynchronously by sendIsSetPayRequest on each resume. Until that answer arrives it
	 * stays false, so a 付款 tap leads to the set-password prompt.
	 */
	private boolean isSetPay = false;
	/**
	 * Counterpart's name and member id as chosen in showData. They are used for chat, appeal and
	 * delay screens and for the chat-account lookup.
	 */
	private String chattingName,chattingId;
	/**
	 * Balance string from the last successful getMoney reply. If none has succeeded it is null,
	 * and checkAccountBalance then skips the shortfall check.
	 */
	private String mAccountBalance;
	private RelativeLayout mLeaveLayout,mGoodsLayout;
	/**
	 * 1 means the password popup pays and 2 means it confirms receipt. The field is static, so it
	 * is shared by every instance of this activity and keeps its last value between screens.
	 */
	private static int mPayViewState = 1;
	private TextView mUnitPriceTextView;
	/**
	 * Page name passed to the paired onPageStart and onPageEnd analytics calls.
	 */
	private static final String TAG = "OrderDetailActivity.this";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		initView();
		// getData only reads ordersn. The order itself is requested in onResume, which runs after
		// onCreate.
		getData();
	}

	/**
	 * The reply lands in orderDetailCallBack, which stores the order and re-renders. This runs on
	 * every resume and after each successful change.
	 */
	private void sendOrderDetailRequest() {
		OrderApi.getIntance().orderDetai(ordersn, orderDetailCallBack);
	}
	
	/**
	 * Shows the change-price link only while status is "1", and only to one side: the maker for
	 * goods type "1", the receiver for type "2". Example: a type "2" order at status "1" where the
	 * member equals receiver_id gives VISIBLE; the same order at status "3" gives GONE.
	 */
	private void checkChangePrice(String type){		
		if(type.equals("1") && order.maker_id.equals(AccountManager.getInstance().getMemberId()) && order.status.equals("1"))
		{
			textview_change_price.setVisibility(View.VISIBLE);
		}
		else if(type.equals("2") && order.receiver_id.equals(AccountManager.getInstance().getMemberId()) && order.status.equals("1"))
		{
			textview_change_price.setVisibility(View.VISIBLE);
		}
		else
		{
			textview_change_price.setVisibility(View.GONE);
		}
	}
	/**
	 * Unit price is the total amount divided by the quantity. For example, amount "100" and number
	 * "4" give 25.0, shown as ￥25.0. Both strings must parse as numbers or parseDouble throws. A
	 * quantity of "0" yields Infinity or NaN rather than an exception.
	 */
	private Double getSinglePrice(String amount,String sum){
		Double _money = Double.parseDouble(amount);
		Double _sum = Double.parseDouble(sum);
		return _money / _sum;
	}

	private void showData() {
		textview_orderid.setText(order.ordersn);
		textview_date.setText(order.addtime);
		textview_money.setText("￥" + order.goods_amount);
		textview_product_name.setText(order.goods_name);
		textview_product_sum.setText("X" + order.buy_number);
		// A change_price of "-1" marks an unchanged price, so the payable amount falls back to
		// goods_amount. checkAccountBalance later reads this text back as the amount due.
		if(order.change_price.equals("-1"))
		{
			textview_money_change.setText("￥" + order.goods_amount);
		}
		else
		{
			textview_money_change.setText("￥" + order.change_price);
		}
		mUnitPriceTextView.setText("￥"+getSinglePrice(order.goods_amount, order.buy_number));
		String statusString = "";
		String type = order.goods_type;
		// A missing goods type becomes "-1". It behaves like any type other than "1" in the role
		// logic below and never matches the change-price rule.
		if (type == null) {
			type = "-1";
		}
		checkChangePrice(type);
		// For type "1" the maker's counterpart is labelled buyer and the maker is not the buyer;
		// for other types the roles flip. If the member is neither maker nor receiver, no branch
		// runs, and the label, counterpart and isBuyer keep their previous values.
		if (type.equals("1")) {
			if (order.maker_id.equals(AccountManager.getInstance()
					.getMemberId())) {
				title_type.setText("买家： ");
				String name = "";
				// An empty name falls back to WQXUtil.hideMobileNum of the member id, for display
				// only. chattingName still takes the raw, possibly empty, name.
				if(!order.receiver_name.equals("")){
					name = order.receiver_name;
				}else{
					name = WQXUtil.hideMobileNum(order.receiver_id);
				}
				textview_name.setText(name);
				chattingName = order.receiver_name;
				chattingId = order.receiver_id;
				isBuyer = false;
			} else if (order.receiver_id.equals(AccountManager.getInstance()
					.getMemberId())) {
				title_type.setText("卖家： ");
				String name = "";
				if(!order.maker_name.equals("")){
					name = order.maker_name;
				}else{
					name = WQXUtil.hideMobileNum(order.maker_id);
				}
				textview_name.setText(name);
				chattingName = order.maker_name;
				chattingId = order.maker_id;
				isBuyer = true;
			}
		} else {
			if (order.maker_id.equals(AccountManager.getInstance()
					.getMemberId())) {
				title_type.setText("卖家： ");
				String name = "";
				if(!order.receiver_name.equals("")){
					name = order.receiver_name;
				}else{
					name = WQXUtil.hideMobileNum(order.receiver_id);
				}
				textview_name.setText(name);
				chattingName = order.receiver_name;
				chattingId = order.receiver_id;
				isBuyer = true;
			} else if (order.receiver_id.equals(AccountManager.getInstance()
					.getMemberId())) {
				title_type.setText("买家： ");
				String name = "";
				if(!order.maker_name.equals("")){
					name = order.maker_name;
				}else{
					name = WQXUtil.hideMobileNum(order.maker_id);
				}
				textview_name.setText(name);
				chattingName = order.maker_name;
				chattingId = order.maker_id;
				isBuyer = false;
			}
		}
		// Needs chattingId from the branches above, so it must follow them. The lookup is
		// asynchronous, so hxId stays unset until it answers.
		getHXIDByMobile();
		// The avatar always shows the maker's image, whichever side the member is on.
		ImageLoaderManager.getInstance().displayAvatar(NetWorkConfig.HOST + order.maker_image, img_user);
		// Integer.parseInt throws on a non-numeric status. Statuses outside 1 to 5 leave the
		// buttons as they were and show an empty state text.
		int status = Integer.parseInt(order.status);
		switch (status) {
		// Status 1: for type "2" the maker pays and may cancel; for other types the receiver does.
		// The other side sees no buttons.
		case 1:
			statusString = "买家已下单";
			btn_pay.setText("付款");
			if (order.maker_id.equals(AccountManager.getInstance()
					.getMemberId())) {
				if(type.equals("2")){
					statusString = "卖家已应标";
					// 悬赏单要付款，显示付款按钮
					btn_pay.setVisibility(View.VISIBLE);
					btn_cancle.setVisibility(View.VISIBLE);	
				}else{
					btn_cancle.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
				}
			} else {
				if(type.equals("2")){
					statusString = "卖家已应标";
					btn_pay.setVisibility(View.GONE);
					btn_cancle.setVisibility(View.GONE);
				}else{
					statusString = "买家已下单";
					// 非悬赏单，显示付款按钮
					btn_pay.setText("付款");
					btn_pay.setVisibility(View.VISIBLE);
					btn_cancle.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Status 2 hides both buttons for either side.
		case 2:
			statusString = "订单取消";
			if (order.maker_id.equals(AccountManager.getInstance()
					.getMemberId())) {
				btn_pay.setVisibility(View.GONE);
				btn_cancle.setVisibility(View.GONE);
			} else {
				btn_pay.setVisibility(View.GONE);
				btn_cancle.setVisibility(View.GONE);
			}
			break;
		// Status 3: the shipping side gets 发货 plus the cancel button, which at status "3" opens
		// the cancel-request screen. The shipping side is the receiver for type "2" and the maker
		// otherwise.
		case 3: {
			statusString = "买家已付款";
			if (order.maker_id.equals(AccountManager.getInstance()
					.getMemberId())) {
				if(type.equals("2")){
					// 悬赏单，卖家不可以发货，不显示按钮
					btn_pay.setVisibility(View.GONE);
					btn_cancle.setVisibility(View.GONE);
				}else{
					btn_pay.setText("发货");
					btn_pay.setVisibility(View.VISIBLE);
					btn_cancle.setVisibility(View.VISIBLE);
				}
			} else {
				if(type.equals("2")){
					btn_pay.setText("发货");
					btn_pay.setVisibility(View.VISIBLE);
					btn_cancle.setVisibility(View.VISIBLE);
				}else{
					btn_pay.setVisibility(View.GONE);
					btn_cancle.setVisibility(View.GONE);
				}
			}
			break;
		}
		// Status 4: the paying side (maker for type "2", receiver otherwise) gets 确认收货 and a delay
		// button. The delay button's label depends on whether a delay exists, and delay_status
		// "-1" means none.
		case 4:
			statusString = "卖家已发货";
			btn_pay.setText("确认收货");
			if (order.maker_id.equals(AccountManager.getInstance()
					.getMemberId())) {
				if(type.equals("2")){
					btn_pay.setVisibility(View.VISIBLE);
					if(order.delay_status.equals("-1")){
						btn_cancle.setText("延期收货");
					}else{
						btn_cancle.setText("延期详情");	
					}
					btn_cancle.setVisibility(View.VISIBLE);
				}else{
					btn_pay.setVisibility(View.GONE);
					btn_cancle.setVisibility(View.GONE);
				}
			} else {
				if(type.equals("2")){
					btn_pay.setVisibility(View.GONE);
					btn_cancle.setVisibility(View.GONE);
				}else{
					// 非悬赏单 买家点击确认收货
					btn_pay.setVisibility(View.VISIBLE);
					if(order.delay_status.equals("-1")){
						btn_cancle.setText("延期收货");
					}else{
						btn_cancle.setText("延期详情");	
					}
					btn_cancle.setVisibility(View.VISIBLE);
				}
			}
			// Once a delay exists, either side sees 延期详情, which overrides the hidden state set
			// above. For example, the maker of a type "1" order with any delay_status other than
			// "-1" sees only this button.
			if(!order.delay_status.equals("-1")){
				btn_cancle.setText("延期详情");
				btn_cancle.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			statusString = "交易完成";
			btn_cancle.setVisibility(View.GONE);
			btn_pay.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		textview_state.setText(statusString);
	}

	private void getData() {
		// Reads the order number from the launch parameters through WQXUtil.getActivityParams;
		// every later request uses it.
		ordersn = (String)WQXUtil.getActivityParams(this);
	}

	// init view
	private void initView() {
		// Binds every view and routes clicks to onClick. showData and the click handlers assume
		// these fields are set, so this runs before any request is sent.
		mUnitPriceTextView = (TextView)findViewById(R.id.textview_unitprice);
		mLeaveLayout = (RelativeLayout)findViewById(R.id.layout_leave);
		mLeaveLayout.setOnClickListener(this);
		mGoodsLayout = (RelativeLayout)findViewById(R.id.layout_goods);
		mGoodsLayout.setOnClickListener(this);
		((TextView)findViewById(R.id.textview_product_sum)).setOnClickListener(this);
		
		textview_state = (TextView) findViewById(R.id.textview_state);
		title_type = (TextView) findViewById(R.id.title_type);
		btn_appeal = (Button) findViewById(R.id.button_appeal);
		btn_appeal.setOnClickListener(this);
		img_user = (ImageView)findViewById(R.id.img_user);
		img_user.setOnClickListener(this);

		textview_orderid = (TextView) findViewById(R.id.textview_orderid);
		textview_date = (TextView) findViewById(R.id.textview_date);
		textview_name = (TextView) findViewById(R.id.textview_name);
		img_message = (ImageView) findViewById(R.id.img_message);
		textview_product_name = (TextView) findViewById(R.id.textview_product_name);
		textview_product_name.setOnClickListener(this);
		
		textview_product_sum = (TextView) findViewById(R.id.textview_product_sum);
		textview_money = (TextView) findViewById(R.id.textview_money);
		textview_money_change = (TextView) findViewById(R.id.textview_money_change);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		textview_change_price = (TextView) findViewById(R.id.textview_change_price);
		textview_change_price.setOnClickListener(this);
		
		btn_cancle.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		
		img_message.setOnClickListener(this);
	}

	// popwindow method
	private void addTextWatcher(final EditText editText, final Button btn) {
		// Enables the popup confirm button only when the trimmed input is exactly 6 characters.
		// For example, "123456" turns it blue and clickable, while " 12345 " trims to 5 and greys
		// it out. The click handler separately requires at least 6.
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
				int lenth = 0;
				String editable = s.toString().trim();
				if (editable.equals("")) {
					lenth = 0;
				} else {
					lenth = editable.length();
				}
				if (lenth == 6) {
					btn.setClickable(true);
					btn.setBackgroundResource(R.drawable.blue);
				} else {
					btn.setClickable(false);
					btn.setBackgroundResource(R.color.darkgrey);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The popup buttons, the chat entries, the change-price link and
		// the two action buttons all share this listener.
		switch (v.getId()) {
		case R.id.button_cancel:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.button_payment:
			if (editText_password_popview.getText().toString().trim().length() >= 6) {
				if(mPayViewState == 1)
					sendPayRequest(ordersn, MD5.toMD5(editText_password_popview.getText().toString().trim()) );
				else
					sendReceiptGoodsRequest(ordersn, editText_password_popview.getText().toString().trim());
			}
			break;
		case R.id.layout_goods:
			// Needs order to be loaded; opens the product page for its goods_id.
			startActivity(new Intent(this,ProductDetailsActivity.class)
			.putExtra("goods_id", order.goods_id));
			break;
		case R.id.img_message:
		case R.id.layout_leave:
			// hxId comes from the asynchronous lookup started in showData. Until it answers, chat
			// is refused with a toast.
			if (TextUtils.isEmpty(hxId)) {
				ToastHelper.showToast(context, "暂时无法发起聊天，请稍后再试");
				break;
			}
			Intent intent_add_chat = new Intent(context, ChattingActivity.class);
			intent_add_chat.putExtra("userId", hxId);
			intent_add_chat.putExtra("member_name",chattingName);
			startActivity(intent_add_chat);
			// After opening the chat, the handler asks for the counterpart's profile by chat
			// account and stores it in the local database through saveUserInfo.
			Message msg = Message.obtain();
			msg.what = SAVE_CHAT_USER_INFO;
			msg.obj = hxId;
			handler.sendMessage(msg);
			break;
		case R.id.textview_change_price:
			// 卖家改价
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.edittext_alert_dialog_view, null);
			final EditText editTextChangePrice = (EditText)view.findViewById(R.id.edittext);
			editTextChangePrice.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Any entry starting with "0" is cleared, so "05" and "0.5" both vanish.
					// Otherwise the trimmed text is sent as entered.
					if(s.toString().trim().startsWith("0")){
						editTextChangePrice.setText("");
					}
				}
			});
			new AlertDialog.Builder(this)
					.setMessage("商品改价").setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The reply goes to callBackChangePrice, which refetches the order on
							// success.
							OrderApi.getIntance().change(ordersn,
									editTextChangePrice.getText().toString().trim(), callBackChangePrice);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
			
			break;
		case R.id.button_appeal:
			// Appeals target the counterpart chosen in showData.
			Intent applealIntent = new Intent(context,OrderAppealActivity.class);
			applealIntent.putExtra("receiver_id", chattingId);
			applealIntent.putExtra("receiver_name", chattingName);
			applealIntent.putExtra("oid", ordersn);
			applealIntent.putExtra("state", OrderAppealActivity.APPEAL_ORDER_STATE);
			startActivity(applealIntent);
			break;
		case R.id.btn_cancle:
			// The cancel button's action follows order status, not its label. Status "1" asks to
			// cancel outright, and "3" opens the cancel-request screen with the maker as receiver.
			// Status "4" opens either a new delay request or the existing delay's details,
			// depending on delay_status.
			if (order.status.equals("1")) {
				cancleOrder(ordersn);
			} else if (order.status.equals("3")) {
				Intent intent = new Intent(context,OrderAppealActivity.class);
				intent.putExtra("receiver_id", order.maker_id);
				intent.putExtra("receiver_name", chattingName);
				intent.putExtra("state", OrderAppealActivity.CANCLE_ORDER_STATE);
				intent.putExtra("oid", ordersn);
				startActivity(intent);
			}else if(order.status.equals("4") && order.delay_status.equals("-1")){
				delayOrder(ordersn, order.maker_id);
				
			}else if(order.status.equals("4") && !order.delay_status.equals("-1")){
				delayDetail(ordersn, order.maker_id);
			}
			break;
		case R.id.btn_pay:
			// The pay button's action follows the label that showData set, so the label text and
			// these string comparisons must stay in step.
			String status = btn_pay.getText().toString().trim();
			if (status.equals("付款")) {
				if (isSetPay) {
					// Refetches the order and checks the balance against the payable amount
					// currently shown. The popup itself opens a second later through PAY_ORDER.
					sendOrderDetailRequest();
					checkAccountBalance();
				} else {
					// 去设置支付密码
					gotoSetPassWord();
				}
			} else if (status.equals("发货")) {
				new AlertDialog.Builder(this).setMessage("确认发货")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {}
								})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										sendGoodsRequest(ordersn);
									}
								}).show();
			} else if (status.equals("确认收货")) {
				// Receipt confirmation also needs the payment password, which is collected in
				// popup mode 2.
				initPayView(2);
			} else if (status.equals("提醒买家付款")) {

			} else if (status.equals("提醒卖家发货")) {

			}
			break;
		default:
			break;
		}
	}

	// 环信用户id
	private void getHXIDByMobile() {
		// Resolves the counterpart's member id to a chat account. Failures are ignored, leaving
		// hxId as it was.
		ChatApi.getIntance().getHXIDByMobile(chattingId,
				new ResponseCallBack<HXResult>() {
					@Override
					public void onResponseSuccess(HXResult result) {
						hxId = result.result_data.hx_account;
					}

					@Override
					public void onResponseFail(VolleyError error) {

					}
				});
	}

	ResponseCallBack<OrderResult> orderDetailCallBack = new ResponseCallBack<OrderResult>() {

		@Override
		public void onResponseSuccess(OrderResult result) {
			// Takes the first element of result_data as the order, so a "1" result with an empty
			// list would throw. The loading dialog closes on every outcome.
			if (result.result_code.equals("1")) {
				// init data
				order = result.result_data.get(0);
				showData();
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

	/**
	 * Shared by payment and receipt. "1" refetches the order and shows the server message, and
	 * "-3" offers recharge. "-2" and "-6" offer to retype, which reopens the popup in the same
	 * mode, or to reset the password. Other codes toast the message. popupWindow is dereferenced
	 * in each branch, so a popup must have been created.
	 */
	private ResponseCallBack<BasicResult> callBackPay = new ResponseCallBack<BasicResult>() {

		@Override
		public void onResponseSuccess(BasicResult result) {
			if (result.result_code.equals("1")) {
				sendOrderDetailRequest();
				new AlertDialog.Builder(OrderDetailActivity.this)
						.setMessage(result.result_message)
						.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			} else if ("-3".equals(result.result_code)) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				new AlertDialog.Builder(OrderDetailActivity.this)
						.setMessage(result.result_message)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("充值",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										WQXUtil.gotoActivity(context,
												RechargeActivity.class);
									}
								}).show();
			} else if ("-2".equals(result.result_code) || "-6".equals(result.result_code)) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				new AlertDialog.Builder(OrderDetailActivity.this)
						.setMessage(result.result_message)
						.setNegativeButton("重新输入",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										initPayView(mPayViewState);
									}
								})
						.setPositiveButton("忘记密码",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										MySecurityManager.getInstance().gotoSecurityCheck(context,MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
									}
								}).show();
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
	
	private ResponseCallBack<BasicResult> callBackChangePrice = new ResponseCallBack<BasicResult>() {
		
		@Override
		public void onResponseSuccess(BasicResult result) {
			// Always toasts the server message; only a "1" result refreshes the order.
			ToastHelper.showToast(context, result.result_message);
			if(result.result_code.equals("1")){
				sendOrderDetailRequest();
			}
			cancelLoadingDialog();
		}
		
		@Override
		public void onResponseFail(VolleyError error) {
			cancelLoadingDialog();
		}
	};

	private void cancleOrder(final String oid) {
		// Asks for confirmation first. The cancel call passes an empty second argument and reuses
		// callBackGoods, so success refreshes the order and shows the server message.
		new AlertDialog.Builder(this).setMessage("您是否要取消订单？")
				.setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startLoadingDialog();
						WalletApi.getIntance().cancleOrder(oid, "",callBackGoods);
					}
				}).setNegativeButton("继续付款", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
	}

	private void delayOrder(String oid, String maker_id) {
		// Starts the delay-request screen for this order against the counterpart.
		Intent applealIntent = new Intent(context,OrderAppealActivity.class);
		applealIntent.putExtra("receiver_id", chattingId);
		applealIntent.putExtra("receiver_name", chattingName);
		applealIntent.putExtra("state", OrderAppealActivity.DELAY_ORDER_STATE);
		applealIntent.putExtra("oid", oid);
		startActivity(applealIntent);
	}

	private void delayDetail(String oid, String maker_id){
		// Adds maker id, goods type and isBuyer to what delayOrder sends, and opens the details
		// state instead.
		Intent applealIntent = new Intent(context,OrderAppealActivity.class);
		applealIntent.putExtra("receiver_id", chattingId);
		applealIntent.putExtra("maker_id", order.maker_id);
		applealIntent.putExtra("type", order.goods_type);
		applealIntent.putExtra("receiver_name", chattingName);
		applealIntent.putExtra("isBuyer",isBuyer);
		applealIntent.putExtra("state", OrderAppealActivity.DELAY_ORDER_STATE_DETAILS);
		applealIntent.putExtra("oid", oid);
		startActivity(applealIntent);
	}
	
	/**
	 * Handles cancel and ship replies: "1" refetches and shows the message, and any other code
	 * toasts it.
	 */
	private ResponseCallBack<BasicResult> callBackGoods = new ResponseCallBack<BasicResult>() {

		@Override
		public void onResponseSuccess(BasicResult result) {
			if (result.result_code.equals("1")) {
				sendOrderDetailRequest();
				new AlertDialog.Builder(OrderDetailActivity.this)
						.setMessage(result.result_message)
						.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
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

	// check owner balance
	private void checkAccountBalance() {
		// Reads the payable amount back from the display by dropping the leading ￥. For example,
		// "￥88.5" gives "88.5", and a balance of "50" leaves -38.5, so the insufficient-balance
		// dialog appears. With no balance loaded the expression is 0 and the popup proceeds.
		String currntMoney = textview_money_change.getText().toString().substring(1);
		if ((mAccountBalance == null ? 0 : Double.parseDouble(mAccountBalance) - Double.parseDouble(currntMoney)) < 0) {
			new AlertDialog.Builder(OrderDetailActivity.this)
					.setMessage("您的余额不足")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setPositiveButton("充值", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									WQXUtil.gotoActivity(context,RechargeActivity.class);
								}
							}).show();
		} else {
			// The popup opens a second later through the handler. By then the refetch started just
			// before may have replaced order, whose price the popup shows.
			handler.sendEmptyMessageDelayed(PAY_ORDER,1000);
			
		}
	}

	private void sendPayRequest(String oid, String pwd) {
		startLoadingDialog();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Hides the popup, then pays using order.ordersn from the loaded order with the given
		// password; the reply goes to callBackPay.
		WalletApi.getIntance().pay(order.ordersn, pwd, callBackPay);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE_CHAT_USER_INFO: {
				String username = (String) msg.obj;
				getHxInfo(username);
				break;
			}
			case PAY_ORDER:
				 // 输入支付密码
				initPayView(1);
				break;
			default:
				break;
			}
		}
	};	

	private void initPayView(int type) {
		// Each call builds a fresh full-screen popup and rebinds its buttons, replacing the
		// previous popupWindow reference. Mode 1 pays and mode 2 confirms receipt.
		mPayViewState = type; 
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		popView = layoutInflater.inflate(R.layout.dialog_payment, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The window was just constructed, so it is not yet showing, and the show branch runs
		// anchored to textview_orderid.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation(textview_orderid,
					Gravity.BOTTOM|Gravity.RIGHT, 10, 10);
		}
		button_cancel = (Button) popView.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		button_payment = (Button) popView.findViewById(R.id.button_payment);
		final TextView pop_money = (TextView) popView.findViewById(R.id.textview_money);
		button_payment.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// Pay mode sends the MD5.toMD5 form of the trimmed password through
				// sendPayRequest. Receipt mode sends the trimmed text to sendReceiptGoodsRequest.
				if (editText_password_popview.getText().toString().trim().length() >= 6) {
					if(mPayViewState == 1)
						sendPayRequest(ordersn, MD5.toMD5(editText_password_popview.getText().toString().trim()));
					else
						sendReceiptGoodsRequest(ordersn, editText_password_popview.getText().toString().trim());
				}
			}
		});
		
		// Mode 2 hides the amount. Mode 1 shows the changed price unless it is "-1", matching
		// showData.
		if(type == 2){
			pop_money.setVisibility(View.GONE);
			button_payment.setText("确认收货");
		}else{
			if("-1".equals(order.change_price))
				pop_money.setText("￥" + order.goods_amount);
			else
				pop_money.setText("￥" + order.change_price);
		}
		
		editText_password_popview = (EditText) popView
				.findViewById(R.id.edittext_password);
		editText_password_popview.setLongClickable(false);
		// The button keeps its layout state until the first edit triggers the watcher.
		addTextWatcher(editText_password_popview, button_payment);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard for password entry.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 确认收货
	private void sendReceiptGoodsRequest(String oid, String pwd) {
		startLoadingDialog();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Reuses callBackPay, so receipt replies get the same result-code handling, and a retype
		// reopens mode 2.
		OrderApi.getIntance().receipt(oid, pwd, callBackPay);
	}

	private void sendGoodsRequest(String oid) {
		startLoadingDialog();
		// Confirmation happens in the dialog before this runs; the reply goes to callBackGoods.
		OrderApi.getIntance().send(oid, callBackGoods);
	}

	// 获取用户是否设置支付密码
	private void sendIsSetPayRequest() {
		// Any reply code other than "1" clears isSetPay. A failed request leaves the previous
		// value.
		PwdApi.getIntance().getIsSetPay(new ResponseCallBack<BasicResult>() {
			@Override
			public void onResponseSuccess(BasicResult result) {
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

	private void gotoSetPassWord() {
		new AlertDialog.Builder(this).setMessage("为了您的账户安全，请前往设置支付密码")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								WQXUtil.gotoActivityWithParams(context,
										PwdManagerActivity.class,MySecurityManager.SET_PAY_PWD_REQUEST_CODE);
							}
						}).show();
	}

	private void getHxInfo(final String username) {
		// Maps a chat account back to member data; only a "1" reply is saved.
		ChatApi.getIntance().getMobileByHXID(username,
				new ResponseCallBack<HXResult>() {
					@Override
					public void onResponseSuccess(HXResult result) {
						if ("1".equals(result.result_code)) {
							saveUserInfo(result, username);
						}
					}

					@Override
					public void onResponseFail(VolleyError error) {
					}
				});
	}

	private void saveUserInfo(HXResult result, String userName) {
		try {
			// Deletes stored rows for this chat account before saving, so the table keeps one
			// entry per account. Database errors are printed and otherwise ignored.
			DbUtils userDb = DbUtils.create(context);
			userDb.delete(HXInfo.class,
					WhereBuilder.b("hx_account", "=", userName));
			HXInfo info = new com.evrinor.network.bean.HXInfo();
			info.member_image = result.result_data.member_image;
			info.member_id = result.result_data.member_id;
			info.member_name = result.result_data.member_name;
			info.hx_account = userName;
			userDb.save(info);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private void sendAccountBalanceRequest() {
		// Only a non-null "1" reply updates mAccountBalance; failures keep the last known value.
		AccountApi.getIntance().getMoney(new ResponseCallBack<LoginResult>() {
			@Override
			public void onResponseSuccess(LoginResult result) {
				if (result != null && result.result_data!=null && "1".equals(result.result_code)) {
					mAccountBalance = result.result_data.member_money;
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
		// The three requests run in parallel, and their replies arrive in any order. isSetPay and
		// the balance keep their older values until their own replies arrive.
		sendOrderDetailRequest();
		sendIsSetPayRequest();
		sendAccountBalanceRequest();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending PAY_ORDER, so the delayed popup cannot open after the activity is gone.
		handler.removeMessages(PAY_ORDER);
		super.onDestroy();
	}
	
}
