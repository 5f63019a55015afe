/*
 * Shows one screen that serves four order flows: appeal, delay request, cancellation, and viewing
 * a delay's details. The integer "state" extra picks the flow. onCreate reads the launch extras in
 * getData, binds views and shows or hides them for the state in initView, fills the order and
 * counterparty text in setData, then wires the buttons in setListener. Delay, delay reply and
 * cancel send the typed reason through OrderApi or WalletApi with the shared callback, while an
 * appeal posts a multipart form with xUtils carrying at most one file. Picked photos return
 * through onActivityResult, which counts them in image_sum and leaves the path to upload in
 * cameraPhotoPath.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.network.api.OrderApi;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.DelayDetailResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.ToastHelper;
import com.evrinor.view.TitleBar;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.io.File;

/**
 * 申诉订单界面
 */
public class OrderAppealActivity extends BaseFragmentActivity {
	private Button btn_submit;
	private Button btn_delay;
	private Button btn_agree;
	private Button btn_reject;
	private EditText editText_reason;
	private TextView textview_orderId;
	private TextView textview_memberId;
	private ImageView mImage1;
	private ImageView mImage2;
	private ImageView mImage3;
	private ImageView imagebutton_add;
	/**
	 * Holds the camera output path, then is overwritten with the cropped path from either the
	 * camera or the album; it is the only file sendAppealRequest attaches, as image1.
	 */
	private String cameraPhotoPath;
	private String cropCameraPhotoPath;
	private String cropAlbumPath;
	private String albumPath;
	/**
	 * Number of the next image slot for a picked photo. onActivityResult increments it after each
	 * accepted pick and refuses picks once it exceeds UPLOAD_IMG_SIZE, so with the limit at 1 only
	 * the first pick is taken.
	 */
	private int image_sum = 1;
	// 当前显示的图片like1,2,3
	private ImageView currentImg;
	private TitleBar titleBar;
	private Spinner spiner_day;
	/**
	 * One of the four *_ORDER_STATE constants from the launch Intent; it decides the layout in
	 * showViewByState, the counterparty label in setData and what btn_submit does.
	 */
	private int state;
	private RelativeLayout layout_day;
	private TextView title_id;
	private TextView textview_day;
	private TextView textview_state;
	/**
	 * Read only in the details state; when a fetched delay was rejected, it decides whether
	 * btn_delay is shown again.
	 */
	private boolean isBuyer = false;
	private TextView textview_date;
	private RelativeLayout layout_date;
	private LinearLayout layout_delay;
	/**
	 * Compared with the current member id in showViewByState to decide whether the agree/reject
	 * row appears.
	 */
	private String maker_id;
	private TextView textview_tips;
	private String receiver_name;
	private String receiver_id;
	private String oid;
	// 上传图片限制
	private int UPLOAD_IMG_SIZE = 1;
	/**
	 * Compared with "2" together with maker_id in showViewByState.
	 */
	private String type;
	public static final int APPEAL_ORDER_STATE = 1;// 申诉
	public static final int DELAY_ORDER_STATE = 2;// 延期
	public static final int CANCLE_ORDER_STATE = 3;// 取消交易
	public static final int DELAY_ORDER_STATE_DETAILS = 4;// 延期详情
	/**
	 * Page name reported to Umeng page statistics in onResume and onPause.
	 */
	private static final String TAG = "OrderAppealActivity.this";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_appeal_activity);
		// getData must run first, because initView calls showViewByState, which reads state,
		// maker_id and type, and in the details state it starts a request using oid.
		getData();
		initView();
		setData();
		setListener();
	}

	private void setListener() {
		btn_delay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens another instance of this activity in DELAY_ORDER_STATE for the same order;
				// btn_delay is made visible only after a fetched delay came back rejected and
				// isBuyer is true.
				delayOrder(oid, maker_id);
			}
		});
		imagebutton_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder cameraBuilder = new AlertDialog.Builder(OrderAppealActivity.this)
						.setItems(R.array.camera,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										// Item 0 opens the album with request code 17 and item 1
										// the camera with code 1; the camera call's returned path
										// is kept so the matching case in onActivityResult can
										// load the photo from it.
										switch (i) {
										case 0:// 相册
											alburm(17);
											break;
										case 1:// 拍照
											cameraPhotoPath = photo(1);
											break;
										}
									}
								});
				cameraBuilder.show();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-reason check runs before the state check, so every state needs
				// non-empty text, including the details view, where the reason is filled from the
				// server and the button reads 查看订单.
				if (editText_reason.getText().toString().equals("")) {
					ToastHelper.showToast(context, "请输入理由");
				} else if (state == DELAY_ORDER_STATE) {
					sendDelayOrderRequest();
				} else if (state == CANCLE_ORDER_STATE) {
					cancleOrderRequest();
				}else if (state == DELAY_ORDER_STATE_DETAILS) {
					finish();
				} else if (state == APPEAL_ORDER_STATE) {
					// An appeal asks for confirmation first; 取消 closes the dialog without sending,
					// and 确认提交 starts sendAppealRequest.
					new AlertDialog.Builder(OrderAppealActivity.this)
							.setMessage(
									"请确认是否将订单为" + oid
											+ "的不合理问题反馈给我们？我们将在3个工作日内进行处理，请耐心等待")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
										}
									})
							.setPositiveButton("确认提交",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											sendAppealRequest();
										}
									}).show();
				}
			}
		});
		btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDelaReply("agree");
			}
		});
		btn_reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDelaReply("reject");
			}
		});
	}
	/**
	 * 延期订单
	 * @param oid
	 * @param maker_id
	 */
	private void delayOrder(String oid,String maker_id) {
		// The extras carry only receiver_name, receiver_id, state and oid; the delay state reads
		// nothing else, since isBuyer, maker_id and type are used only by the details state.
		Intent applealIntent = new Intent(context, OrderAppealActivity.class);
		applealIntent.putExtra("receiver_name", receiver_name);
		applealIntent.putExtra("receiver_id", receiver_id);
		applealIntent.putExtra("state", OrderAppealActivity.DELAY_ORDER_STATE);
		applealIntent.putExtra("oid", oid);
		startActivity(applealIntent);
	}
	/**
	 * 是否同意延期
	 * @param is_agree
	 *            agree or reject
	 */
	private void sendDelaReply(String is_agree) {
		// The reply string is sent as given; the shared callback shows the server message and
		// closes the screen on result_code "1".
		OrderApi.getIntance().delayReply(oid, is_agree, callback);// 是否同意延期
	}

	/**
	 * 延期订单
	 */
	private void sendDelayOrderRequest() {
		// The day count sent is the text of the selected spinner entry, taken from the
		// R.array.spiner_day strings set up in initView.
		OrderApi.getIntance().delay(oid, receiver_id,
				editText_reason.getText().toString().trim(),
				spiner_day.getSelectedItem().toString(), callback);
	}

	/**
	 * 获取延期详情
	 */
	private void sendDelayDetailRequest() {
		// The loading dialog started here is dismissed on both success and failure.
		startLoadingDialog();
		OrderApi.getIntance().delayDetails(oid,
				new ResponseCallBack<DelayDetailResult>() {
					@Override
					public void onResponseSuccess(DelayDetailResult result) {
						if (result.result_code.equals("1")) {
							editText_reason.setText(result.result_data.reason);
							// Makes the fetched reason read-only, since this view only displays
							// it.
							editText_reason.setFocusable(false);
							editText_reason.setFocusableInTouchMode(false);
							textview_date
									.setText(result.result_data.register_date);
							textview_day.setText(result.result_data.day);
							// delay_status "0" means pending, "1" agreed and "2" rejected. The
							// last two hide the agree/reject row, and any other value leaves the
							// label text unchanged but still shows it.
							if (result.result_data.delay_status.equals("0")) {
								textview_state.setText("延期申请中");
							} else if (result.result_data.delay_status
									.equals("1")) {
								textview_state.setText("延期已同意");
								layout_delay.setVisibility(View.GONE);
							} else if (result.result_data.delay_status
									.equals("2")) {
								textview_state.setText("延期被拒绝");
								layout_delay.setVisibility(View.GONE);
								if (isBuyer) {
									btn_delay.setVisibility(View.VISIBLE);
								}

							}
							textview_state.setVisibility(View.VISIBLE);
						}
						cancelLoadingDialog();
					}

					@Override
					public void onResponseFail(VolleyError error) {

						cancelLoadingDialog();
					}
				});
	}

	/**
	 * 取消订单
	 */
	private void cancleOrderRequest() {
		// Cancellation goes through WalletApi with the trimmed reason; the result goes to the
		// shared callback.
		WalletApi.getIntance().cancleOrder(oid,
				editText_reason.getText().toString().trim(), callback);
	}

	/**
	 * 订单申诉
	 */
	private void sendAppealRequest() {
		// Posts a form to NetWorkConfig.order_appeal with the member id, the access token from
		// SharedPreferences, the counterparty, the order id and the trimmed reason.
		startLoadingDialog();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_id", AccountManager.getInstance()
				.getMemberId());
		params.addBodyParameter("action", "add");
		params.addBodyParameter("receiver_id", receiver_id);
		params.addBodyParameter("oid", oid);
		params.addBodyParameter("access_token", SharedPreferencesManager
				.getInstance().getString("access_token"));
		params.addBodyParameter("reason", editText_reason.getText().toString()
				.trim());
		// Only cameraPhotoPath is attached; after a crop it holds the cropped path, whether the
		// photo came from the camera or the album.
		if (cameraPhotoPath != null) {
			params.addBodyParameter("image1", new File(cameraPhotoPath));
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, NetWorkConfig.order_appeal,
				params, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BasicResult basicResult = WQXUtil.GsonResolve(
								responseInfo.result, BasicResult.class);
						ToastHelper.showToast(context,
								basicResult.result_message,
								Toast.LENGTH_SHORT);
						// The server message is toasted in either case, and the screen closes only
						// on result_code "1".
						if (basicResult.result_code.equals("1")) {
							finish();
						}
						cancelLoadingDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelLoadingDialog();
						ToastHelper.showToast(context, "提交失败，请重试");
					}
				});
	}

	private void setData() {
		textview_orderId.setText(oid);
		// Without a name, the id is shown and title_id keeps its layout text; with a name, an
		// appeal labels the other side 被告方 and every other state 交易对方.
		if (receiver_name == null) {
			textview_memberId.setText(receiver_id);
		} else {
			textview_memberId.setText(receiver_name);
			if (state == APPEAL_ORDER_STATE) {
				title_id.setText("被告方：");
			} else {
				title_id.setText("交易对方：");
			}
		}
	}

	private void initView() {
		btn_delay = (Button) findViewById(R.id.btn_delay);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_reject = (Button) findViewById(R.id.btn_reject);
		title_id = (TextView) findViewById(R.id.title_id);
		textview_day = (TextView) findViewById(R.id.textview_day);
		layout_day = (RelativeLayout) findViewById(R.id.layout_day);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		editText_reason = (EditText) findViewById(R.id.edittext_reason);
		textview_orderId = (TextView) findViewById(R.id.textview_orderId);
		textview_memberId = (TextView) findViewById(R.id.textview_memberId);
		mImage1 = (ImageView) findViewById(R.id.use_image1);
		mImage2 = (ImageView) findViewById(R.id.use_image2);
		mImage3 = (ImageView) findViewById(R.id.use_image3);
		imagebutton_add = (ImageView) findViewById(R.id.imagebutton_add);
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		spiner_day = (Spinner) findViewById(R.id.spiner_day);
		textview_state = (TextView) findViewById(R.id.textview_state);
		layout_date = (RelativeLayout) findViewById(R.id.layout_date);
		textview_date = (TextView) findViewById(R.id.textview_date);
		textview_tips = (TextView) findViewById(R.id.textview_tips);
		layout_delay = (LinearLayout) findViewById(R.id.layout_delay);
		// The spinner's entries also become the day value sent by sendDelayOrderRequest.
		String[] mItems = getResources().getStringArray(R.array.spiner_day);
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, mItems);
		spiner_day.setAdapter(_Adapter);
		// Runs after every view above is bound, because showViewByState touches most of them.
		showViewByState();
		addTextWatcher();
	}

	private void addTextWatcher() {
		editText_reason.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			// A trimmed length of 0 makes btn_submit unclickable and grey, so whitespace-only text
			// can't be submitted by tapping; the listener's own check compares the untrimmed text
			// with "".
			public void afterTextChanged(Editable arg0) {
				String strEditable = arg0.toString().trim();
				int editSize = strEditable.equals("") ? 0 : strEditable
						.length();
				if (editSize == 0) {
					btn_submit.setClickable(false);
					btn_submit.setBackgroundResource(R.color.darkgrey);
				} else {
					btn_submit.setClickable(true);
					btn_submit.setBackgroundResource(R.drawable.blue);
				}
			}
		});
	};

	private void getData() {
		// isBuyer is read only for the details state, the one state that uses it.
		state = ((Integer) WQXUtil.getActivityParams(this,
				"state")).intValue();
		if (state == DELAY_ORDER_STATE_DETAILS) {
			isBuyer = (Boolean) WQXUtil.getActivityParams(this, "isBuyer");
		}
		receiver_id = (String) WQXUtil.getActivityParams(this, "receiver_id");
		oid = (String) WQXUtil.getActivityParams(this, "oid");
		receiver_name = (String) WQXUtil.getActivityParams(this,
				"receiver_name");
		maker_id = (String) WQXUtil.getActivityParams(this, "maker_id");
		type = (String) WQXUtil.getActivityParams(this, "type");
	}

	private void showViewByState() {
		if (state == DELAY_ORDER_STATE) {// 延期
			titleBar.getCenterTextView().setText("填写延期原因");
			imagebutton_add.setVisibility(View.GONE);
			layout_day.setVisibility(View.VISIBLE);
		} else if (state == DELAY_ORDER_STATE_DETAILS) {// 延期详情
			titleBar.getCenterTextView().setText("延期详情");
			imagebutton_add.setVisibility(View.GONE);
			layout_date.setVisibility(View.VISIBLE);
			btn_submit.setText("查看订单");
			layout_day.setVisibility(View.VISIBLE);
			spiner_day.setVisibility(View.GONE);
			textview_day.setVisibility(View.VISIBLE);
			sendDelayDetailRequest();
			// The agree/reject row shows when exactly one of two things holds: the current member
			// made the order, or type is "2". For example, maker with type "1" shows it, maker
			// with type "2" does not, and non-maker with type "2" shows it.
			if (maker_id.equals(AccountManager.getInstance().getMemberId())) {
				if (!type.equals("2")) {
					showDelayOperation();
				}
			} else {
				if (type.equals("2")) {
					showDelayOperation();
				}
			}
		} else if (state == CANCLE_ORDER_STATE) {// 取消订单
			titleBar.getCenterTextView().setText("填写取消交易理由");
			imagebutton_add.setVisibility(View.GONE);
		}
	}

	private void showDelayOperation() {
		layout_delay.setVisibility(View.VISIBLE);
		// The tip is shown together with the agree/reject row.
		textview_tips.setText("温馨提示：两天后卖家不做成决定则系统自动默认同意延期");
		textview_tips.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int reponseCode,
			Intent data) {
		super.onActivityResult(requestCode, reponseCode, data);

		// Only RESULT_OK results are handled; a cancelled pick or crop leaves every field
		// unchanged.
		if (reponseCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 拍照
				// image_sum starts at 1, so the first pick runs case 1 and the counter becomes 2;
				// with UPLOAD_IMG_SIZE at 1, any later pick stops at this toast.
				if (image_sum > UPLOAD_IMG_SIZE) {
					ToastHelper.showToast(context, "图片超过限制！",
							Toast.LENGTH_SHORT);
					return;
				}
				switch (image_sum) {
				case 1:
					createPicture(cameraPhotoPath, mImage1);
					currentImg = mImage1;
					// The crop is started with 2 and its result arrives in case 2, which draws
					// cropCameraPhotoPath into currentImg; switching cameraPhotoPath to the crop
					// path makes the upload use the cropped file.
					cropCameraPhotoPath = beforeCropPhotoOperation(
							cameraPhotoPath, 2);
					cameraPhotoPath = cropCameraPhotoPath;
					mImage1.setVisibility(View.VISIBLE);
					break;
				case 2:
					createPicture(cameraPhotoPath, mImage2);
					currentImg = mImage2;
					cropCameraPhotoPath = beforeCropPhotoOperation(
							cameraPhotoPath, 2);
					cameraPhotoPath = cropCameraPhotoPath;
					mImage2.setVisibility(View.VISIBLE);
					break;
				case 3:
					createPicture(cameraPhotoPath, mImage3);
					currentImg = mImage3;
					cropCameraPhotoPath = beforeCropPhotoOperation(
							cameraPhotoPath, 2);
					cameraPhotoPath = cropCameraPhotoPath;
					mImage3.setVisibility(View.INVISIBLE);
					break;
				}
				image_sum++;
				break;
			case 17:// 相册
				if (image_sum > UPLOAD_IMG_SIZE) {
					ToastHelper.showToast(context, "图片超过限制！",
							Toast.LENGTH_SHORT);
					return;
				}
				switch (image_sum) {
				case 1:
					// The album path is read from the returned data, and the crop is started with
					// 34, whose result arrives in case 34; the cropped path is stored in
					// cameraPhotoPath so it becomes the upload.
					albumPath = createPictureFromAlburm(data, mImage1);
					currentImg = mImage1;
					cropAlbumPath = beforeCropPhotoOperation(albumPath,
							34);
					cameraPhotoPath = cropAlbumPath;
					mImage1.setVisibility(View.VISIBLE);
					break;
				case 2:
					createPictureFromAlburm(data, mImage2);
					currentImg = mImage2;
					cropAlbumPath = beforeCropPhotoOperation(albumPath,
							34);
					cameraPhotoPath = cropAlbumPath;
					mImage2.setVisibility(View.VISIBLE);
					break;
				case 3:
					createPictureFromAlburm(data, mImage3);
					currentImg = mImage3;
					cropAlbumPath = beforeCropPhotoOperation(albumPath,
							34);
					cameraPhotoPath = cropAlbumPath;
					mImage3.setVisibility(View.VISIBLE);
					imagebutton_add.setVisibility(View.GONE);
					break;
				}
				image_sum++;
				break;
			case 2:// 拍照裁剪
				// currentImg is set only by the pick branches above, so this check skips a crop
				// result when no slot was recorded.
				if (currentImg != null) {
					setImageByPath(cropCameraPhotoPath, currentImg);
				}
				break;
			case 34:// 相册裁剪
				if (currentImg != null) {
					setImageByPath(cropAlbumPath, currentImg);
				}
				break;
			}

		}
	}

	/**
	 * Shared by the delay, delay-reply and cancel requests. On result_code "1" it shows a
	 * non-cancelable dialog whose only button finishes the activity; otherwise it toasts the
	 * server message. Both outcomes call cancelLoadingDialog.
	 */
	private ResponseCallBack<BasicResult> callback = new ResponseCallBack<BasicResult>() {
		@Override
		public void onResponseSuccess(BasicResult result) {
			if (result.result_code.equals("1")) {
				new AlertDialog.Builder(OrderAppealActivity.this)
						.setMessage(result.result_message)
						.setCancelable(false)
						.setNegativeButton("知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										finish();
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
	@Override
	protected void onResume() {
		super.onResume();
		  // Paired with onPageEnd in onPause, so each visible period is reported as one page view
		  // under TAG.
		  MobclickAgent.onPageStart(TAG); //统计页面开始
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面结束
	}
}
