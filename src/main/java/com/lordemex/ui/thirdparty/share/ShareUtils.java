/*
 * Shows a share dialog and sends a web link, an image or an SMS through the Umeng share SDK to
 * WeChat, WeChat Moments, QQ or SMS. A caller sets title, text, url, phone number, listener and
 * one image source through Builder, then calls one of the share methods, which stores the
 * Activity, builds the dialog once into the dialog field and shows it. The dialog buttons go
 * through onClickListener to openShare, which builds a UMWeb plus an optional UMImage, starts the
 * platform action and dismisses the dialog. umShareListener reports the outcome with toasts and
 * forwards result or cancel to the ShareListener.
 */
package com.lordemex.ui.thirdparty.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.social.UMSocialService;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.lordemex.ui.R;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShareUtils {

	/**
	 * Target codes for openShare and share(Activity, int[]); the _PICTURE variants send only the
	 * image, not a link, and the click handler picks them whenever imageBitmap is set.
	 */
	public final static int     SHARE_WX = 1;
	public final static int     SHARE_WX_PICTURE = 18;
	public final static int     SHARE_WX_F = 2;
	public final static int     SHARE_WX_F_PICTURE = 19;
	public final static int     SHARE_SMS = 3;
	public final static int     SHARE_WQX = 16;
	public final static int     SHARE_QQ = 17;

	private String              TAG                 = "[ShareUtils]";

	/**
	 * Package prefix that isInstalled must find before a QQ share is attempted.
	 */
	private static final String pkg_QQ              = "com.tencent.mobileqq";

	/**
	 * Activity stored by each share method; the dialog is built on it and the click handler passes
	 * it to openShare.
	 */
	private Activity context;
	/**
	 * One dialog per instance: whichever init method runs first creates it, and every later init
	 * call sees it non-null and changes nothing, so one ShareUtils keeps showing the layout it was
	 * first built with.
	 */
	private Dialog          dialog;

	private TextView        wxTv;
	private TextView        wxfTv;
	private TextView        smsTv;
	private TextView        wqxTv;

	private CustomOnClick   customOnClick;

	private UMSocialService mController;

	private String       title;
	private Bitmap       imageBitmap;
	private String       text;
	private String       url;
	private String       image;

	private int          imageType;
	private String       imagePath;
	private String       imageUrl;
	private int          imageId;

	private String       mid;
	private String       phoneNum;
	private ShareListener shareListener;


	/**
	 * Image source codes kept in imageType; each Builder image setter overwrites it, so the last
	 * one called wins, and the default 0 matches none of them.
	 */
	private static final int IMAGE_ID     = 4;
	private static final int IMAGE_URL    = 5;
	private static final int IMAGE_PATH   = 6;
	private static final int IMAGE_BITMAP = 7;

	public interface ShareListener {
		void onResult();

		void onCancel();
	}

	/**
	 * The ShareUtils is created with the Builder and each setter writes straight into it, so build
	 * returns that same object every time it is called.
	 */
	public static class Builder {

		ShareUtils shareUtils = new ShareUtils();

		public Builder() {
		}

		public ShareUtils build() {

			return shareUtils;
		}

		public Builder setImageUrl(String imageUrl) {
			shareUtils.imageUrl= imageUrl;
			shareUtils.imageType = IMAGE_URL;
			return this;
		}

		public Builder setImagePath(String imagePath) {
			shareUtils.imagePath = imagePath;
			shareUtils.imageType = IMAGE_PATH;
			return this;
		}
		/**
		 * Overload that takes a drawable resource id and selects IMAGE_ID; openShare treats an id
		 * of 0 as no image.
		 */
		public Builder setImagePath(int imageId) {
			shareUtils.imageId = imageId;
			shareUtils.imageType = IMAGE_ID;
			return this;
		}
		/**
		 * A bitmap also switches the dialog's WeChat buttons to picture-only shares, and it is
		 * recycled after a successful share, so the caller must not draw it afterwards.
		 */
		public Builder setImageBitmap(Bitmap bitmap) {
			shareUtils.imageBitmap = bitmap;
			shareUtils.imageType = IMAGE_BITMAP;
			return this;
		}
		public Builder setTitle(String title) {
			shareUtils.title = title;
			return this;
		}
		public Builder setShareText(String text) {
			shareUtils.text = text;
			return this;
		}
		public Builder setUrl(String url) {
			shareUtils.url = url;
			return this;
		}
		public Builder setPhoneNum(String phoneNum) {
			shareUtils.phoneNum = phoneNum;
			return this;
		}

		public Builder setListener(ShareListener shareListener) {
			shareUtils.shareListener = shareListener;
			return this;
		}
	}

	/**
	 * Static and tied to no instance: it turns off SDK debug output, gets the UMShareAPI for the
	 * application context and registers the WeChat and QQ keys in PlatformConfig.
	 */
	public static void initShareKey() {

		Config.DEBUG = false;

		UMShareAPI.get( App.getsInstance() );
		PlatformConfig.setWeixin( Constant.APP_ID, "YOUR_WEIXIN_APP_SECRET" );
		PlatformConfig.setQQZone( Constant.QQ_APP_ID, Constant.QQ_APP_KEY );

	}

	/**
	 * Bottom-anchored, full-width dialog with four targets and a close button, all routed to
	 * onClickListener; if an exam or poster dialog already exists nothing runs, and the four
	 * TextView fields stay null.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new Dialog( context, R.style.DialogFullScreenAnim );
			dialog.setContentView( R.layout.dialog_share );
			dialog.setCanceledOnTouchOutside( true );
			Window dialogWindow = dialog.getWindow();
			// Clearing the decor view padding lets the MATCH_PARENT width reach the screen edges.
			dialogWindow.getDecorView().setPadding( 0, 0, 0, 0 );
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity( Gravity.BOTTOM );
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes( lp );

			wxTv = (TextView) dialog.findViewById( R.id.dialog_share_wx );
			wxfTv = (TextView) dialog.findViewById( R.id.dialog_share_wx_f );
			smsTv = (TextView) dialog.findViewById( R.id.dialog_share_sms );
			wqxTv = (TextView) dialog.findViewById( R.id.dialog_share_wqx );

			wxTv.setOnClickListener( onClickListener );
			wxfTv.setOnClickListener( onClickListener );
			smsTv.setOnClickListener( onClickListener );
			wqxTv.setOnClickListener( onClickListener );

			dialog.findViewById( R.id.dialog_share_close_btn ).setOnClickListener( onClickListener );

		}
	}

	private ImageView examIv;
	private TextView  examTitleTv;
	private TextView  examContextTv;

	private TextView cancelbtn;
	private TextView submitbtn;
	private EditText remarksEdit;

	/**
	 * type picks the header image ("exam", "goBackConfirm" or "TeamShare"); any other value keeps
	 * the layout's image, and a null type throws at equals. title and text are read only here, so
	 * they must be set before shareExam, with "考试了" used for either one that is null.
	 */
	private void initDialogExam(String type) {
		if (dialog == null) {
			dialog = new Dialog( context, R.style.DialogFullScreenAnim );
			dialog.setContentView( R.layout.dialog_share_exam );
			dialog.setCanceledOnTouchOutside( true );
			Window dialogWindow = dialog.getWindow();
			dialogWindow.getDecorView().setPadding( 0, 0, 0, 0 );
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity( Gravity.CENTER_HORIZONTAL );
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes( lp );

			examIv = (ImageView) dialog.findViewById( R.id.dialog_share_exam_icon );
			if (type.equals("exam")){
				examIv.setImageResource( R.mipmap.pic_class_share_two );
			}else if (type.equals("goBackConfirm")){
				examIv.setImageResource( R.mipmap.pic_class_share_one );
			}else if (type.equals("TeamShare")){
				examIv.setImageResource( R.mipmap.pic_team_share_add );
			}

			examTitleTv = (TextView) dialog.findViewById( R.id.dialog_share_exam_title );
			examTitleTv.setText( title != null ? title : "考试了" );

			examContextTv = (TextView) dialog.findViewById( R.id.dialog_share_exam_context );
			examContextTv.setText( text != null ? text : "考试了" );

			// Only the WeChat and Moments buttons are wired in this layout.
			dialog.findViewById( R.id.dialog_share_wx ).setOnClickListener( onClickListener );
			dialog.findViewById( R.id.dialog_share_wx_f ).setOnClickListener( onClickListener );

		}
	}

	/**
	 * Full-screen poster with the logged-in user's name, mobile and avatar, the codeUrl image and
	 * the url image, loaded by xUtils. The url parameter shadows the url field, so the poster icon
	 * uses the argument while openShare still shares the field set through Builder.
	 */
	private void initDialogPoster(String url,String codeUrl) {
		if (dialog == null) {
			dialog = new Dialog( context, R.style.DialogFullScreenAnim );
			dialog.setContentView( R.layout.dialog_share_poster );
			dialog.setCanceledOnTouchOutside( true );
			Window dialogWindow = dialog.getWindow();
			dialogWindow.getDecorView().setPadding( 0, 0, 0, 0 );
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity( Gravity.CENTER_HORIZONTAL );
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes( lp );

			RelativeLayout dialogLayout = (RelativeLayout) dialog.findViewById( R.id.dialog_share_layout );

			ImageView portraitIv = (ImageView) dialog.findViewById( R.id.act_poster_share_portrait );
			ImageView codeIv = (ImageView) dialog.findViewById( R.id.act_poster_share_code );
			ImageView iconIv = (ImageView) dialog.findViewById( R.id.act_poster_share_icon );
			TextView nameTv = (TextView) dialog.findViewById( R.id.act_poster_share_name );
			TextView phoneTv = (TextView) dialog.findViewById( R.id.act_poster_share_phone );

			nameTv.setText( "经纪人:" + App.getUserName() );
			phoneTv.setText( "电话:" + App.getsInstance().getUser_2().mobile  );

			// Avatar is drawn with 20dp rounded corners, and ic_auth_user is shown while it loads
			// and if loading fails.
			ImageOptions imageOptions = new ImageOptions.Builder()
					.setRadius(SizeUtils.dip2px(20))
					.setCrop( true )
					.setLoadingDrawableId( R.mipmap.ic_auth_user )
					.setFailureDrawableId( R.mipmap.ic_auth_user )
					.setImageScaleType( ImageView.ScaleType.FIT_CENTER )
					.build();

			x.image().bind( portraitIv , App.getsInstance().getUser_2().avatar , imageOptions );

			ImageOptions imageOption = new ImageOptions.Builder()
					.setCrop( true )
					.setImageScaleType( ImageView.ScaleType.FIT_XY )
					.build();

			x.image().bind( codeIv , codeUrl , imageOption );

			ImageOptions imageOp = new ImageOptions.Builder()
					.setRadius(SizeUtils.dip2px(4))
					.setCrop( true )
					.setImageScaleType( ImageView.ScaleType.FIT_XY )
					.build();

			x.image().bind( iconIv , url , imageOp );

			dialogWindow.getDecorView();

			dialog.findViewById( R.id.dialog_share_wx ).setOnClickListener( onClickListener );
			dialog.findViewById( R.id.dialog_share_wx_f ).setOnClickListener( onClickListener );
			// The delete button only closes the dialog and shares nothing.
			dialog.findViewById( R.id.act_poster_share_dele ).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog != null) dialog.dismiss();
				}
			} );

		}
	}

	/**
	 * On API 23 and above it requests storage permission with request code 123; the request
	 * returns at once, so the dialog is shown without waiting for the user's answer. All four
	 * targets are forced visible whatever the layout defaults are.
	 */
	public ShareUtils share(Activity context) {
		this.context = context;

		if (Build.VERSION.SDK_INT >= 23){
			String[] mPermissionList = new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" , "android.permission.WRITE_EXTERNAL_STORAGE" };
			ActivityCompat.requestPermissions( context,mPermissionList,123 );
		}

		initDialog();
		wxTv.setVisibility( View.VISIBLE );
		wxfTv.setVisibility( View.VISIBLE );
		smsTv.setVisibility( View.VISIBLE );
		wqxTv.setVisibility( View.VISIBLE );

		dialog.show();

		return this;
	}

	/**
	 * Only makes the listed targets visible and never hides any, so targets already visible in the
	 * layout stay shown and codes such as SHARE_QQ are ignored. It returns null rather than this,
	 * so it can't be chained, and unlike share(Activity) it asks for no permission.
	 */
	public ShareUtils share(Activity context, int[] showType) {
		this.context = context;
		initDialog();

		for (int type : showType) {
			switch (type) {
				case SHARE_WX: {
					wxTv.setVisibility( View.VISIBLE );
					break;
				}

				case SHARE_WX_F: {
					wxfTv.setVisibility( View.VISIBLE );
					break;
				}

				case SHARE_SMS: {
					smsTv.setVisibility( View.VISIBLE );
					break;
				}

				case SHARE_WQX: {
					wqxTv.setVisibility( View.VISIBLE );
				}

				default:
					break;
			}
		}

		dialog.show();

		return null;
	}

	/**
	 * Returns null; the dialog shows only the WeChat and Moments targets.
	 */
	public ShareUtils shareExam(Activity context,String type) {
		this.context = context;
		initDialogExam( type );
		dialog.show();

		return null;
	}

	/**
	 * Returns null; url and codeUrl feed only the poster images, not the shared link.
	 */
	public ShareUtils sharePoster(Activity context,String url,String codeUrl) {
		this.context = context;
		initDialogPoster( url , codeUrl );
		dialog.show();

		return null;
	}

	/**
	 * Builds the link from the url, title and text fields on every call, even for the picture-only
	 * types that never send it.
	 */
	public void openShare(Activity context , int type) {
		XLog.d( TAG, "imageUrl --- " + imageUrl);
		UMWeb web;
		UMImage image = null;
		web = new UMWeb( url );
		web.setTitle( title );
		web.setDescription( text );

		// imageType 0, with no image set, leaves image null and the link without a thumbnail.
		switch (imageType) {
			case IMAGE_ID: {
				// A resource id of 0 counts as unset, so the link goes without a thumbnail.
				if (imageId != 0) {
					image = new UMImage( App.getsInstance() , imageId );
					web.setThumb( image );
				}
				break;
			}
			case IMAGE_URL: {
				// Both a null and an empty URL count as unset.
				if (imageUrl != null && imageUrl.length() != 0) {
					image = new UMImage( App.getsInstance() , imageUrl );
					web.setThumb( image );
				}
				break;
			}
			case IMAGE_PATH: {
				if (imagePath != null) {
					// BitmapFactory.decodeFile returns null for a missing or undecodable file, and
					// that null goes into the UMImage.
					image = new UMImage( App.getsInstance() , BitmapFactory.decodeFile( imagePath ) );
					web.setThumb( image );
				}
				break;
			}
			// Unlike the other sources, the bitmap is never set as the link's thumbnail; it
			// reaches WeChat through withExtra or the picture-only shares.
			case IMAGE_BITMAP: {
				image = new UMImage( App.getsInstance(),imageBitmap );
				break;
			}
		}

		switch (type) {
			case SHARE_WX : {
				new ShareAction( context )
						.setPlatform( SHARE_MEDIA.WEIXIN )
						.setCallback( umShareListener )
						.withMedia( web )
						.withExtra( image )
						.share();
				//分享赠送保险
				context.sendBroadcast( new Intent().setAction( "com.lordemex.uiuser_give_insurance_action" ));
				// Both broadcasts go out right after share() starts the action, before
				// umShareListener reports, so they are sent even if the user cancels or the share
				// fails.
				context.sendBroadcast( new Intent().setAction( "com.lordemex.uiuser_give_share_action" ));

				break;
			}
			// Sends only the image; which picture goes depends on imageType, not on imageBitmap.
			case SHARE_WX_PICTURE: {
				new ShareAction( context )
						.setPlatform( SHARE_MEDIA.WEIXIN )
						.setCallback( umShareListener )
						.withMedia( image )
						.share();

				break;
			}
			case SHARE_WX_F: {
				new ShareAction( context )
						.setPlatform( SHARE_MEDIA.WEIXIN_CIRCLE )
						.setCallback( umShareListener )
						.withMedia( web )
						.share();
				//分享赠送保险
				context.sendBroadcast( new Intent().setAction( "com.lordemex.uiuser_give_insurance_action" ));
				context.sendBroadcast( new Intent().setAction( "com.lordemex.uiuser_give_share_action" ));
				break;
			}
			case SHARE_WX_F_PICTURE: {
				new ShareAction( context )
						.setPlatform( SHARE_MEDIA.WEIXIN_CIRCLE )
						.setCallback( umShareListener )
						.withMedia( image )
						.share();

				break;
			}
			case SHARE_SMS: {
				// A valid-looking number opens the system SMS composer with text and url joined by
				// a space; otherwise Umeng's SMS share gets them with no separator, so text "Hi"
				// and url "x" give "Hi x" in the first case and "Hix" in the second.
				if (PhoneNumberUtils.isGlobalPhoneNumber( phoneNum )) {
					Intent intent = new Intent( Intent.ACTION_SENDTO , Uri.parse( "smsto:" + phoneNum ) );
					intent.putExtra( "sms_body" , text + " " + url );
					context.startActivity( intent );

					//短信是否发送成功
					String SENT_SMS_ACTION = "SENT_SMS_ACTION";
					Intent sentIntent = new Intent( SENT_SMS_ACTION );
					PendingIntent.getBroadcast( context , 0 , sentIntent , 0 );
					//注册广播
					context.registerReceiver( new BroadcastReceiver() {
						@Override
						public void onReceive(Context receiverContext , Intent receivedIntent) {
							// A toast appears only for a SENT_SMS_ACTION broadcast whose result
							// code is RESULT_OK; every other result is ignored.
							switch (getResultCode()) {
								case Activity.RESULT_OK:
									Toast.makeText( context , "短信发送成功" , Toast.LENGTH_SHORT ).show();
									break;
								default:
									break;
							}
						}
					} , new IntentFilter( SENT_SMS_ACTION ) );

				} else {
					new ShareAction( context )
							.setPlatform( SHARE_MEDIA.SMS )
							.setCallback( umShareListener )
							.withText( text + url )
							.share();

				}
				break;
			}
			case SHARE_WQX: {
				boolean isInstalled = isInstalled( context , pkg_QQ );
				// Without QQ it toasts and returns before the dismiss below, so the dialog stays
				// open.
				if (!isInstalled) {
					UIUtils.toastShort( "请先安装QQ" );
					return;
				}

				new ShareAction( context )
						.setPlatform( SHARE_MEDIA.QQ )
						.setCallback( umShareListener )
						.withMedia( web )
						.share();
				break;
			}
		}

		// Runs after every type except the early QQ return, including codes that match no case.
		if (dialog != null) dialog.dismiss();

	}

	public void setCustomOnClick(CustomOnClick customOnClick) {
		this.customOnClick = customOnClick;
	}

	public interface CustomOnClick {
		void onClick(View view);
	}

	/**
	 * Maps dialog button ids to openShare types; the close and cancel buttons only dismiss.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.dialog_share_wx: {
					// The choice tests imageBitmap, not imageType: after setImageBitmap and then
					// setImageUrl, imageType is IMAGE_URL but the picture-only share is chosen and
					// sends the URL image.
					if (imageBitmap == null) {
						openShare( context , SHARE_WX );
					} else {
						openShare( context , SHARE_WX_PICTURE );
					}
					break;
				}
				case R.id.dialog_share_wx_f: {
					if (imageBitmap == null) {
						openShare( context , SHARE_WX_F );
					} else {
						openShare( context , SHARE_WX_F_PICTURE );
					}
					break;
				}
				case R.id.dialog_share_wqx: {
					openShare( context , SHARE_WQX );
					break;
				}
				case R.id.dialog_share_sms: {
					openShare( context , SHARE_SMS );
					break;
				}

				case R.id.dialog_share_close_btn: {
					if (dialog != null)
						dialog.dismiss();
					break;
				}

				case R.id.share_insert_cancel: {
					if (dialog != null)
						dialog.dismiss();
					break;
				}
			}
		}
	};

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {

			if (imageBitmap != null) {
				//存放图片的bitmap分享结束后要解除控件的bitmap
				imageBitmap.recycle();
				// Once this is null the next WeChat click on the same instance falls back to a
				// link share.
				imageBitmap = null;
			}

			// SMS results get no success toast.
			if (platform != SHARE_MEDIA.SMS) {
				UIUtils.toastShort( "分享成功啦" );
			}

			if (shareListener != null) shareListener.onResult();

		}

		@Override
		public void onError(SHARE_MEDIA platform , Throwable t) {

			// Errors only show a toast; shareListener gets no call at all.
			UIUtils.toastShort( "分享失败啦" );

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

			UIUtils.toastShort( "分享取消了" );

			if (shareListener != null) shareListener.onCancel();

		}
	};

	/**
	 * 检测手机是否安装某个包
	 */
	private static boolean isInstalled(Context ctx , String pkg) {
		// Scans every launcher activity and matches by package-name prefix, so a package named pkg
		// with any suffix also counts, while an app that has no launcher entry is reported as not
		// installed.
		boolean installed = false;

		Intent intent = new Intent( Intent.ACTION_MAIN , null );
		intent.addCategory( Intent.CATEGORY_LAUNCHER );

		PackageManager pm = ctx.getPackageManager();

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities( intent , 0 );

		for (ResolveInfo info : resolveInfos) {
			ActivityInfo activityInfo = info.activityInfo;
			ApplicationInfo applicationInfo = activityInfo.applicationInfo;
			String packageName = applicationInfo.packageName;
			if (packageName.startsWith( pkg )) {
				installed = true;
				break;
			}
		}
		return installed;
	}
}
