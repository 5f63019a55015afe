// Stand-in for the WeChat SDK's BaseResp (old com.tencent.mm.sdk package, not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
