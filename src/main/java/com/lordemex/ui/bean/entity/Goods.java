/*
 * Describes one listing entry used both for products and for articles: text, a media list, prices
 * and commission as strings, status flags as ints, and links. It can nest another Goods in data
 * and carries a package-private Action for clicks. The two constructors differ only in whether id
 * is set, and medias starts as an empty list either way.
 */
package com.lordemex.ui.bean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Goods extends BaseInfo implements Serializable {
    public String base_views;

    /**
     * id
     */
    public String id;

    /**
     * 用户ID
     */
    public String uid;

    /**
     * 媒体列表
     */
    public List<Media> medias = new ArrayList<>();

    /**
     * 标签
     */
    public String tag;

    /**
     * 标题
     */
    public String title;

    /**
     * 副标题
     */
    public String subtitle;

    /**
     * 详细信息
     */
    public String info;

    /**
     * 源链接
     */
    public String source_url;

    /**
     * 佣金比例
     */
    public String commission;

    /**
     * Region references are string ids, matching Address.
     */
    public String areaid;
    public String provinceid;
    public String cityid;

    /**
     * 活动状态
     */
    public int close;

    /**
     * 能买的状态 0不能买  1能买
     */
    public int can_buy;

    /**
     * 内容详情
     */
    public String cover;

    /**
     * 列表内容详情
     */
    public String cover_img;

    public String big_cover;
    /**
     * num is an int here, while sellnum, checks and real_checks are separate counters.
     */
    public int num;

    /**
     * 消息提醒:1.是;0.否
     */
    public String secrecy;

    /**
     * 添加时间
     */
    public long addtime;

    /**
     * 是否置顶:1.是;0.否
     */
    public int top;

    /**
     * 降价
     */
    public String discount;

    /**
     * 显示生类型：1 资讯 产品详情
     */
    public int type;

    /**
     * 解锁状态:1.已解锁;0.未解锁
     */
    public int validity;

    /**
     * 价格
     */
    public String price;

    /**
     * 价格描述
     */
    public String price_text;

    public String position_name;

    /**
     * 下架状态:1.正常(已上架);3.下架
     */
    public int upstatus;

    /**
     * 赛道
     */
    public String nr_tag;

    public String comments;

    public String avatar;
    public String nick_name;
    public String name;

    public int is_collect;
    public long collect_time;

    /**
     * 视屏url
     */
    public String video_url;

    /**
     * 真实阅读量
     */
    public String real_views;

    /**
     * 链接
     */
    public String url;

    /**
     * These price-related values are strings, like price and discount.
     */
    public String d_price;
    public String spread_money;

    public String qst_num;
    public String completed_qst_num;

    public String thumb;
    public int left_day;
    public int margintop;

    public String activity_subsidies;

    /**
     * 地址
     */
    public String address;

    /**
     * 图片链接
     */
    public String logo;

    /**
     * 来源
     */
    public String source;

    /**
     * Leaves every field at its default: null for strings, 0 for numbers, and an empty medias
     * list.
     */
    public Goods() {
    }

    /**
     * Field initialisers run first, so new Goods("42") has id "42", an empty medias list, and
     * every other field null or 0.
     */
    public Goods(String id) {
        this.id = id;
    }

    /**
     * 限制
     */
    public String number;

    public String date;

    /**
     * 按钮的链接
     */
    public String goods_url;

    /**
     * An int flag, kept apart from can_buy and upstatus.
     */
    public int is_sold_out;

    /**
     * 1成为分销者2 我已下单3业务指导 4免费推广
     */
    public int goods_type;

    public String content;
    public String tag_text;
    public String commission_text;
    public String checks;
    public String real_checks;

    public int sellnum;

    public String share_url;

    /**
     * 权限
     */
    public String allow_uid;

    public String sub_title;
    /**
     * Nests a full Goods, so one record can wrap another of the same type.
     */
    public Goods data;

    /**
     * A package-private, non-static class, separate from AutoItem.Action and SelectIns.Action
     * despite the shared name. The action field below is not initialised, so it is null until set.
     */
    class Action {
        public int id;
        public String type;
        public String url;
    }

    /**
     * action 点击事件
     */
    public Action action;

}
