package com.zxing.support.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class mipmap {
        public static final int scan_corner_bottom_left = 0x7f030133;
        public static final int scan_corner_bottom_right = 0x7f030134;
        public static final int scan_corner_top_left = 0x7f030135;
        public static final int scan_corner_top_right = 0x7f030136;
        public static final int scan_laser = 0x7f030137;
    }

    public static final class color {
        public static final int possible_result_points = 0x7f0d00a4;
        public static final int result_view = 0x7f0d00ad;
        public static final int viewfinder_frame = 0x7f0d00de;
        public static final int viewfinder_laser = 0x7f0d00df;
        public static final int viewfinder_mask = 0x7f0d00e0;
    }
}
