/*
 * Converts dp to pixels using the App's display density, formats numbers to two decimals, and adds
 * up file sizes recursively into a readable label.
 */
package com.lordemex.ui.utils;

import com.lordemex.ui.app.App;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 尺寸、金额、文件大小的换算
 */
public class SizeUtils {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(float dpValue) {
        float scale = App.getsInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 2.75 is 8.25 + 0.5 = 8.75, which gives 8 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 保留两位小数，例如 12.5 -> "12.50"
     */
    public static String to00(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 文件或文件夹的大小，自动选择 B/KB/MB/GB，例如 "1.25MB"；不存在时为 "0B"
     */
    public static String getAutoFileOrFilesSize(String path) {
        // The bands are 2^10, 2^20 and 2^30 bytes. 1536 bytes gives 1536/1024 = 1.5, printed as
        // "1.50KB"; anything under 1024 prints without decimals, e.g. "512B".
        long size = getSize(new File(path));
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        }
        return df.format((double) size / 1073741824) + "GB";
    }

    /**
     * Directories add up their contents recursively. listFiles returns null for an unreadable
     * directory, which then counts as 0.
     */
    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
