/*
 * Forwards to CodeOpenUitls.md5 and returns its result unchanged.
 */
package com.lordemex.ui.utils;

import com.lordemex.ui.activity.friend.newfriend.CodeOpenUitls;

/**
 * MD5，32位小写十六进制（实现见 CodeOpenUitls.md5）
 */
public class MD5 {

    public static String toMD5(String str) {
        return CodeOpenUitls.md5(str);
    }
}
