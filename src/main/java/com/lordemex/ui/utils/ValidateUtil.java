/*
 * Static input checks for ID numbers and mobile numbers, a masking helper for mobile numbers, and
 * a probe that opens and releases the camera to see whether it can be used; no method keeps state
 * between calls.
 */
package com.lordemex.ui.utils;

import android.hardware.Camera;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 身份证号：15位全数字，或18位（前17位数字，末位按 GB 11643 校验码计算，可为 X）
     */
    public static boolean isValidateId(String id) {
        if (id == null) {
            return false;
        }
        // Trimming and upper-casing first lets surrounding spaces and a lowercase x check
        // character pass; a 15-character input is only checked for digits, with no checksum.
        id = id.trim().toUpperCase();
        if (id.length() == 15) {
            return Pattern.matches("\\d{15}", id);
        }
        if (!Pattern.matches("\\d{17}[0-9X]", id)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed; sum
        // % 11 (0..10) picks the expected last character, e.g. a sum of 13 gives index 2, so only
        // 'X' matches.
        return ID_CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches("1\\d{10}", mobile.trim());
    }

    /**
     * 隐藏手机号中间四位，例如 13812345678 -> 138****5678；不足11位原样返回
     */
    public static String mobileJ(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * 能否打开摄像头（被拒绝权限时打开会失败）
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
