/*
 * Carries one H5 message: action, code, message, callback name and arguments.
 */
package com.lordemex.ui.html;

import com.lordemex.ui.bean.entity.BaseInfo;

/**
 * H5的封装类
 *
 */
public class HtmlMethod extends BaseInfo {
    public String action;
    public String code;
    public String msg;
    public String callback;
    public Object args;
}
