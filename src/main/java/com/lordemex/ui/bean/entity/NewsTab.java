package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Most counters are Strings, but views is an int and article_id a long.
 */
public class NewsTab extends BaseInfo {
    public String id;
    public String mid;
    public String name;
    public String title;
    public String keyword;
    public String date;
    public String create_time;
    public String update_time;
    public String update_at;
    public String url;
    public String source_url;
    public String skip_url;
    public String video_url;//文章是否为视频类型
    /**
     * views is an int, while base_views and real_views are Strings.
     */
    public int views;
    public String base_views;
    public String real_views;

    public String nick;

    //文章
    public String cover;

    //新版
    public String subtitle;

    //新版的首页
    public String module_name;
    public String article_name;
    public String tptalCount; // 总点赞数
    public String true_checks;// 未知 数字 0-10000
    public String comments; // 总评论数

    //公共
    public String article_type;// 数字 1新闻资讯 2文库 3课程 49推荐文章
    public String create_at; // 时间 时间戳
    public String nr_tag; // 分类标签 数字
    public String tj_tag; // 推荐标签 数字
    public String real_checks; // 实际参与 数字
    /**
     * article_id is a long, while module_id and the tag fields are Strings.
     */
    public long article_id; // ID 数字
    public String module_id; // 数字
    public String source; // 引用来源 string
    public String author_name; // 作者 string
    public String checks; // 数字 浏览量
    public String thumb; // 图片
    public String collects; // 总收藏数
    public String sort; // 首页更多卡片排序

    //评论
    public String comment_content;

    //最新参与
    public String comment_id;
    public String avatar;

    //新手任务
    public String more; // 更多的文章
    /**
     * tags is a single String, not a list.
     */
    public String tags; // {"1","2","3","4","5"}
    public String total_num; //

    //新文章单独的接口 java后台跳转H5用接口
    public String status; // 未知 数字
    public String qst_num;
    public String completed_qst_num;
    public String type; //分享所用
    public String channel_id;
    /**
     * Inside this class the name Comment resolves to the inner NewsTab.Comment, not the top-level
     * Comment bean.
     */
    public List<Comment> list = new ArrayList<>();
    /**
     * news, paper, course and datum nest NewsTab and start empty.
     */
    public List<NewsTab> news = new ArrayList<>();
    public List<NewsTab> paper = new ArrayList<>();
    public List<NewsTab> course = new ArrayList<>();
    public List<NewsTab> datum = new ArrayList<>();


    /**
     * Non-static inner class, so each instance needs an enclosing NewsTab.
     */
    public class Comment {
        public long addtime;
        public String avatar;
        public String content;
        public String nick_name;
        public String uid;
    }
}
