/*
 * Registers the device with the Umeng push agent, and once registration succeeds it uploads the
 * device token for a logged-in user and tags the device. initPush must run before initTag or
 * initAlias, since both use the PushAgent it stores in mPushAgent and would otherwise dereference
 * a null field. Instances come from the synchronized lazy getter getPushManager.
 */
package com.lordemex.ui.thirdparty.push;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.lordemex.ui.app.App;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

public class PushManager {

	private String TAG = "[PushManager]";

	private static PushManager pushManager;

	private PushAgent mPushAgent;

	public void initPush() {
		XLog.d( TAG , "initPush" );
		mPushAgent = PushAgent.getInstance( App.getsInstance() );
		mPushAgent.setDebugMode( false );

		XLog.d( TAG , "register" );
		// Registration is asynchronous; the token upload and tagging happen only in onSuccess, and
		// a failure is just logged.
		mPushAgent.register( new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				XLog.d( TAG , "deviceToken:" + deviceToken );
				// With no logged-in user the token is only logged and never sent, but the tag is
				// still added.
				if (App.getsInstance().isLogin()) {
					upDataToken( deviceToken );
				}
				initTag();
			}

			@Override
			public void onFailure(String s, String s1) {
				XLog.d( TAG , "onFailure:    " + s + "    " + s1);
			}
		} );
	}

	private void upDataToken(String deviceToken) {
		UserApi.upToken(deviceToken, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {

			}
		});
	}

	public void initTag() {
		mPushAgent.getTagManager().add(new TagManager.TCallBack() {
			@Override
			public void onMessage(boolean b, ITagManager.Result result) {
				XLog.d( TAG , "initTag:" + b );
			}
		}, "Android" );
	}

	/**
	 * Adds mid as an alias of type "WQX" to this device; the outcome is only logged.
	 */
	public void initAlias(String mid) {
		mPushAgent.addAlias( mid , "WQX" , new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean b, String s) {
				XLog.d( TAG , "initAlias:" + b );
			}
		} );
	}

	/**
	 * Synchronized so two threads making the first call cannot each create an instance.
	 */
	public static synchronized PushManager getPushManager(){
		if (pushManager == null) pushManager = new PushManager();
		return pushManager;
	}

}
