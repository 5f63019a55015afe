/*
 * Places a phone call through one shared instance that keeps the activity, number and callback
 * between a permission request and its answer. initCall stores these, then either dials at once
 * or, on Android 6.0 and later without call permission, asks for the call and phone-state
 * permissions. The host activity must forward onRequestPermissionsResult and onActivityResult
 * here, so that the pending number is dialled and the callback is told of success.
 */
package com.lordemex.ui.activity.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lordemex.ui.utils.XLog;

public class CallService {
    private static CallService instance;
    private Activity activity;
    private static final int REQUEST_EXTERNAL_PHONE_STORAGE = 12;
    private static String[] PERMISSIONS_PHONE_STORAGE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    private PhoneCallback mCallback;
    private String phoneNum;
    public static final int REQUEST_CODE_CALL_PHONE = 100;
    public static final int REQUEST_CODE_SMS_PHONE = 101;
    private static final String TAG="CallService";
    /**
     * Lazily creates the single shared instance; synchronized so that two threads making the first
     * call cannot each create one.
     */
    public static synchronized CallService getInstance() {
        if (instance == null) {
            instance = new CallService();
        }
        return instance;
    }

    public void initCall(Activity activity, String phoneNum, PhoneCallback callback) {
        this.activity = activity;
        this.mCallback = callback;
        this.phoneNum = phoneNum;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XLog.d(TAG,"requestPermissions:"+ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE));
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // If the user has denied before, the callback gets failure code -1, yet the
                // permission request below still runs.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    mCallback.onFailed(-1, "没有拨号权限");
                }
                // Request code 12 routes the user's answer back through
                // onRequestPermissionsResult.
                activity.requestPermissions(PERMISSIONS_PHONE_STORAGE, REQUEST_EXTERNAL_PHONE_STORAGE);
            } else {
                call(phoneNum);
            }
        } else {
            call(phoneNum);
        }
    }

    private void call(String phoneNum) {
        // A null, empty or all-blank number dials nothing and fails with code -2.
        if (phoneNum != null && phoneNum.trim().length() > 0) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.trim()));
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                activity.startActivityForResult(intent, REQUEST_CODE_CALL_PHONE);
            } else {
                // Without permission the callback is dropped, so onActivityResult reports no
                // success.
                mCallback = null;
            }
            // The activity is released once the intent is sent; mCallback stays for
            // onActivityResult.
            activity = null;
        } else {
            mCallback.onFailed(-2, "电话号码不能为空");
            activity = null;
            mCallback = null;
        }
    }

    private void initListener(){

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_PHONE_STORAGE) {
            // Only the first result, CALL_PHONE, decides whether the stored number is dialled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                call(phoneNum);
            }else{
                mCallback.onFailed(-1, "无定位权限");
                activity = null;
                mCallback = null;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success is reported at most once, because the callback is cleared right after.
        if (requestCode == REQUEST_CODE_CALL_PHONE && mCallback != null) {
            mCallback.onCallSuccess();
            mCallback = null;
        }
    }

    /**
     * onFailed gets -1 for a missing permission and -2 for an empty number.
     */
    public interface PhoneCallback {
        void onCallSuccess();

        void onFailed(int ret, String msg);
    }
}
