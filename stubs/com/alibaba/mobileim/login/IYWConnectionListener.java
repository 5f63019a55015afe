// Stand-in for the OpenIM (Alibaba mobileim) SDK's IYWConnectionListener (not served by any
// registry).
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
