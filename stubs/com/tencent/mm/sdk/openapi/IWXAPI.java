// Stand-in for the WeChat SDK's IWXAPI (old com.tencent.mm.sdk package, not served by any registry).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
