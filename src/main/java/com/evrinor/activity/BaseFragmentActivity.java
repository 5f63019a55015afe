/*
 * Base activity for the app's screens. Its onCreate initialises WQXApplication, registers the
 * activity with MyActivityManager, attaches a swipe-back layout except on four listed screens, and
 * points the static context at the new screen. It also bundles helpers that subclasses call in
 * pairs: alburm or photo starts a picker or the camera, and the caller later passes the result to
 * createPictureFromAlburm or createPicture; beforeCropPhotoOperation copies a file and starts
 * cropImage on the copy. One loading dialog is guarded by a lock so that show and close can't
 * interleave, and navigation plays slide animations forward and back.
 */
package com.evrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evrinor.util.ToastHelper;
import com.evrinor.util.Util4Common;
import com.evrinor.util.WLog;
import com.evrinor.view.CommonLoadingDialog;
import com.evrinor.view.SwipeBackLayout;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXApplication;
import com.lordemex.ui.WQXUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Shared buffer that getScreenPxWidth and getScreenPxHeight refill on every call, so each
	 * returns the current display size.
	 */
	private DisplayMetrics metric = new DisplayMetrics();
	
	/**
	 * Stays null on the four screens excluded in onCreate.
	 */
	private SwipeBackLayout swipeBackLayout ;
	protected FragmentManager mFragmentManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The old version's set-up (WQXApplication) runs once, when the first old screen opens.
		WQXApplication.init(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFragmentManager = getSupportFragmentManager();
		// context is static; it points at the most recently created or resumed activity (the
		// application once that one is destroyed), and subclasses show toasts through it.
		context = this;

		MyActivityManager.getInstance().addActivity(this);
		 // The four screens tested here get no swipe-back layout; every other subclass has one
		 // attached during super.onCreate.
		 if (!(this instanceof MainSlideFragmentActivity)&&!(this instanceof PhotoScanActivity)
				 			&&!(this instanceof ProductDetailsActivity)&& !(this instanceof BaseWebViewActivity)) {
			 swipeBackLayout =  (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_layout, null);
			 swipeBackLayout.attachToActivity(this);
		 }
		


	}

	@Override
	protected void onDestroy() {
		// Closing the dialog here keeps a dialog window from outliving its activity.
		closeSimpleLoadingDialog();
		// Reset only while this is still the current context, so a newer activity that has already
		// taken over is not replaced by the application context.
		if (context == this) {
			context = getApplicationContext();
		}
		super.onDestroy();
		
	}

	/**
	 * The cast target is inferred from the assignment, so callers need no cast; assigning to the
	 * wrong view type fails with ClassCastException at the call site.
	 */
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session for this screen pauses here and resumes in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting on resume makes context follow the visible screen again after returning from
		// another one.
		context = this;
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/** 从相册获取图片的路径 */
	public String createPictureFromAlburm(Intent data, ImageView targetView) {

		// data must be non-null; the picked image arrives as a URI, which Util4Common.uri2filePath
		// turns into a file path; nothing is loaded into targetView here.
		Uri originalUri = data.getData();
		// 获取图片的绝对路径

		return Util4Common.uri2filePath(originalUri, this);
	}

	/** 将照片注册到系统图库，并显示压缩后的图片 */
	protected void createPicture(String path, ImageView targetView) {
		if (path != null) {
			File file = new File(path);
			try {

				// Registers the photo in the media store so gallery apps list it; a missing file
				// raises FileNotFoundException, which is only logged.
				android.provider.MediaStore.Images.Media.insertImage(
						getContentResolver(), path, file.getName(), null);
			} catch (FileNotFoundException e) {
				WLog.e("carema", "将照片注册到系统图库失败");
				e.printStackTrace();
			} finally {
				// Being in finally, the image is shown even when registering it failed.
				setImageByPath(path, targetView);
			}

		}

	}
	
	protected void setImageByPath(String path,ImageView targetView){
		if (path != null) {
			// Decodes a reduced bitmap using the bounds 200 and 200; with a null targetView the
			// bitmap is built but not shown.
			Bitmap bitmap = Util4Common.compressImage(path,200,200);
			if(targetView!=null){
				targetView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * 从相册获取
	 */
	public void alburm(int requestCode) {
		// The chosen image's URI comes back in onActivityResult under requestCode.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentFromGallery, requestCode);
	}

	/**
	 * 拍照上传
	 * 
	 * @return 拍照后的图片的路径
	 */
	public  String photo(int requestCode) {
		// Stays empty when anything in the try fails, so callers can test for "" to detect
		// failure.
		String filePath = "";
		try {
			File photoDir =  Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			String datePrefix = WQXUtil.formatDate(new Date());
			// Name is the formatted date, an underscore, the current milliseconds and .jpg; the
			// millisecond count keeps names distinct between shots.
			File tempFile = new File(photoDir,datePrefix + "_"
					+ System.currentTimeMillis() + ".jpg");
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra("orientation", 0);
			// The camera app writes the full photo to this file rather than returning a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The path is returned at once, before the camera has written anything, so the caller
			// must keep it until onActivityResult.
			filePath = tempFile.getAbsolutePath();
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			WLog.e("", "创建文件夹失败");
			ToastHelper.showToast(this, "拍照上传照片失败", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
		return filePath;
	}

	// -------------------------------------------------------
	// 1. 获取屏幕px宽度
	public int getScreenPxWidth() {
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	// 2. 获取screen px高度
	public int getScreenPxHeight() {
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}

	/** Loading弹出框类 */
	private CommonLoadingDialog mSimpleLoadingDialog;
	/**
	 * Show and close both synchronize on this lock, so checking and replacing mSimpleLoadingDialog
	 * happen as one step.
	 */
	private final Object mLoadingDialogLock = new Object();
	/**
	 * Static, so shared by every subclass; set in onCreate and onResume, and falls back to the
	 * application context in onDestroy.
	 */
	protected static Context context;

	/** 自定义菊花加载框 */
	private class SimpleLoadingDialog extends CommonLoadingDialog {
		private android.view.View.OnClickListener mOnCancelListener;

		/**
		 * 自定义菊花加载框
		 * 
		 * @param context
		 *            上下文对象
		 * @param onCanceListener
		 *            返回键取消事件
		 */
		public SimpleLoadingDialog(Activity context,
				View.OnClickListener onCanceListener) {
			super(context);
			mOnCancelListener = onCanceListener;
		}

		/**
		 * The back key is always consumed: the optional listener is told first, with a null view,
		 * and the dialog closes only when canCancelable() allows it; other keys go to
		 * CommonLoadingDialog.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mOnCancelListener != null) {
					mOnCancelListener.onClick(null);
				}
				if (canCancelable()) {
					closeSimpleLoadingDialog();
				}
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}

			return result;
		}

	}

	/** 开始Loading对话框 */
	protected void startLoadingDialog() {
		showSimpleLoadingDialog("正在加载数据...");
	}

	/** 取消Loading对话框 */
	protected void cancelLoadingDialog() {
		closeSimpleLoadingDialog();
	}

	/** 显示菊花加载框（不设置“返回”键回调） */
	public void showSimpleLoadingDialog(String message) {
		showSimpleLoadingDialog(message, null);

	}

	/** 显示菊花加载框（可设置“返回”键回调），已在显示时不重复创建 */
	public void showSimpleLoadingDialog(String message,
			View.OnClickListener onCanceListener) {
		synchronized (mLoadingDialogLock) {
			// A dialog already showing is kept as is, so a second call keeps the first message and
			// listener; a dismissed one is replaced.
			if (mSimpleLoadingDialog == null
					|| !mSimpleLoadingDialog.isShowing()) {
				mSimpleLoadingDialog = null;
				mSimpleLoadingDialog = new SimpleLoadingDialog(this,
						onCanceListener);
				mSimpleLoadingDialog.setMessage(message);
				mSimpleLoadingDialog.show();
			}
		}

	}

	/** 关闭菊花加载框 */
	public void closeSimpleLoadingDialog() {
		synchronized (mLoadingDialogLock) {

			// Nulling the field after dismiss makes repeated calls, such as cancelLoadingDialog
			// followed by onDestroy, do nothing.
			if (mSimpleLoadingDialog != null) {
				if (mSimpleLoadingDialog.isShowing()) {
					mSimpleLoadingDialog.dismiss();
				}
				mSimpleLoadingDialog = null;
			}

		}

	}
	
	public void cropImage(Uri uri, int requestCode ,String path) {  
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		// crop为true是设置在开启的intent中设置显示的view可以剪裁  
		intent.putExtra("crop", "true");  
		// aspectX aspectY 是宽高的比例，这里设置正方形  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		// The same uri is both the input and EXTRA_OUTPUT, so the crop overwrites the file it
		// reads; with return-data false the result holds no bitmap and the caller reads the file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
		// outputX outputY 是裁剪图片宽高  
		intent.putExtra("outputX", 500);  
		intent.putExtra("outputY", 500);  
		intent.putExtra("outputFormat", "JPEG"); // 返回格式  
		intent.putExtra("noFaceDetection", true);  
		intent.putExtra("return-data", false);  // 是否返回data 
		intent.putExtra("scale", true);  
		intent.putExtra("scaleUpIfNeeded", true);  
		
		startActivityForResult(intent, requestCode);  
		}
		
		/**
		 * Example: "/sdcard/DCIM/a.jpg" gives imgName "a.jpg", dirName "/sdcard/DCIM/" and
		 * cropPath "/sdcard/DCIM/<millis>_crop.jpg". The source is copied there and cropped in
		 * place, leaving the original untouched. If the source is missing, nothing is copied but
		 * the crop still starts on cropPath, which is returned for onActivityResult.
		 */
		public String beforeCropPhotoOperation(String path,int requestCode){
		
			String [] group = path.split("/");
			String imgName = group[group.length-1];
			String dirName = path.replace(imgName, "");
	
			String cropName = System.currentTimeMillis()+"_crop"+".jpg";
			String cropPath = dirName+cropName;
			
			//若源文件存在
			File sourceFile = new File(path);
			if(sourceFile.exists()){
				WQXUtil.copy(path,cropPath);
			}
			
			Uri uri = Uri.fromFile(new File(dirName, cropName));
			cropImage(uri,requestCode,cropPath);
			return cropPath;
			
		}

		@Override
		public void startActivity(Intent intent) {
			// Every startActivity through this activity slides in from the right;
			// startActivityForResult calls, as in alburm, photo and cropImage, do not pass through
			// this override.
			super.startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}

		@Override
		public void onBackPressed() {
			// Plays the reverse slide after the base back handling.
			super.onBackPressed();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		
}
