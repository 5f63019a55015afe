// Stand-in for the OpenIM (Alibaba mobileim) SDK's IMContactsUI advice base class (not served by
// any registry).
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;

public class IMContactsUI {
    public IMContactsUI(Pointcut pointcut) {
    }

    public View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        return null;
    }
}
