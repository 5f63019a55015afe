// Stand-in for the OpenIM (Alibaba mobileim) SDK's YWLoginState (not served by any registry).
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, logining, success, fail, disconnect
}
