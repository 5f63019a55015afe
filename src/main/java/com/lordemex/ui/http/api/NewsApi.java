/*
 * Wraps the server's news, article, course, exam, search and comment endpoints as static helpers
 * that turn parameters into asynchronous requests. Each method builds a URL, from the inherited
 * HOME_PATH plus a versioned path or from getBasePath(), and fills a string-to-string parameter
 * map. It then calls the inherited request() with an anonymous AsyncCallback that sits between the
 * network layer and the caller. On success that wrapper usually parses the response string into
 * entity objects before handing them to the caller's callback. On failure it calls the base onFail
 * first, then forwards the same code and message unchanged.
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.utils.Log;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.BaseInfo;
import com.lordemex.ui.bean.entity.Msg;
import com.lordemex.ui.bean.entity.News;
import com.lordemex.ui.bean.entity.NewsCourse;
import com.lordemex.ui.bean.entity.NewsTab;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻相关
 */
public class NewsApi extends BaseApi {

    /**
     * Fetches a list for the given p_type from the v5 article index and delivers it as a List of
     * AutoItem; p_type is the only request parameter.
     */
    public static void trainList( String p_type, AsyncCallback callback){
        String url = HOME_PATH+"v5/article/index";
        Map<String, String> params = new HashMap<>();
        params.put("p_type", p_type);
        // The anonymous callback adapts the raw response for the caller; callback is used without
        // a null check in every wrapper here, so callers must always pass one.
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The response object must be a String, or the cast throws; the anonymous
                // TypeToken subclass keeps the full generic type List<AutoItem> so Gson can build
                // typed elements rather than untyped maps.
                List<AutoItem> autoItems = AutoItem.fromJson((String)obj, new TypeToken<List<AutoItem>>() {});
                callback.onSuccess(autoItems);
            }

            @Override
            public void onFail(int ret, String msg) {
                // The base failure handling runs before the caller is told, so anything it does
                // has already happened when the caller's onFail starts.
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Asks for the current user's unread state; no parameters are sent, so the server identifies
     * the user by other means.
     */
    public static void unRead(AsyncCallback callback){
        String url = HOME_PATH+"v5/article/user-unread";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The result type comes from the second argument, Msg.class, not from the class
                // the static fromJson is called through.
                Msg msg = AutoItem.fromJson((String)obj, Msg.class);
                callback.onSuccess(msg);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Marks an object as read; type and id go out as "type" and "object_id", and the raw response
     * is passed on unparsed.
     */
    public static void trainRead(String type, String id , AsyncCallback callback){
        String url = HOME_PATH+"v5/article/user-read";
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("object_id", id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * 新闻（市场）资讯列表
     *
     * @param page      页码
     * @param channelId 频道id
     * @param callback  回调
     */
    public static void list(int page, String channelId, AsyncCallback callback) {
        // This list uses the v3 article endpoint, while articleList below uses v5 with different
        // parameter names.
        String url = HOME_PATH + "v3/article/list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("channel_id", channelId);
        // Page size is fixed at 20 and the key is spelled "pageSize" for this endpoint; other
        // endpoints here expect "page_size", so each spelling must match its own endpoint.
        params.put("pageSize", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<AutoItem> newses = AutoItem.fromJson((String)obj, new TypeToken<List<AutoItem>>() {});
                callback.onSuccess(newses);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }


    /**
     * 每日资料列表
     *
     * @param page      页码
     * @param module_id 模块id
     * @param callback  回调
     */
    public static void dautmList(int page, String module_id, AsyncCallback callback) {
        // Same request shape as list, but against the v5 datum endpoint, keyed by module_id
        // instead of channel_id.
        String url = HOME_PATH + "v5/datum/list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("module_id", module_id);
        params.put("pageSize", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<AutoItem> newses = AutoItem.fromJson((String)obj, new TypeToken<List<AutoItem>>() {});
                callback.onSuccess(newses);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * 考试列表
     *
     * @param page     页码
     * @param state    考试状态
     * @param mod_id   模块Id
     * @param callback 回调
     */
    public static void examList(int page, String state, String mod_id, AsyncCallback callback) {
        // Exam papers are filtered by both state and mod_id; both are sent as given, so a null
        // value goes into the map as a null entry.
        String url = HOME_PATH + "v5/paper/list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("state", state);
        params.put("mod_id", mod_id);
        // Unlike list and dautmList, this endpoint takes "page_size" with an underscore.
        params.put("page_size", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<AutoItem> newses = AutoItem.fromJson((String)obj, new TypeToken<List<AutoItem>>() {});
                callback.onSuccess(newses);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * 考试数量统计
     *
     * @param callback 回调
     */
    public static void testCount(AsyncCallback callback) {
        // Sends no parameters and parses the whole response as one News object holding the counts.
        String url = HOME_PATH + "v5/paper/test-count";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                News news = News.fromJson((String) obj, News.class);
                callback.onSuccess(news);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * 文章收藏列表
     *
     * @param page     页码
     * @param callback 回调
     */
    public static void collect(int page, AsyncCallback callback) {
        // Uses getBasePath() rather than HOME_PATH, and sends only the page with no page size, so
        // the server decides how many items come back; items are parsed as News.
        String url = getBasePath() + "/collect/articles";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<News> newsList = BaseInfo.fromJson((String) obj, new TypeToken<List<News>>() {
                });
                callback.onSuccess(newsList);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * 获取新闻栏目列表
     *
     * @param callback 回调
     */
    public static void newsTab(AsyncCallback callback) {
        // Takes no parameters and returns the channel list as NewsTab items, whose ids can then be
        // passed to list as channelId.
        String url = HOME_PATH + "v3/article/channel-list";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<NewsTab> newsTabs = BaseInfo.fromJson((String) obj, new TypeToken<List<NewsTab>>() {
                });
                callback.onSuccess(newsTabs);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }


    /**
     * 搜索
     */
    public static void newsSearch(int page, String type, String keyword, AsyncCallback callback) {
        String url = HOME_PATH+"v5/search/index";
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A body that is exactly "[]" is an empty array, which cannot be parsed as a
                // single object, so an empty NewsTab is delivered instead; any other body is
                // parsed as one NewsTab.
                if (!obj.equals("[]")) {
                    // Logs the raw response under the tag "ABC" before parsing.
                    Log.d("ABC",obj.toString());
                    NewsTab object = BaseInfo.fromJson((String) obj, NewsTab.class);
                    callback.onSuccess(object);
                } else {
                    callback.onSuccess(new NewsTab());
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }



    /**
     * 文章详情推荐列表
     */
    public static void recommendList(String object_type, String object_id, AsyncCallback callback){
        String url = HOME_PATH+"v5/recommend/list";
        Map<String, String> params = new HashMap<>();
        params.put("object_type",object_type);
        params.put("object_id",object_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<NewsTab> newsTabs = BaseInfo.fromJson((String) obj, new TypeToken<List<NewsTab>>() {
                });
                callback.onSuccess(newsTabs);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**课程*/
    public static void courseDetail(String c_id, AsyncCallback callback){
        // Loads one course by c_id; like newsSearch, a "[]" body yields an empty NewsCourse
        // instead of being parsed.
        String url = HOME_PATH+"v5/course/detail";
        Map<String, String> params = new HashMap<>();
        params.put("c_id", c_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (!obj.equals("[]")) {
                    NewsCourse course = NewsCourse.fromJson((String) obj, NewsCourse.class);
                    callback.onSuccess(course);
                } else {
                    callback.onSuccess(new NewsCourse());
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Course catalog page for a module, sending "pageSize" with 20, parsed as a List of NewsTab.
     */
    public static void courseCatalog(int page, String module_id, AsyncCallback callback){
        String url = HOME_PATH+"v5/course/list";
        Map<String, String> params = new HashMap<>();
        params.put("module_id",module_id);
        params.put("page", String.valueOf(page));
        params.put("pageSize", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<NewsTab> newsTabs = BaseInfo.fromJson((String) obj, new TypeToken<List<NewsTab>>() {
                });
                callback.onSuccess(newsTabs);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Article page for a module on v5; note the "page_size" spelling here against "pageSize" in
     * courseCatalog.
     */
    public static void articleList(int page, String module_id, AsyncCallback callback){
        String url = HOME_PATH+"v5/article/list";
        Map<String, String> params = new HashMap<>();
        params.put("module_id",module_id);
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<NewsTab> newsTabs = BaseInfo.fromJson((String) obj, new TypeToken<List<NewsTab>>() {
                });
                callback.onSuccess(newsTabs);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Comments for one object, identified by object_type plus object_id, 20 per page.
     */
    public static void commentList(int page, String object_type, String object_id, AsyncCallback callback){
        String url = HOME_PATH+"v5/comment/list";
        Map<String, String> params = new HashMap<>();
        params.put("object_type",object_type);
        params.put("object_id",object_id);
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The response is one NewsTab, not a list, so the comment items are expected
                // inside that object.
                NewsTab newsTab = BaseInfo.fromJson((String) obj, NewsTab.class);
                callback.onSuccess(newsTab);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Posts a comment; the parameter order here is object_id before object_type, the reverse of
     * commentList, so callers must match it.
     */
    public static void addComment(String object_id, String object_type , String content, AsyncCallback callback){
        String url = HOME_PATH+"v5/comment/add";
        Map<String, String> params = new HashMap<>();
        params.put("object_id", object_id);
        params.put("object_type",object_type);
        params.put("content", content);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Reports a view on an item by id and type.
     */
    public static void count( String id, String type, AsyncCallback callback){
        String url = HOME_PATH+"v5/article/add-views";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type",type);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {

                // When the response object is null, neither onSuccess nor onFail reaches the
                // caller, so the caller must not wait on this callback.
                if(obj != null ) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }


}
