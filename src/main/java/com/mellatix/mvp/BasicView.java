/*
 * View contract that presenters call through: close the activity, show a toast and supply a
 * Context.
 */
package com.mellatix.mvp;

import android.content.Context;

/**
 * view 基类
 */
public interface BasicView {

    void closeActivity();

    void showToast(String msg);

    Context getContext();
}
