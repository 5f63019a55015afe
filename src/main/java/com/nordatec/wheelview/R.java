package com.nordatec.wheelview;

public final class R {
    public static final class anim {
        public static final int dialog_bottom_enter=0x7f050020;
        public static final int dialog_bottom_exit=0x7f050021;
    }
    public static final class color {
        public static final int colorAccent=0x7f0d006e;
        public static final int colorPrimary=0x7f0d006f;
        public static final int colorPrimaryDark=0x7f0d0070;
        public static final int gray_bg=0x7f0d0091;
        public static final int line=0x7f0d0096;
        public static final int text_10=0x7f0d00b8;
        public static final int text_11=0x7f0d00b9;
        public static final int text_blue=0x7f0d00ba;
        public static final int topbar_3=0x7f0d00cf;
        public static final int transparent=0x7f0d00d0;
        public static final int white=0x7f0d00e1;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a027e;
        public static final int activity_vertical_margin=0x7f0a02b6;
    }
    public static final class drawable {
        public static final int wheel_bg=0x7f020307;
        public static final int wheel_date_bg=0x7f020308;
        public static final int wheel_date_val=0x7f020309;
        public static final int wheel_val=0x7f02030a;
    }
    public static final class id {
        public static final int close_btn=0x7f0e05d7;
        public static final int date_view_layout=0x7f0e05d2;
        public static final int date_wv=0x7f0e05d4;
        public static final int hour_wv=0x7f0e05d5;
        public static final int minute_wv=0x7f0e05d6;
        public static final int sure_btn=0x7f0e05d8;
        public static final int tempValue=0x7f0e06ea;
        public static final int title_tv=0x7f0e05d1;
        public static final int year_wv=0x7f0e05d3;
    }
    public static final class layout {
        public static final int dialog_date_choose=0x7f040126;
        public static final int item_birth_year=0x7f040155;
    }
    public static final class string {
        public static final int app_name=0x7f090156;
    }
    public static final class style {
        public static final int AppTheme=0x7f0b0038;
        public static final int DialogFullScreen=0x7f0b00db;
        public static final int bottomAnim=0x7f0b01ac;
    }
}
