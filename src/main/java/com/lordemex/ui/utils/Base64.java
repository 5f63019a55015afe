/*
 * Decodes with Android's Base64 DEFAULT mode, reads the bytes as UTF-8, and maps any exception to
 * an empty string.
 */
package com.lordemex.ui.utils;

/**
 * Base64 解码为 UTF-8 文本
 */
public class Base64 {

    public static String decodeBase64(String str) {
        try {
            return new String(android.util.Base64.decode(str, android.util.Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
