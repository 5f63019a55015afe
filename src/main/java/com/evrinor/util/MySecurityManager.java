/*
 * Opens the security check screen for a request code and returns its result to the calling
 * activity. The constants name the codes, and the lazily created single instance holds no state.
 */
package com.evrinor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrinor.activity.SecurityCheckActivity;

/**
 * MySecurityManager to check my pwd
 * 
 */
public class MySecurityManager {

    public static final int SET_PAY_PWD_REQUEST_CODE = 1;
    public static final int RESET_PAY_PWD_REQUEST_CODE = 2;
    public static final int FORGET_PAY_PWD_REQUEST_CODE = 3;
    public static final int RESET_LOGIN_PWD_REQUEST_CODE = 4;
    public static final int FORGET_LOGIN_PWD_REQUEST_CODE = 5;
    public static int FORGET_LOGIN_PWD_REQUEST_CODE_FROM_LOGINACTIVITY = 6;

    private static MySecurityManager instance;

    public static synchronized MySecurityManager getInstance() {
        if (instance == null) {
            instance = new MySecurityManager();
        }
        return instance;
    }

    public void gotoSecurityCheck(Context ctx, int requestCode) {
        Intent mIntent = new Intent(ctx, SecurityCheckActivity.class);
        // The code travels both in the "params" extra and as the request code, so the caller's
        // onActivityResult receives the same value. ctx must be an Activity, or the cast throws.
        mIntent.putExtra("params", requestCode);
        ((Activity) ctx).startActivityForResult(mIntent, requestCode);
    }
}
