// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWLoginService (not served by any registry).
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);

    void logout(IWxCallback callback);
}
