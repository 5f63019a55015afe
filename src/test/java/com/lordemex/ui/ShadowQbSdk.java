package com.lordemex.ui;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the X5 web SDK's core set-up out of the tests and the start command: it would fetch a
 * browser core from the SDK maker's servers. Without the core, X5's WebView runs on the system one.
 * Registered in robolectric.properties.
 */
@Implements(QbSdk.class)
public class ShadowQbSdk {
    @Implementation
    protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
    }
}
