/*
 * Profile screen that shows either the signed-in member's details or another member's, chosen by
 * comparing the id passed in activity params with the stored member id. onCreate binds the views
 * and requests the profile, and the activity receives the reply itself. showData writes the reply
 * into the rows, and a cached reply is used instead on network failure. On the member's own
 * profile, field rows open an edit screen for a result, and a returned code of 1 reloads the
 * profile. The avatar goes through album or camera, crop and multipart upload, chained through
 * request codes in onActivityResult.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.bean.LoginResult;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.ImageLoaderManager;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

import java.io.File;

public class UserInfoActivity extends BaseFragmentActivity implements
		OnClickListener, ResponseCallBack<LoginResult> {
	private RelativeLayout work_area_layout, adress_layout, distrinct_layout,
			job_layout, layout_imgAvatar, layout_nickname, layout_sex;
	private ImageView imgAvatar;
	private TextView textview_company, textview_district, textview_position,
			textview_address, textview_nickname, textview_sex, wqx_account;
	private ScrollView scrollview;
	/**
	 * path and cropPath serve the album chain, and cameraPhotoPath and cropCameraPhotoPath the
	 * camera chain. imgUrl is the last loaded avatar URL, used by the photo viewer and to restore
	 * the avatar after a failed upload.
	 */
	private String path, cropPath, cameraPhotoPath, cropCameraPhotoPath, imgUrl;
	private String phoneNum;
	private static final String TAG = "UserInfoActivity.this";
	/**
	 * Gates every editing action; when it is false the screen is read-only.
	 */
	private boolean isMe = true;
	/**
	 * Equals 1, unlike Activity.RESULT_OK, which is -1, so the reload check and the picture switch
	 * in onActivityResult react to different result codes.
	 */
	private static int RESULT_UPDATE_INFO_OK = 1;
	private static int GOTO_USERINFO_EDIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		phoneNum = (String) WQXUtil.getActivityParams(this);
		// A null parameter or one that differs from the stored id means someone else's profile;
		// only an exact match is the member's own.
		if (phoneNum == null
				|| !phoneNum
						.equals(AccountManager.getInstance().getMemberId())) {
			isMe = false;
		} else {
			isMe = true;
		}
		initView();
		sendUserInfoRequest();
	}

	/**
	 * 获取（请求）用户信息
	 */
	private void sendUserInfoRequest() {
		if (isMe) {
			// In this branch the stored member id equals phoneNum, so both branches ask for the
			// same kind of id.
			AccountApi.getIntance().getUserInfo(
					AccountManager.getInstance().getMemberId(), this);
		} else {
			AccountApi.getIntance().getUserInfo(phoneNum, this);
		}
		// Both response callbacks close this dialog, including the cached fallback path.
		startLoadingDialog();
	}

	/**
	 * 初始化布局数据
	 */
	private void initView() {
		layout_imgAvatar = (RelativeLayout) findViewById(R.id.layout_imgAvatar);
		work_area_layout = (RelativeLayout) findViewById(R.id.work_area_layout);
		work_area_layout.setOnClickListener(this);
		layout_nickname = (RelativeLayout) findViewById(R.id.layout_nickname);
		layout_nickname.setOnClickListener(this);
		distrinct_layout = (RelativeLayout) findViewById(R.id.distrinct_layout);
		distrinct_layout.setOnClickListener(this);
		adress_layout = (RelativeLayout) findViewById(R.id.adress_layout);
		adress_layout.setOnClickListener(this);
		job_layout = (RelativeLayout) findViewById(R.id.job_layout);
		job_layout.setOnClickListener(this);
		layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
		layout_sex.setOnClickListener(this);
		wqx_account = (TextView) findViewById(R.id.wqx_account);
		textview_company = (TextView) findViewById(R.id.textview_company);
		textview_district = (TextView) findViewById(R.id.textview_district);
		textview_position = (TextView) findViewById(R.id.textview_position);
		textview_address = (TextView) findViewById(R.id.textview_address);
		textview_sex = (TextView) findViewById(R.id.textview_sex);
		textview_nickname = (TextView) findViewById(R.id.textview_nickname);
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		RelativeLayout layoutAddress = ((RelativeLayout) findViewById(R.id.my_address_layout));
		// The address list entry and the account row are made visible only here, for the member's
		// own profile.
		if (isMe) {
			layoutAddress.setVisibility(View.VISIBLE);
			layoutAddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WQXUtil.gotoActivity(context, MyAddressActivity.class);
				}
			});
		}
		if (isMe) {
			((RelativeLayout) findViewById(R.id.layout_account))
					.setVisibility(View.VISIBLE);
		}
		imgAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the viewer with a single URL at index 0; imgUrl stays null until showData
				// has run.
				String[] urlArray = { imgUrl };
				WQXUtil.openPhotoScanActivity(UserInfoActivity.this, urlArray,
						0);
			}
		});
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		setListener();
	}

	private void setListener() {
		layout_imgAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Item 0 starts the album chain with code 17, and item 1 starts the camera chain
				// with code 1. photo's returned path is kept so the camera result handler knows
				// which file to show and crop.
				if (isMe) {
					new AlertDialog.Builder(UserInfoActivity.this)
							.setItems(R.array.camera,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int position) {
											switch (position) {
											case 0:
												alburm(17);
												break;
											case 1:
												cameraPhotoPath = photo(1);
												break;
											default:
												break;
											}
										}
									}).show();
				}
			}
		});
		layout_sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isMe) {
					// Asks for confirmation because the choice is final. The edit screen gets key
					// member_sex and the current label as its starting value.
					new AlertDialog.Builder(UserInfoActivity.this)
							.setMessage("性别设置完成后不能再更改，确认保存？")
							.setPositiveButton("爽快决定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											String key = "member_sex";
											String values = textview_sex.getText()
													.toString().trim();
											Intent mIntent = new Intent(context,
													UserInfoEditActivity.class);
											mIntent.putExtra("key", key);
											mIntent.putExtra("values", values);
											startActivityForResult(mIntent,
													GOTO_USERINFO_EDIT);
										}
									}).setNegativeButton("不，考虑下",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
												}
											}).show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reply from the edit screen with code 1 refetches the profile; this check is
		// independent of the RESULT_OK switch below.
		if (resultCode == RESULT_UPDATE_INFO_OK) {
			sendUserInfoRequest();
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera chain: code 1 shows the raw photo and starts a crop with code 2, keeping the
			// crop output path; code 2 shows and uploads the cropped file. The album chain does
			// the same with codes 17 and 34.
			case 1:
				createPicture(cameraPhotoPath, imgAvatar);
				// 剪切相机拍照的图片
				cropCameraPhotoPath = beforeCropPhotoOperation(cameraPhotoPath,
						2);
				break;
			case 2:
				setImageByPath(cropCameraPhotoPath, imgAvatar);
				sendChangeAvataRequest(cropCameraPhotoPath);
				break;

			case 17:
				path = createPictureFromAlburm(data, imgAvatar);
				// 剪切
				cropPath = beforeCropPhotoOperation(path,
						34);
				break;
			case 34:
				setImageByPath(cropPath, imgAvatar);
				// 发送修改头像请求
				sendChangeAvataRequest(cropPath);
				break;
			default:
				break;
			}
		}
	}

	private void sendChangeAvataRequest(String path) {
		startLoadingDialog();
		// Sends a multipart POST to the memberinfo endpoint with the member id, the image file and
		// action "change". The cropped preview is already on screen, so success only closes the
		// dialog.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("member_id", AccountManager.getInstance()
				.getMemberId());
		params.addBodyParameter("member_image", new File(path));
		params.addBodyParameter("action", "change");
		httpUtils.send(HttpRequest.HttpMethod.POST, NetWorkConfig.memberinfo, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						cancelLoadingDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelLoadingDialog();
						// Restores the previously loaded avatar when one is known; otherwise the
						// local preview stays on screen.
						if (imgUrl != null) {
							ImageLoaderManager.getInstance().displayAvatar(imgUrl, imgAvatar);
						}
						Toast.makeText(UserInfoActivity.this, "头像修改失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the member's own profile is editable. key names the server field, and values is the
		// trimmed current text, passed as the edit screen's starting value.
		if (isMe) {
			String key = null;
			String values = null;
			switch (v.getId()) {
			case R.id.layout_nickname:
				key = "member_nickname";
				values = textview_nickname.getText().toString().trim();
				break;
			case R.id.distrinct_layout:
				key = "city";
				values = textview_district.getText().toString().trim();
				break;
			case R.id.job_layout:
				key = "member_position";
				values = textview_position.getText().toString().trim();
				break;
			case R.id.work_area_layout:
				key = "member_company";
				values = textview_company.getText().toString().trim();
				break;
			case R.id.adress_layout:
				key = "member_address";
				values = textview_address.getText().toString().trim();
				break;
			default:
				break;
			}

			Intent mIntent = new Intent(context, UserInfoEditActivity.class);
			mIntent.putExtra("key", key);
			mIntent.putExtra("values", values);
			startActivityForResult(mIntent, GOTO_USERINFO_EDIT);

		}
	}

	private void showData(LoginResult result) {
		// Shows the id passed in, not a field of the reply.
		wqx_account.setText(phoneNum);
		textview_company.setText(result.result_data.member_company);
		// String.valueOf turns a null province into the text "null". For example, province "A" and
		// city "B" give "A B".
		textview_district.setText(new StringBuilder(String.valueOf(result.result_data.province)).append(" ").append(result.result_data.city).toString());
		textview_nickname.setText(result.result_data.member_name);
		textview_address.setText(result.result_data.member_address);
		textview_position.setText(result.result_data.member_position);
		String sex = result.result_data.member_sex;
		// "1" shows male and "0" female, and either one disables the row so the one-time choice
		// cannot be reopened. Any other value leaves the row clickable and the label unchanged.
		if (sex != null && sex.equals("1")) {
			textview_sex.setText("男");
			layout_sex.setClickable(false);
		} else if (sex != null && result.result_data.member_sex.equals("0")) {
			textview_sex.setText("女");
			layout_sex.setClickable(false);
		}
		// member_image is appended to HOST to form the absolute URL that is loaded and later
		// reused.
		imgUrl = new StringBuilder(String.valueOf(NetWorkConfig.HOST)).append(result.result_data.member_image).toString();
		ImageLoaderManager.getInstance().displayAvatar(imgUrl, imgAvatar);
		// The scroll view is revealed only once data has been filled in.
		scrollview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponseSuccess(LoginResult result) {
		// A code other than "1" leaves the screen hidden but still closes the dialog.
		if (result.result_code.equals("1")) {
			showData(result);
		}
		cancelLoadingDialog();
	}

	@Override
	public void onResponseFail(VolleyError error) {
		// On a network failure the cached memberinfo response, if any, is shown instead.
		LoginResult cached = WQXUtil.getRequestCache(
				NetWorkConfig.memberinfo, LoginResult.class);
		// Guards result_data because showData reads its fields directly.
		if (cached != null && cached.result_data != null) {
			showData(cached);
		}
		cancelLoadingDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
	}
}
