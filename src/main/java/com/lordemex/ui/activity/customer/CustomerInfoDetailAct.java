package com.lordemex.ui.activity.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.dao.Customer;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.UserIconView;
import com.lordemex.util.AsyncCallback;

public class CustomerInfoDetailAct extends BaseActivity {

	/**
	 * Intent extra key. Its value is cast to the dao Customer, not read as text.
	 */
	public static final String EXTRA_CUSTOMER_STR = "EXTRA_CUSTOMER_STR";

	private String TAG = "[CustomerInfoDetailAct]";

	private TextView nameTv, mobileTv, birthdayTv, cardTypeTv, cardIdTv,emailTv,cityTv,addressTv,descTv,groupTv;

	/**
	 * The code only ever makes the card type, group, id and city rows visible. The email, address
	 * and remarks rows are switched both ways.
	 */
	private LinearLayout cardGroupLayout, cardTypeLayout , cardIdLayout , emailLayout , cityLayout;
	
	private RelativeLayout addressLayout , descLayout;

	private UserIconView iconIv;

	private Customer customer;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_customer_info_detail);

		iconIv = (UserIconView) findViewById(R.id.act_customer_item_icon_iv);
		nameTv = (TextView) findViewById(R.id.act_customer_item_name_tv);
		mobileTv = (TextView) findViewById(R.id.act_customer_item_mobile_tv);
		birthdayTv = (TextView) findViewById(R.id.act_customer_item_birthday_tv);
		findViewById(R.id.act_customer_item_call_iv).setOnClickListener(this);

		cardTypeTv = (TextView) findViewById(R.id.act_customer_item_card_class_tv);
		cardIdTv = (TextView) findViewById(R.id.act_customer_item_card_num_tv);
		emailTv = (TextView) findViewById(R.id.act_customer_item_mall_tx);
		cityTv = (TextView) findViewById(R.id.act_customer_item_city_tv);
		addressTv = (TextView) findViewById(R.id.act_customer_item_address_tv);
		descTv = (TextView) findViewById(R.id.act_customer_item_desc_tv);
		groupTv = (TextView) findViewById(R.id.act_customer_item_card_group_tv);

		cardTypeLayout = (LinearLayout) findViewById(R.id.act_customer_item_card_class_layout);
		cardGroupLayout = (LinearLayout) findViewById(R.id.act_customer_item_card_group_layout);
		cardIdLayout = (LinearLayout) findViewById(R.id.act_customer_item_card_num_layout);
		emailLayout = (LinearLayout) findViewById(R.id.act_customer_item_mall_layout);
		cityLayout = (LinearLayout) findViewById(R.id.act_customer_item_city_layout);
		addressLayout = (RelativeLayout) findViewById(R.id.act_customer_item_address_layout);
		descLayout = (RelativeLayout) findViewById(R.id.act_customer_item_desc_layout);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		registerTitleBack();
		setTitleContent("详细资料");
		registerTitleRightText("编辑", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivityForResult(new Intent(CustomerInfoDetailAct.this, AddOrEditCustomerAct.class).putExtra(
						"EXTRA_IS_TYPE", 2).putExtra("EXTRA_CUSTOMER",
						customer), 1);
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();

		// Without the extra nothing is rendered, and customer stays null.
		if (getIntent().hasExtra(EXTRA_CUSTOMER_STR)) {
			customer = (Customer) getIntent().getExtras().get(EXTRA_CUSTOMER_STR);
			initCustomerData();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.act_customer_item_call_iv:
			// The call icon is ignored when no mobile number is known.
			if (customer != null && customer.getMobile() != null) {
				call();
			}
			break;
		}
	}

	/**
	 * Writes to a view only for non-null values. When the screen is re-rendered after a refresh, a
	 * field that has become null keeps its old text.
	 */
	private void initCustomerData() {
		if (customer != null) {
			if (customer.getImg() != null) {
				iconIv.showIcon(1, customer.getImg(), customer.getName());
			}

			if (customer.getName() != null) {
				nameTv.setText(customer.getName());
			}

			if (customer.getMobile() != null) {
				// Customers with this particular source whose is_policy is not 1 get a masked
				// number, so 13812345678 shows as 138****5678. On this path a number that is not
				// 11 characters long sets no text at all.
				if (customer.getSource().equals("喜从天降获客") && !customer.getIs_policy().equals(1)) {
					if (customer.getMobile().length() == 11) {
						String phone = customer.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
						mobileTv.setText("联系电话：" + phone);
					}
				} else {
					mobileTv.setText("联系电话：" + customer.getMobile());
				}
			}
			
			if (customer.getBirthday() != null) {
				// The value "0000-00-00" and values that fail isNotNull both show the same
				// placeholder text instead of a date.
				if (isNotNull(customer.getBirthday())) {
					if (customer.getBirthday().equals("0000-00-00")) {
						birthdayTv.setText("出生年月：" + "待完善");
					} else {
						birthdayTv.setText("出生年月：" + customer.getBirthday());
					}
				} else {
					birthdayTv.setText("出生年月：" + "待完善");
				}
				
			}
			
			// card_type is a 1-based index into EditAct.cardType, so "2" shows cardType[1]. A
			// value of zero or below is skipped. A non-numeric or out-of-range value throws, which
			// is logged and leaves the row unchanged.
			if (isNotNull(customer.getCard_type()) && customer.getCard_type().length() > 0) {
				try {
					if (Integer.valueOf(customer.getCard_type()) > 0) {
						cardTypeLayout.setVisibility(View.VISIBLE);
						cardTypeTv.setText(EditAct.cardType[Integer.valueOf(customer.getCard_type()) - 1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
					XLog.e(TAG, "customer card type data exception");
				}
			}

			// Uses the same codes as the group-moving screen: 1, 3 and 4. Any other non-zero code
			// still shows the row but leaves its text as it was.
			if (customer.getGroup() != 0) {
				
				switch (customer.getGroup()) {
    				case 1:
    					groupTv.setText("等待跟进");
    					break;
    				case 3:
    					groupTv.setText("准客户");
    					break;
    				case 4:
    					groupTv.setText("签单客户");
    					break;
				}

				cardGroupLayout.setVisibility(View.VISIBLE);
			}
			
			if (isNotNull(customer.getId_card())) {
				cardIdTv.setText(customer.getId_card());
				cardIdLayout.setVisibility(View.VISIBLE);
			}
			
			if (isNotNull(customer.getEmail())) {
				emailTv.setText(customer.getEmail());
				emailLayout.setVisibility(View.VISIBLE);
			} else {
				emailLayout.setVisibility(View.GONE);
			}
			
			if (isNotNull(customer.getProvince())) {
				cityTv.setText(customer.getProvince());
				cityLayout.setVisibility(View.VISIBLE);
			}
			
			if (isNotNull(customer.getAddress())) {
				addressTv.setText(customer.getAddress());
				addressLayout.setVisibility(View.VISIBLE);
			} else {
				addressLayout.setVisibility(View.GONE);
			}
			
			if (isNotNull(customer.getRemarks())) {
				descTv.setText(customer.getRemarks());
				descLayout.setVisibility(View.VISIBLE);
			} else {
				descLayout.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * Reloads the customer by id. The reply replaces the customer field and the whole view is
	 * rendered again.
	 */
	private void requestCustomerDetail(String cId) {

		CustomerApi.detail(cId, new AsyncCallback() {

			@Override
			public void onSuccess(Object obj) {
				customer = (Customer) obj;
				initCustomerData();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reached after an edit or after the call follow-up screen, since both use request code 1.
		// Passing RESULT_OK upward lets the list screen re-sync.
		if (resultCode == RESULT_OK) {
			requestCustomerDetail(String.valueOf(customer.getId()));
			setResult(RESULT_OK);
		}

		// CallService starts its own activity under its own request code, so its result is handed
		// back to it.
		if (requestCode == CallService.REQUEST_CODE_CALL_PHONE) {
			CallService.getInstance().onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * The left button only closes the dialog. The right button closes it and starts the call.
	 */
	private void call() {

		UIUtils.alert(this, null, customer.getMobile(), "取消", "呼叫", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtils.dismissAlertDialog();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UIUtils.dismissAlertDialog();

				CallService.getInstance().initCall(CustomerInfoDetailAct.this, customer.getMobile(),
						new CallService.PhoneCallback() {

							@Override
							public void onCallSuccess() {

								com.lordemex.ui.bean.entity.Customer c = new com.lordemex.ui.bean.entity.Customer();
								c.id = customer.getId();
								c.name = customer.getName();
								c.mobile = customer.getMobile();
								c.img = customer.getImg();
								c.follow_status = 0;

								startActivityForResult(
										new Intent(CustomerInfoDetailAct.this,
												TodoCallBackAct.class)
												.putExtra("EXTRA_CUSTOMER", c), 1);
							}

							@Override
							public void onFailed(int code, String msg) {
								// -1 means dialing permission was refused and -2 means the number
								// is invalid. Other codes are ignored.
								if (code == -1) {

									UIUtils.alert(
											CustomerInfoDetailAct.this,
											null,
											"你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限",
											"取消",
											"去开启",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													UIUtils.dismissAlertDialog();
												}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													Intent localIntent = new Intent();
													// NEW_TASK is added before the settings screen is
													// started from this callback.
													localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													// Gingerbread and later open the per-app details
													// settings through a package: URI. Froyo and earlier
													// use the older settings component with the package
													// name as an extra. Between them the two branches
													// cover every API level.
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
														localIntent
																.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
														localIntent.setData(Uri.fromParts(
																"package",
																getPackageName(),
																null));
													} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
														localIntent
																.setAction(Intent.ACTION_VIEW);
														localIntent
																.setClassName(
																		"com.android.settings",
																		"com.android.settings.InstalledAppDetails");
														localIntent
																.putExtra(
																		"com.android.settings.ApplicationPkgName",
																		getPackageName());
													}
													startActivity(localIntent);

													UIUtils.dismissAlertDialog();
												}
											});
								} else if (code == -2) {
									UIUtils.toastShort("号码有误");
								}
							}
						});
			}
		});
	}
}
