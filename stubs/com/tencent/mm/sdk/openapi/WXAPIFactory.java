// Stand-in for the WeChat SDK's WXAPIFactory (old com.tencent.mm.sdk package, not served by any registry).
// No WeChat app here: handleIntent answers every intent with a pay response (type 5) that is unpaid
// (errCode -2, cancelled), unless a test has called setPayErrCode(0) itself.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static int payErrCode = -2;

    /** Test hook: the errCode the next pay responses carry (0 paid, -2 cancelled, other failed). */
    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) return false;
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return 5;
                    }
                };
                resp.errCode = payErrCode;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
