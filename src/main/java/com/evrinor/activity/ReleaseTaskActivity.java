/*
 * Screen for publishing a task, or for putting an existing goods entry back on sale when a
 * non-empty "params" extra carries its id. The user fills in title, price, count and description,
 * picks a type tab, city, validity and dateline, and attaches up to three photos. The publish
 * button is enabled only while the four text fields are non-empty. Photos move through numbered
 * slots: image_sum picks the next free slot, a camera or album result fills cameraPhotoPath1–3 and
 * imgPathList, and a crop step replaces the slot path. sendUploadImgRequest posts every field and
 * slot file as one multipart request and closes the screen when a response comes back.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.evrinor.business.BaseDialogCallBack;
import com.evrinor.network.api.MarketApi;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.Product;
import com.evrinor.network.bean.ProvinceCityDistricBean;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.SelectCityWheelPopupWindowUtils;
import com.evrinor.util.SelectWheelPopupWindowUtils;
import com.evrinor.util.SharedPreferencesManager;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXConfig;
import com.lordemex.ui.WQXUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnClickListener so a single onClick handles the header buttons, tabs, photo add
 * button and picker rows by view id.
 */
public class ReleaseTaskActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView mReleaseTextView;
	private TextView mTabLeftTextView;
	private TextView mTabRigthTextView;
	private EditText et_task_title;
	private EditText et_task_price;
	private EditText et_task_num;
	private EditText et_discription;

	private RelativeLayout layout_choice_city;
	private RelativeLayout layout_dateline;
	private RelativeLayout layout_deadline;
	private RelativeLayout layout_type;

	private ImageView imgview_deadline;
	private ImageView imgview_dateline;
	/**
	 * Tip popup for the validity and dateline info icons; initPopupWindow builds a new one on each
	 * call.
	 */
	private PopupWindow popupWindow;

	/**
	 * Snapshots of the four text fields, taken at upload time in sendUploadImgRequest.
	 */
	private String tasktitle;
	private String expprice;
	private String tasknum;
	private String taskdesc;

	/**
	 * Request code for the camera; the same value is passed to photo() and matched in
	 * onActivityResult.
	 */
	private static final int TAKE_PICTURE_PRO = 0x1;
	/**
	 * Request code for the album picker, matched in onActivityResult to fill the next slot.
	 */
	private static final int ALBURM_PICTURE_PRO = 0x11;
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private static final String TAG = "ReleaseTaskActivity.this";

	/**
	 * Id of the entry being put back on sale; set only from the "params" extra and sent as
	 * goods_id on re-issue.
	 */
	private String mGoodsId;
	/**
	 * Values sent with the upload. city starts as the nationwide default. deadline starts with its
	 * day suffix but loses it after a picker result, so each use adds or strips the suffix as
	 * needed.
	 */
	private String city;
	private String deadline;
	private String dateline;
	/**
	 * Local file for each of the three photo slots, empty until filled. Once a photo is taken or
	 * picked, the slot is set to the path returned by beforeCropPhotoOperation, and that path is
	 * what gets uploaded.
	 */
	private String cameraPhotoPath1 = "";
	private String cameraPhotoPath2 = "";
	private String cameraPhotoPath3 = "";
	/**
	 * Crop output paths for camera and album photos, read back when the crop result (request 2 or
	 * 34) arrives to redraw currentImg.
	 */
	private String cropCameraPhotoPath;
	private String cropAlbumPath;

	private ImageView mImage1;
	private ImageView mImage2;
	private ImageView mImage3;

	private ImageView imagebutton_add;

	private TextView textview_deadline;
	private TextView textview_dateline;
	private TextView textview_district;

	/**
	 * One-based number of the next free photo slot, so it is one more than the number of photos
	 * held: 1 when empty, 4 when all three slots are full. Camera and album results check it
	 * against UPLOAD_IMG_SIZE before they fill a slot.
	 */
	private int image_sum = 1;
	private int UPLOAD_IMG_SIZE = 3;
	/**
	 * Slot view whose photo is being cropped; the crop result is drawn into it.
	 */
	private ImageView currentImg;
	/**
	 * Zero-based slot indexes removed in ImgShowActivity, delivered with result code 400.
	 */
	private ArrayList<Integer> deleteList;

	/**
	 * 是否是重新上架
	 */
	private boolean isReShelves = false;
	/**
	 * Task type sent as tasktype: "1" for the left tab, "2" for the right tab; when re-shelving it
	 * is fixed by the loaded entry.
	 */
	private String mTaskType = "1";
	/**
	 * Local paths or, when re-shelving, full image URLs of the shown photos in slot order; passed
	 * to ImgShowActivity and used to redraw the slots after a deletion.
	 */
	private ArrayList<String> imgPathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_task);

		// Defaults shown before any picker is used; deadline and dateline carry the day suffix
		// here.
		city = "全国";
		deadline = "7天";
		dateline = "30天";

		// Keeps the keyboard closed when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A non-empty "params" extra switches the screen into re-shelve mode. This must run before
		// initView, which loads the entry's details only when isReShelves is already set.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().get("params") != null
				&& !"".equals(getIntent().getExtras().get("params"))) {
			mGoodsId = (String) getIntent().getExtras().get("params");
			if (!TextUtils.isEmpty(mGoodsId)) {
				isReShelves = true;
			}
		}

		// initView comes first because initListener attaches handlers to the image views that
		// initView looks up.
		initView();
		initListener();

	}

	/**
	 * Fetches the entry's details and fills the form with them. Setting the four text fields fires
	 * their watchers, so the publish button turns on once all four hold text. Nothing happens when
	 * result_code is not 1 or when the request fails.
	 */
	private void sendProductDetails(String pGoodsId) {
		MarketApi.getInstance().getProDetail(pGoodsId,
				new ResponseCallBack<Product>() {

					@Override
					public void onResponseSuccess(Product result) {
						if (result.result_code == 1) {
							Product.ProductDetail prop = result.result_data.get(0);

							et_task_title.setText(prop.goods_name);
							textview_district.setText(prop.city);
							et_task_num.setText(prop.goods_stock);
							et_task_price.setText(prop.goods_sale_price);
							et_discription.setText(prop.goods_main);
							// Places the cursor at the end of the loaded description.
							et_discription.setSelection(prop.goods_main.length());
							// Repeats the tab styling from onClick, because the tabs cannot be
							// changed by tapping while re-shelving; any type other than "1" or "2"
							// leaves the default.
							String type = prop.goods_type;
							if ("1".equals(type)) {
								mTaskType = "1";

								mTabLeftTextView
										.setBackgroundResource(R.drawable.tab_left);
								mTabLeftTextView
										.setTextColor(getResources().getColor(
												R.color.white));

								mTabRigthTextView
										.setBackgroundResource(R.drawable.tab_r_stroke);
								mTabRigthTextView
										.setTextColor(getResources().getColor(
												R.color.common_blue));

							} else if ("2".equals(type)) {
								mTaskType = "2";
								mTabLeftTextView
										.setBackgroundResource(R.drawable.tab_l_stroke);
								mTabLeftTextView
										.setTextColor(getResources().getColor(
												R.color.common_blue));

								mTabRigthTextView
										.setBackgroundResource(R.drawable.tab_right);
								mTabRigthTextView
										.setTextColor(getResources().getColor(
												R.color.white));
							}

							// Files are read in order, and a later file is used only if every
							// earlier one is present. Each file raises image_sum, so with two
							// files image_sum becomes 3 and the next added photo goes into the
							// third slot.
							if (!TextUtils.isEmpty(prop.goods_file1)) {
								image_sum++;
								imgPathList.add(NetWorkConfig.HOST
										+ prop.goods_file1);
								if (!TextUtils.isEmpty(prop.goods_file2)) {
									image_sum++;
									imgPathList.add(NetWorkConfig.HOST
											+ prop.goods_file2);

									if (!TextUtils.isEmpty(prop.goods_file3)) {
										image_sum++;
										imgPathList.add(NetWorkConfig.HOST
												+ prop.goods_file3);
									}
								}
							}
							// Three loaded images fill every slot, so the add button is hidden.
							if (imgPathList.size() == 3) {
								imagebutton_add.setVisibility(View.GONE);
							}

							// Shows one view per loaded URL; with no files, all three views stay
							// as the layout set them.
							switch (imgPathList.size()) {
							case 1:
								mImage1.setVisibility(View.VISIBLE);
								ImageLoaderManager.getInstance().display(
										imgPathList.get(0), mImage1,
										R.drawable.empty_photo);
								break;
							case 2:
								mImage1.setVisibility(View.VISIBLE);
								ImageLoaderManager.getInstance().display(
										imgPathList.get(0), mImage1,
										R.drawable.empty_photo);
								mImage2.setVisibility(View.VISIBLE);
								ImageLoaderManager.getInstance().display(
										imgPathList.get(1), mImage2,
										R.drawable.empty_photo);
								break;
							case 3:
								mImage1.setVisibility(View.VISIBLE);
								ImageLoaderManager.getInstance().display(
										imgPathList.get(0), mImage1,
										R.drawable.empty_photo);
								mImage2.setVisibility(View.VISIBLE);
								ImageLoaderManager.getInstance().display(
										imgPathList.get(1), mImage2,
										R.drawable.empty_photo);
								mImage3.setVisibility(View.VISIBLE);
								ImageLoaderManager.getInstance().display(
										imgPathList.get(2), mImage3,
										R.drawable.empty_photo);
								break;

							default:
								break;
							}
						}

					}

					@Override
					public void onResponseFail(VolleyError error) {

					}
				});
	}

	/**
	 * Looks up views, wires click handlers and text watchers, and starts the detail load in
	 * re-shelve mode.
	 */
	private void initView() {
		mReleaseTextView = (TextView) findViewById(R.id.right_textview);
		mReleaseTextView.setOnClickListener(this);

		// The publish button stays disabled until all four required text fields have text.
		setRightClickFalse();

		TextView leftButton = (TextView) findViewById(R.id.left_textview);
		leftButton.setOnClickListener(this);

		mTabLeftTextView = (TextView) findViewById(R.id.tab_left);
		mTabRigthTextView = (TextView) findViewById(R.id.tab_right);
		mTabLeftTextView.setOnClickListener(this);
		mTabRigthTextView.setOnClickListener(this);

		et_task_title = (EditText) findViewById(R.id.et_task_title);
		et_task_price = (EditText) findViewById(R.id.et_task_price);
		et_task_num = (EditText) findViewById(R.id.et_task_num);

		imgview_deadline = (ImageView) findViewById(R.id.imgview_deadline);
		imgview_deadline.setOnClickListener(this);
		imgview_dateline = (ImageView) findViewById(R.id.imgview_dateline);
		imgview_dateline.setOnClickListener(this);

		layout_type = (RelativeLayout) findViewById(R.id.layout_type);
		layout_type.setOnClickListener(this);

		layout_choice_city = (RelativeLayout) findViewById(R.id.layout_choice_city);
		layout_choice_city.setOnClickListener(this);
		layout_deadline = (RelativeLayout) findViewById(R.id.layout_deadline);
		layout_deadline.setOnClickListener(this);
		layout_dateline = (RelativeLayout) findViewById(R.id.layout_dateline);
		layout_dateline.setOnClickListener(this);
		textview_deadline = (TextView) findViewById(R.id.textview_deadline);
		textview_dateline = (TextView) findViewById(R.id.textview_dateline);
		et_discription = (EditText) findViewById(R.id.et_discription);

		textview_district = (TextView) findViewById(R.id.textview_district);
		mImage1 = (ImageView) findViewById(R.id.use_image1);
		mImage2 = (ImageView) findViewById(R.id.use_image2);
		mImage3 = (ImageView) findViewById(R.id.use_image3);

		imagebutton_add = (ImageView) findViewById(R.id.imagebutton_add);
		imagebutton_add.setOnClickListener(this);

		if (isReShelves) {
			sendProductDetails(mGoodsId);
		}

		// All four watchers apply the same rule: the publish button is enabled only when their own
		// field and the other three are all non-empty.
		et_task_title.addTextChangedListener(new TextWatcher() {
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
				if (s.length() > 0 && et_task_price.getText().length() > 0
						&& et_task_num.getText().length() > 0
						&& et_discription.getText().length() > 0) {
					setRightClickTrue();
				} else {
					setRightClickFalse();
				}

			}
		});

		et_task_price.addTextChangedListener(new TextWatcher() {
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

				// A field holding only "0" is cleared, so a price cannot start with zero when that
				// digit is typed first. Deleting from the Editable runs this watcher again, which
				// then sees an empty field and disables the button.
				if (s.length() == 1 && "0".equals(s.toString())) {
					s.delete(0, 1);
				}

				if (et_task_title.getText().length() > 0 && s.length() > 0
						&& et_task_num.getText().length() > 0
						&& et_discription.getText().length() > 0) {
					setRightClickTrue();
				} else {
					setRightClickFalse();
				}

			}
		});

		et_task_num.addTextChangedListener(new TextWatcher() {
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

				// Same single-zero rule as the price field, applied to the count.
				if (s.length() == 1 && "0".equals(s.toString())) {
					s.delete(0, 1);
				}

				if (et_task_title.getText().length() > 0 && s.length() > 0
						&& et_task_price.getText().length() > 0
						&& et_discription.getText().length() > 0) {
					setRightClickTrue();
				} else {
					setRightClickFalse();
				}

			}
		});

		et_discription.addTextChangedListener(new TextWatcher() {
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
				if (et_task_title.getText().length() > 0 && s.length() > 0
						&& et_task_price.getText().length() > 0
						&& et_task_num.getText().length() > 0) {
					setRightClickTrue();
				} else {
					setRightClickFalse();
				}

			}
		});

	}

	/**
	 * Both helpers change color and clickability together, so the button's look always matches
	 * whether a tap goes through.
	 */
	private void setRightClickTrue() {
		mReleaseTextView.setTextColor(getResources().getColor(
				R.color.common_blue));
		mReleaseTextView.setClickable(true);
	}

	private void setRightClickFalse() {
		mReleaseTextView.setTextColor(getResources().getColor(
				R.color.text_color_light));
		mReleaseTextView.setClickable(false);
	}

	/**
	 * Shows the tip popup under an info icon. num 1 uses the validity tip anchored to
	 * imgview_deadline, num 2 uses the dateline tip anchored to imgview_dateline, each shifted 30
	 * pixels left. Any other num builds the window but shows nothing.
	 */
	private void initPopupWindow(int num) {

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_release_tip, null);

		TextView textview_tips = (TextView) contentView
				.findViewById(R.id.textview_tips);

		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The window is focusable, accepts outside touches and has a background set, so a tap
		// outside it or the back key dismisses the tip.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		if (!popupWindow.isShowing()) {

			if (num == 1) {
				textview_tips.setText(R.string.tip_deadline);
				popupWindow.showAsDropDown(imgview_deadline, -30, 0);
			} else if (num == 2) {
				textview_tips.setText(R.string.tip_dateline);
				popupWindow.showAsDropDown(imgview_dateline, -30, 0);
			}

		} else {
			popupWindow.dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_textview:
			finish();
			break;
		case R.id.tab_left:
			// While re-shelving, the task type comes from the loaded entry and tapping the tabs
			// does nothing.
			if (!isReShelves) {
				mTaskType = "1";
				mTabLeftTextView.setBackgroundResource(R.drawable.tab_left);
				mTabLeftTextView.setTextColor(getResources().getColor(
						R.color.white));

				mTabRigthTextView
						.setBackgroundResource(R.drawable.tab_r_stroke);
				mTabRigthTextView.setTextColor(getResources().getColor(
						R.color.common_blue));
			}
			break;
		case R.id.tab_right:
			if (!isReShelves) {
				mTaskType = "2";

				mTabLeftTextView
						.setBackgroundResource(R.drawable.tab_l_stroke);
				mTabLeftTextView.setTextColor(getResources().getColor(
						R.color.common_blue));

				mTabRigthTextView.setBackgroundResource(R.drawable.tab_right);
				mTabRigthTextView.setTextColor(getResources().getColor(
						R.color.white));
			}
			break;
		case R.id.right_textview:
		// Both ids start the upload with the current slot paths; empty slots are sent as empty
		// fields.
		case R.id.login_comfirm_button:
			sendUploadImgRequest(cameraPhotoPath1, cameraPhotoPath2,
					cameraPhotoPath3);
			break;
		case R.id.imagebutton_add:
			// Offers the album (item 0) or the camera (item 1). For the camera, the slot path is
			// chosen from image_sum before the camera starts, so the result handler knows which
			// slot to fill. For the album, the path is only set when the result arrives.
			new AlertDialog.Builder(this)
					.setItems(R.array.camera,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int position) {
									switch (position) {
									case 0:
										alburm(ALBURM_PICTURE_PRO);
										break;
									case 1:
										switch (image_sum) {
										case 1:
											cameraPhotoPath1 = photo(TAKE_PICTURE_PRO);
											break;
										case 2:
											cameraPhotoPath2 = photo(TAKE_PICTURE_PRO);
											break;
										case 3:
											cameraPhotoPath3 = photo(TAKE_PICTURE_PRO);
											break;
										default:
											break;
										}
										break;
									default:
										break;
									}

								}
							}).show();
			break;
		case R.id.layout_type:
			// Opens the type editor with request code 10, except while re-shelving.
			if (!isReShelves) {
				Intent typeIntent = new Intent(ReleaseTaskActivity.this,
						ReleaseInfoEditActivity.class);
				typeIntent.putExtra("flag", "type");
				startActivityForResult(typeIntent, 10);
			}
			break;
		case R.id.layout_choice_city:

			// Shows the current city, then opens the city wheel, whose callback updates both the
			// label and city.
			textview_district.setText(city);
			cityListenter();

			break;
		case R.id.layout_deadline:
			Intent deadlineIntent = new Intent(ReleaseTaskActivity.this,
					ReleaseInfoEditActivity.class);
			deadlineIntent.putExtra("flag", "deadline");

			// After a picker result, deadline lacks the day suffix, so the suffix is added back
			// before deadline is passed as dead_value; e.g. "15" is sent as "15天".
			if (!deadline.contains("天")) {
				deadline = deadline + "天";
			}

			deadlineIntent.putExtra("dead_value", deadline);
			// Request code 50; the editor's result code 60 is handled in onActivityResult.
			startActivityForResult(deadlineIntent, 50);
			break;
		case R.id.imgview_deadline:
			initPopupWindow(1);
			break;
		case R.id.layout_dateline:

			// The wheel callback stores dateline without the suffix while the default keeps it, so
			// the label adds the suffix only when it is missing.
			if (dateline.contains("天")) {
				textview_dateline.setText(dateline);
			} else {
				textview_dateline.setText(dateline + "天");
			}
			radiusListener();

			break;

		case R.id.imgview_dateline:
			initPopupWindow(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles picker results, slot deletions from ImgShowActivity, and camera, album and crop
	 * results. A cancelled result returns early, so a cancelled crop leaves the uncropped image
	 * shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (resultCode == 40 && requestCode == 30) {
			// A result with code 40 for request 30 carries the chosen city.
			city = data.getExtras().getString("city");
			textview_district.setText(city);
		}

		if (resultCode == 60 && requestCode == 50) {
			// Stores the validity without its day suffix, e.g. "15天" becomes "15", and shows it
			// with the suffix.
			deadline = data.getExtras().getString("deadline")
					.replace("天", "");
			textview_deadline.setText(deadline + "天");
		}

		// Result code 400 is handled whatever the request code, so any of the three image viewers
		// can report deletions. Each deleted index lowers image_sum by one.
		if (resultCode == 400) {
			deleteList = data.getIntegerArrayListExtra("deleteList");
			for (int j = 0; j < deleteList.size(); j++) {
				int deleteIndex = deleteList.get(j);
				image_sum--;

				// The upload sends the slots' photo paths, so they shift down with the list.
				switch (deleteIndex) {
				// Example: with two photos, removing index 0 leaves one list entry. The second
				// path moves into slot 1, slot 2 takes slot 3's empty path, slot 3 is nulled, and
				// image_sum goes from 3 to 2.
				case 0:
					imgPathList.remove(0);
					cameraPhotoPath1 = cameraPhotoPath2;
					cameraPhotoPath2 = cameraPhotoPath3;
					cameraPhotoPath3 = null;
					break;
				case 1:
					imgPathList.remove(1);
					cameraPhotoPath2 = cameraPhotoPath3;
					cameraPhotoPath3 = null;
					break;
				case 2:
					imgPathList.remove(2);
					cameraPhotoPath3 = null;
					break;
				default:
					break;
				}
				// Redraws the slots from the remaining list: local files go through createPicture,
				// loaded URLs go through the image loader when re-shelving. The add button
				// reappears whenever fewer than three photos remain.
				if (imgPathList.size() == 0) {

					mImage1.setVisibility(View.GONE);
					mImage2.setVisibility(View.GONE);
					mImage3.setVisibility(View.GONE);
					imagebutton_add.setVisibility(View.VISIBLE);
				} else if (imgPathList.size() == 1) {

					mImage1.setVisibility(View.VISIBLE);
					if (!isReShelves) {
						createPicture(imgPathList.get(0), mImage1);
					} else {
						ImageLoaderManager.getInstance().display(
								imgPathList.get(0), mImage1,
								R.drawable.empty_photo);
					}
					mImage2.setVisibility(View.GONE);
					mImage3.setVisibility(View.GONE);
					imagebutton_add.setVisibility(View.VISIBLE);
				} else if (imgPathList.size() == 2) {

					mImage1.setVisibility(View.VISIBLE);
					mImage2.setVisibility(View.VISIBLE);
					mImage3.setVisibility(View.GONE);
					if (!isReShelves) {
						createPicture(imgPathList.get(0), mImage1);
						createPicture(imgPathList.get(1), mImage2);
					} else {
						ImageLoaderManager.getInstance().display(
								imgPathList.get(0), mImage1,
								R.drawable.empty_photo);
						ImageLoaderManager.getInstance().display(
								imgPathList.get(1), mImage2,
								R.drawable.empty_photo);
					}

					imagebutton_add.setVisibility(View.VISIBLE);
				} else if (imgPathList.size() == 3) {
					mImage1.setVisibility(View.VISIBLE);
					mImage2.setVisibility(View.VISIBLE);
					mImage3.setVisibility(View.VISIBLE);
					if (!isReShelves) {
						createPicture(imgPathList.get(0), mImage1);
						createPicture(imgPathList.get(1), mImage2);
						createPicture(imgPathList.get(2), mImage3);
					} else {
						ImageLoaderManager.getInstance().display(
								imgPathList.get(0), mImage1,
								R.drawable.empty_photo);
						ImageLoaderManager.getInstance().display(
								imgPathList.get(1), mImage2,
								R.drawable.empty_photo);
						ImageLoaderManager.getInstance().display(
								imgPathList.get(2), mImage3,
								R.drawable.empty_photo);
					}
					imagebutton_add.setVisibility(View.GONE);
				}
			}
		}

		// Request codes 1 and 17 (TAKE_PICTURE_PRO, ALBURM_PICTURE_PRO) fill a new slot. Codes 2
		// and 34 are the crop results for camera and album photos and match the numbers passed to
		// beforeCropPhotoOperation.
		switch (requestCode) {
		case TAKE_PICTURE_PRO:
			// An image_sum above 3 means all slots are full, so the photo is refused with a toast.
			if (image_sum > UPLOAD_IMG_SIZE) {
				ToastHelper.showToast(context, "图片超过限制！", Toast.LENGTH_SHORT);
			} else {

				// The slot path was set before the camera started; an empty slot path adds
				// nothing. After the photo is drawn, the slot path is swapped for the crop path
				// and image_sum moves on to the next slot.
				switch (image_sum) {
				case 1:
					if (!TextUtils.isEmpty(cameraPhotoPath1)) {
						createPicture(cameraPhotoPath1, mImage1);
						currentImg = mImage1;
						cameraPhotoPath1 = cropCameraPhotoPath = beforeCropPhotoOperation(
								cameraPhotoPath1, 2);
						imgPathList.add(cameraPhotoPath1);
						mImage1.setVisibility(View.VISIBLE);
						image_sum++;
					}
					break;
				case 2:
					if (!TextUtils.isEmpty(cameraPhotoPath2)) {
						createPicture(cameraPhotoPath2, mImage2);
						imgPathList.add(cameraPhotoPath2);
						currentImg = mImage2;
						cameraPhotoPath2 = cropCameraPhotoPath = beforeCropPhotoOperation(
								cameraPhotoPath2, 2);
						mImage2.setVisibility(View.VISIBLE);
						image_sum++;
					}
					break;
				case 3:
					if (!TextUtils.isEmpty(cameraPhotoPath3)) {
						createPicture(cameraPhotoPath3, mImage3);
						imgPathList.add(cameraPhotoPath3);
						currentImg = mImage3;
						cameraPhotoPath3 = cropCameraPhotoPath = beforeCropPhotoOperation(
								cameraPhotoPath3, 2);
						mImage3.setVisibility(View.VISIBLE);
						// The third slot is the last one, so the add button is hidden.
						imagebutton_add.setVisibility(View.GONE);
						image_sum++;
					}
					break;
				default:
					break;
				}
			}
			break;
		case 2:
			// Draws the cropped camera photo into the slot that was picked when the photo came in.
			if (currentImg != null) {
				setImageByPath(cropCameraPhotoPath, currentImg);
			}
			break;

		case ALBURM_PICTURE_PRO:
			if (image_sum > UPLOAD_IMG_SIZE) {
				ToastHelper.showToast(context, "图片超过限制！", Toast.LENGTH_SHORT);
			} else {
				switch (image_sum) {
				case 1:
					// The album path is extracted from the returned data and drawn in the same
					// step; an empty path adds nothing and leaves image_sum unchanged.
					if (data != null) {
						cameraPhotoPath1 = createPictureFromAlburm(data,
								mImage1);
						if (!TextUtils.isEmpty(cameraPhotoPath1)) {
							imgPathList.add(cameraPhotoPath1);
							currentImg = mImage1;
							cameraPhotoPath1 = cropAlbumPath = beforeCropPhotoOperation(
									cameraPhotoPath1, 34);
							mImage1.setVisibility(View.VISIBLE);
							image_sum++;
						}
					}
					break;
				case 2:
					if (data != null) {
						cameraPhotoPath2 = createPictureFromAlburm(data,
								mImage2);
						if (!TextUtils.isEmpty(cameraPhotoPath2)) {
							imgPathList.add(cameraPhotoPath2);
							currentImg = mImage2;
							cameraPhotoPath2 = cropAlbumPath = beforeCropPhotoOperation(
									cameraPhotoPath2, 34);
							mImage2.setVisibility(View.VISIBLE);
							image_sum++;
						}
					}
					break;
				case 3:
					if (data != null) {
						cameraPhotoPath3 = createPictureFromAlburm(data,
								mImage3);
						if (!TextUtils.isEmpty(cameraPhotoPath3)) {
							imgPathList.add(cameraPhotoPath3);
							currentImg = mImage3;
							cameraPhotoPath3 = cropAlbumPath = beforeCropPhotoOperation(
									cameraPhotoPath3, 34);
							mImage3.setVisibility(View.VISIBLE);
							imagebutton_add.setVisibility(View.GONE);
							image_sum++;
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		case 34:
			if (currentImg != null) {
				setImageByPath(cropAlbumPath, currentImg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the form, builds a multipart POST and sends it while a loading dialog is shown. The
	 * three arguments are the slot files; any empty one is sent as an empty string field instead
	 * of a file.
	 */
	public void sendUploadImgRequest(String path1, String path2, String path3) {
		tasktitle = et_task_title.getText().toString();
		expprice = et_task_price.getText().toString();
		tasknum = et_task_num.getText().toString();
		taskdesc = et_discription.getText().toString();

		startLoadingDialog();

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// member_id and access_token identify the user; category1 and category2 are fixed values.
		params.addBodyParameter("member_id", AccountManager.getInstance()
				.getMemberId());
		params.addBodyParameter("action", "issue");
		params.addBodyParameter("category1", "10");
		params.addBodyParameter("category2", "16");
		params.addBodyParameter("tasktitle", tasktitle);
		params.addBodyParameter("expprice", expprice);
		params.addBodyParameter("taskdesc", taskdesc);
		params.addBodyParameter("tasktype", mTaskType);
		params.addBodyParameter("tasknum", tasknum);
		params.addBodyParameter("city", city);
		// When re-shelving, a second city field holding the shown district text is added after the
		// first.
		if (isReShelves) {
			params.addBodyParameter("city", textview_district.getText()
					.toString().trim());
		}
		// Validity and dateline are sent as bare numbers with the day suffix removed, e.g. "7天"
		// becomes "7".
		params.addBodyParameter("goods_validity", deadline.replace("天", ""));
		params.addBodyParameter("dateline", dateline.replace("天", ""));
		params.addBodyParameter("access_token", SharedPreferencesManager
				.getInstance().getString("access_token"));

		if (!TextUtils.isEmpty(path1)) {
			params.addBodyParameter("taskfile1", new File(path1));
		} else {
			params.addBodyParameter("taskfile1", "");
		}
		if (!TextUtils.isEmpty(path2)) {
			params.addBodyParameter("taskfile2", new File(path2));
		} else {
			params.addBodyParameter("taskfile2", "");
		}
		if (!TextUtils.isEmpty(path3)) {
			params.addBodyParameter("taskfile3", new File(path3));
		} else {
			params.addBodyParameter("taskfile3", "");
		}

		String url;
		// Re-shelving posts to a separate endpoint and adds the entry id.
		if (isReShelves) {
			url = NetWorkConfig.prod_re_issue;
			params.addBodyParameter("goods_id", mGoodsId);
		} else {
			url = NetWorkConfig.release_task;
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// On any parsed response, whatever its result code, the screen closes and
						// the server's result_message is shown as a toast. A failure only closes
						// the loading dialog.
						BasicResult basicResult = WQXUtil.GsonResolve(
								responseInfo.result, BasicResult.class);
						finish();
						ToastHelper.showToast(context,
								basicResult.result_message, Toast.LENGTH_SHORT);
						cancelLoadingDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelLoadingDialog();
					}
				});

	}

	/**
	 * Each image view opens ImgShowActivity with the full path list and a "num" extra made of the
	 * slot digit followed by that slot's path; e.g. slot 2 holding "a.jpg" gives "2a.jpg". The
	 * request codes are 100, 200 and 300, and deletions come back with result code 400.
	 */
	private void initListener() {
		mImage1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReleaseTaskActivity.this,
						ImgShowActivity.class);

				// When re-shelving, the path comes from imgPathList, because loaded URLs are kept
				// only there and not in the slot path fields.
				if (isReShelves) {
					intent.putExtra("num", "1" + imgPathList.get(0));
					intent.putStringArrayListExtra("img_path_list", imgPathList);
				} else {
					intent.putExtra("num", "1" + cameraPhotoPath1);
					intent.putStringArrayListExtra("img_path_list", imgPathList);
				}
				startActivityForResult(intent, 100);
			}
		});
		mImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReleaseTaskActivity.this,
						ImgShowActivity.class);
				if (isReShelves) {
					intent.putExtra("num", "2" + imgPathList.get(1));
					intent.putStringArrayListExtra("img_path_list", imgPathList);
				} else {
					intent.putExtra("num", "2" + cameraPhotoPath2);
					intent.putStringArrayListExtra("img_path_list", imgPathList);
				}
				startActivityForResult(intent, 200);
			}
		});
		mImage3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReleaseTaskActivity.this,
						ImgShowActivity.class);
				if (isReShelves) {
					intent.putExtra("num", "3" + imgPathList.get(2));
					intent.putStringArrayListExtra("img_path_list", imgPathList);
				} else {
					intent.putExtra("num", "3" + cameraPhotoPath3);
					intent.putStringArrayListExtra("img_path_list", imgPathList);
				}
				startActivityForResult(intent, 300);
			}
		});
	}

	/**
	 * Shows the city wheel anchored to the city row; selectCityCallBack receives the choice.
	 */
	private void cityListenter() {
		SelectCityWheelPopupWindowUtils sw = new SelectCityWheelPopupWindowUtils();
		sw.showSelectWheelPopupWindow(this, layout_choice_city,
				null, selectCityCallBack, false, true);
	}

	/**
	 * Shows the dateline wheel with the options from WQXConfig.dateline; selectRadiusCallBack
	 * receives the choice.
	 */
	private void radiusListener() {
		SelectWheelPopupWindowUtils sw = new SelectWheelPopupWindowUtils();
		sw.showSelectWheelPopupWindow(this, layout_dateline,
				WQXConfig.dateline, selectRadiusCallBack);
	}

	/**
	 * Stores the chosen dateline without the day suffix and shows it with the suffix.
	 */
	private BaseDialogCallBack selectRadiusCallBack = new BaseDialogCallBack() {

		@Override
		public void onRadiusConfirm(String result) {
			dateline = result;
			textview_dateline.setText(result + "天");
		}

		@Override
		public void onConfirm(ProvinceCityDistricBean result) {

		}
	};

	private BaseDialogCallBack selectCityCallBack = new BaseDialogCallBack() {

		@Override
		public void onConfirm(ProvinceCityDistricBean pcd) {

			// For the two city names "市辖区" and "县", the province name is shown and stored instead.
			if ("市辖区".equals(pcd.cityName) || "县".equals(pcd.cityName)) {
				textview_district.setText(pcd.provinceName);
				city = pcd.provinceName;
			} else {
				textview_district.setText(pcd.cityName);
				city = pcd.cityName;

			}
		}

		@Override
		public void onRadiusConfirm(String result) {

		}
	};

	/**
	 * onPageStart and onPageEnd are paired through the resume and pause callbacks using the same
	 * TAG.
	 */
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
