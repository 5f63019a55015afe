/*
 * Scans QR codes with the camera and opens the product detail screen for the product the code
 * describes. initData wires one CameraManager into the capture handler, the preview view and the
 * bounding view, and the manager holds the bounding view in turn. Each onResume asks for the next
 * preview frame through a new PreviewCallback. When the CaptureHandler decodes a code, it calls
 * OnDecoded, which routes the text and stops the preview.
 */
package com.evrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evrinor.network.bean.QrcodeProduct;
import com.lordemex.ui.activity.friend.newfriend.zxing.CameraManager;
import com.lordemex.ui.activity.friend.newfriend.zxing.CaptureHandler;
import com.lordemex.ui.activity.friend.newfriend.zxing.PreviewCallback;
import com.lordemex.ui.activity.friend.newfriend.zxing.view.BoundingView;
import com.lordemex.ui.activity.friend.newfriend.zxing.view.CameraPreviewView;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXUtil;

/**
 * 二维码扫描页面
 */
public class ScanActivity extends BaseFragmentActivity {
	private CaptureHandler captureHandler;
	private CameraPreviewView cameraPreview;
	private BoundingView boundingView;
	private CameraManager cameraManager;
	/**
	 * Used only to delay the camera release in onDestroy.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initView() {
		setContentView(R.layout.act_scan);
	}

	public void initData() {
		cameraManager = new CameraManager(this);
		captureHandler = new CaptureHandler(cameraManager, this,new OnDecoded());

		// 摄像头预览组件
		cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
		cameraPreview.setCameraManager(cameraManager);

		// 设置解析框参照
		boundingView = (BoundingView) findViewById(R.id.bounding_view);
		boundingView.setCameraManager(cameraManager);
		cameraManager.setBoundingView(boundingView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms frame capture every time the screen returns to the foreground, not only on first
		// start.
		resetScan();
	}


	/**
	 * 重置扫描
	 */
	private void resetScan() {
		PreviewCallback pc = new PreviewCallback(captureHandler, cameraManager);
		cameraManager.requestNextFrame(pc);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private class OnDecoded implements CaptureHandler.OnDecodedCallback {
		@Override
		public void onDecoded(String decodedData) {
			gotoActivity(decodedData);
			// gotoActivity has already called finish by this point, so the preview is stopped
			// while the screen is closing.
			cameraManager.stopPreview();
		}
	}
	
	private void gotoActivity(String results) {
		// Text shorter than five characters closes the scanner without opening any screen.
		if (results.length() < 5) {
			finish();
			return;
		}
		// The first five characters are dropped, and the rest is Base64-decoded and parsed as
		// QrcodeProduct JSON.
		String newStr = results.substring(5);
		String decodeResult = WQXUtil.decodeBase64(newStr);
		QrcodeProduct qp = WQXUtil.GsonResolve(decodeResult, QrcodeProduct.class);
		// If parsing yields null, the scanner just closes.
		if (qp != null) {
			startActivity(new Intent(getApplicationContext(), ProductDetailsActivity.class).putExtra("goods_id", qp.goodsId));
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The camera is released 500 ms after destroy rather than at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cameraManager.release();
			}
		}, 500);
	}
}
