/*
 * Describes one configurable display block: size, margins, padding and column count as numbers,
 * text and image fields, a click Action, and child AutoItems in items, so blocks can nest to any
 * depth. action starts as an empty Action and items as an empty list, so a fresh object never
 * yields null for either. data links to a Goods record, and ntime and restartTime hold countdown
 * values as longs.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class AutoItem extends BaseInfo {

    public String id;
    public String type;
    public String title;

    public String subtitle;

    public String source_url;
    public String views_num;

    public String url;

    public String text;
    public String pic;
    public String name;

    /**
     * Layout switches such as showLine, autoplay, center, close and showTitle are ints, not
     * booleans.
     */
    public int showLine;

    public String background;
    public float width;
    public float height;

    /**
     * 当前log的uiPosition
     */
    public int uiPosition;

    public float margintop;
    public float paddingleft;
    public float paddingright;
    public float paddingtop;
    public float paddingbottom;

    public int autoplay;

    public int center;

    /**
     * 点击事件
     */
    public Action action = new Action();

    /**
     * 关闭图标是否显示
     */
    public int close;

    public int colnum;

    /**
     * 数据
     */
    public List<AutoItem> items = new ArrayList<>();

    public String mark;
    public String msg;
    public String date;

    public String qst_num;
    public String completed_qst_num;

    public String submark;
    public String status;
    public String submsg;

    public float pic_height;

    /**
     * app启动页中轮播倒计时
     */
    public long ntime;

    public int showTitle;

    /**
     * 轮播的底部文案
     */
    public String subTitle;

    /**
     * 轮播广告/主内容 有值
     */
    public Goods data;

    /**
     * 首页默认图与启动图
     */
    public String homeDefaultImg;
    public String homeStartImg;

    public long restartTime; // 倒计时最后时间：毫秒时间戳

    /**
     * Static, so it can be built without an AutoItem; NMsg also uses this type for its ac field.
     */
    public static class Action extends BaseInfo {
        public String id;
        public String type;
        public String key;
        public String title;
        public String subtitle;
        public String content;
        public String url;
        public String pic;
        /**
         * Both lists start empty, so they can be iterated on a fresh Action.
         */
        public List<String> channels = new ArrayList<>();
        public String showarg;
        public List<String> buttonText = new ArrayList<>();
        public String video_url;
        public String msg;
        public String img;//首页活动弹层的图片
    }
}
