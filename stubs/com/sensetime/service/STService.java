// Stand-in for the SenseTime OCR SDK's STService (native SDK, not served): activation is a no-op.
package com.sensetime.service;

import android.content.Context;

public class STService {
    private static final STService instance = new STService();

    public static STService getInstance(Context context) {
        return instance;
    }

    public void activateInBackground(String appId, String appSecret) {
    }
}
