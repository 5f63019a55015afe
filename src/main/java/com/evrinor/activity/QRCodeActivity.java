/*
 * Shows a QR code built from the "user_info" intent extra, next to the current member's avatar and
 * member id from AccountManager. If encoding throws WriterException, a toast is shown and the
 * screen finishes.
 */
package com.evrinor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.business.AccountManager;
import com.evrinor.util.ImageLoaderManager;
import com.evrinor.util.QRCodeUtils;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;

/**
 * 二维码分享界面
 */
public class QRCodeActivity extends BaseFragmentActivity {

	private static final String TAG = "QRCodeActivity.this";
	private 	ImageView qrcodeView;
	private ImageView imgAvatar;
	private TextView textview_memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_activity);
		qrcodeView = (ImageView) findViewById(R.id.qrcode);
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		textview_memberId = (TextView) findViewById(R.id.textview_memberId);
		initQRCodeView();
		initView();
	}

	private void initView(){
		ImageLoaderManager.getInstance().displayAvatar(
				AccountManager.getInstance().getMemberImg(), imgAvatar);
		textview_memberId.setText(AccountManager.getInstance().getMemberId());
	}

	/**
	 * The encoded content comes only from the intent extra; the avatar and id shown beside it are
	 * read separately and are not derived from it.
	 */
	private void initQRCodeView(){
		String content = getIntent().getStringExtra("user_info");
		try {
			Bitmap qrCodeBitmap = new QRCodeUtils(this).Create2DCode(content);
			qrcodeView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			ToastHelper.showToast(this,"二维码生成错误");
			// finish() does not stop onCreate, so initView still runs after this and fills the
			// avatar and id before the screen closes.
			finish();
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
