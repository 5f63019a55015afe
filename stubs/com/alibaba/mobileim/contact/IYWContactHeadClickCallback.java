// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWContactHeadClickCallback (not served by any
// registry).
package com.alibaba.mobileim.contact;

import android.content.Context;
import android.content.Intent;

public interface IYWContactHeadClickCallback {
    Intent onShowProfileActivity(String userId, String appKey);

    Intent onDisposeProfileHeadClick(Context context, String userId, String appKey);
}
