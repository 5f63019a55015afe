/*
 * Builds a random string of letters and digits by drawing each character uniformly from a
 * 62-character table, using one shared java.util.Random.
 */
package com.lordemex.util;

import java.util.Random;

public class StringUtil {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /**
     * length 位随机字母数字
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
