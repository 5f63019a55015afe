/*
 * Receives WeChat payment results and turns each one into a broadcast limited to this app's
 * package. onCreate builds the API handle and passes it the launching intent, and onNewIntent
 * reuses that handle, so onCreate must run first. The SDK then calls onResp, which maps the error
 * code to a success, cancel or fail action and closes the activity.
 */
package com.lordemex.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.utils.XLog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI WQX_API;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);

		WQX_API = WXAPIFactory.createWXAPI(WXPayEntryActivity.this, Constant.APP_ID);
		WQX_API.handleIntent(getIntent(), WXPayEntryActivity.this);
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the newest result instead of the launching intent.
		setIntent(intent);
		WQX_API.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		XLog.d(TAG, "onPayFinish, errCode = " + resp.errCode + "-" + resp.getType());
		// 5: pay-by-WeChat response
		if(resp.getType() == 5){
			if(resp.errCode == 0){
				XLog.d(TAG, "支付成功 PAY_SUCCESS_ACTION");
				sendBroadcast(new Intent().setAction("com.lordemex.ui.wxapi.success.action").setPackage(getPackageName()));
				finish();
			}else if(resp.errCode == -2){
				sendBroadcast(new Intent().setAction("com.lordemex.ui.wxapi.cancle.action").setPackage(getPackageName()));
				finish();
			}else{
				sendBroadcast(new Intent().setAction("com.lordemex.ui.wxapi.fail.action").setPackage(getPackageName()));
				finish();
			}
		}
	}
}
