// Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk package, not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
