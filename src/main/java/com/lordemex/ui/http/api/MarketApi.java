/*
 * Wraps the market (listing) server calls. Each method builds a URL from getBasePath() or
 * HOME_PATH and puts its arguments into a string map. It then calls the inherited request with an
 * anonymous AsyncCallback, which turns the raw result into Goods, Comment, AutoItem, WPop or
 * Filter objects, or passes it through unchanged, before handing it to the caller's callback.
 * Failures are forwarded with their code and message. Most methods are static; collectionList,
 * upDownGoods and deleteGoods are instance methods reached through the lazily created singleton
 * from getInstance, which is the only shared state.
 */
package com.lordemex.ui.http.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.Comment;
import com.lordemex.ui.bean.entity.Filter;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.WPop;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketApi extends BaseApi {

    /**
     * Public string codes for complaint kinds; complaint sends whatever type string it receives
     * unchanged, so passing COMPLAIN_COMMENT results in type=comment.
     */
    public static final String COMPLAIN_GOODS = "goods";
    public static final String COMPLAIN_COMMENT = "comment";
    public static final String COMPLAIN_USER = "user";
    public static final String COMPLAIN_OTHER = "other";

    /**
     * Int codes for a listing's direction; myGoods sends its int type through String.valueOf, so
     * passing GOODS_TYPE_BUY goes out as the text "2".
     */
    public final static int GOODS_TYPE_SELL = 1;//出售
    public final static int GOODS_TYPE_BUY = 2;//求购

    /**
     * Created on the first getInstance call and then returned to every later caller; nothing else
     * assigns it.
     */
    private static MarketApi instance;

    /**
     * 获取标的列表
     *
     * @param filters
     */
    public static void getMarketList(String filters, String last_id, final AsyncCallback callback) {
        // Both arguments go into the map as given; HashMap accepts null values, so a null last_id
        // reaches request unchanged.
        String url = getBasePath() + "/market/list";
        Map<String, String> params = new HashMap<>();
        params.put("filters", filters);
        params.put("last_id", last_id);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Only this method guards parsing: an exception from the String cast or from
                // fromJson is printed, the raw body is logged through XLog, and the caller gets
                // onFail with code -1 instead of a list.
                try {
                    // The null check sits inside the try, so with a null callback the body is
                    // never parsed at all.
                    if (callback != null) {
                        // The anonymous TypeToken subclass carries the full List<Goods> type,
                        // which erasure would otherwise drop.
                        List<Goods> list = Goods.fromJson((String) result, new TypeToken<List<Goods>>() {
                        });
                        callback.onSuccess(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        XLog.e((String) result);
                        callback.onFail(-1, "数据解析错误");
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 发布商品
     *
     * @param addGoods
     * @param callback
     */
    public static void publishGoods(Goods addGoods, final AsyncCallback callback) {
        String url = getBasePath() + "/market/add";
        Map<String, String> params = new HashMap<>();
        // addGoods must be non-null because its fields are read directly; type, validity, num,
        // price and discount pass through String.valueOf, so a num of 3 is sent as "3".
        params.put("secrecy", addGoods.secrecy);
        params.put("allow_uid", addGoods.allow_uid);
        params.put("type", String.valueOf(addGoods.type));
        params.put("validity", String.valueOf(addGoods.validity));
        params.put("title", addGoods.title);
        params.put("num", String.valueOf(addGoods.num));
        params.put("price",  String.valueOf(addGoods.price));
        params.put("discount", String.valueOf(addGoods.discount));
        params.put("content", addGoods.content);
        // medias goes out as one JSON string built by a fresh Gson rather than as separate
        // parameters; a null medias serializes to the text null.
        params.put("medias", new Gson().toJson(addGoods.medias));
        params.put("provinceid", addGoods.provinceid);
        params.put("cityid", addGoods.cityid);
        params.put("areaid", addGoods.areaid);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    // Uses result.toString() where the other parsers cast to String; the response
                    // is read as the single created Goods, and a parse exception here is not
                    // turned into onFail.
                    Goods goods = Goods.fromJson(result.toString(), Goods.class);
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }


    /**
     * 商品详情
     *
     * @param id
     * @param callback
     */
    public static void goodsDetails(String id, final AsyncCallback callback) {
        String url = getBasePath() + "/market/detail";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    // The detail body is parsed as one Goods, not a list.
                    Goods goods = Goods.fromJson(result.toString(), Goods.class);
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 收藏
     *
     * @param id
     * @param callback
     */
    public static void collectionGoods(String id, String channel, final AsyncCallback callback) {
        // The id is sent as aid with the caller's channel; clearCollectionGoods sends the same two
        // parameters to /collect/cancel, so undoing a collect means passing the same id and
        // channel.
        String url = getBasePath() + "/collect/collection";
        Map<String, String> params = new HashMap<>();
        params.put("aid", id);
        params.put("channel", channel);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    // The raw result is forwarded unparsed.
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param id
     * @param channel
     * @param callback
     */
    public static void clearCollectionGoods(String id, String channel, final AsyncCallback callback) {
        String url = getBasePath() + "/collect/cancel";
        Map<String, String> params = new HashMap<>();
        params.put("aid", id);
        params.put("channel", channel);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 评论列表
     *
     * @param mid
     * @param callback
     */
    public static void commentList(String mid, final AsyncCallback callback) {
        // The listing id goes out as market_id here, while addComment sends the same kind of id as
        // aid.
        String url = getBasePath() + "/market/comment-list";
        Map<String, String> params = new HashMap<>();
        params.put("market_id", mid);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    List<Comment> comments = Comment.fromJson((String) result, new TypeToken<List<Comment>>() {
                    });
                    callback.onSuccess(comments);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 增加评论
     *
     * @param mid
     * @param content
     * @param callback
     */
    public static void addComment(String mid, String content, final AsyncCallback callback) {
        String url = getBasePath() + "/comment/add";
        Map<String, String> params = new HashMap<>();
        params.put("aid", mid);
        params.put("content", content);
        // Channel is a fixed literal here, whereas collectionGoods and clearCollectionGoods take
        // it from the caller.
        params.put("channel", "标的");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    // The response is parsed as the single created Comment.
                    Comment comment = Comment.fromJson((String) result, Comment.class);
                    callback.onSuccess(comment);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 我发布的标的
     *
     * @param last_id
     * @param callback
     */
    public static void myGoods(String last_id, int type, final AsyncCallback callback) {
        String url = getBasePath() + "/market/my";
        Map<String, String> params = new HashMap<>();
        params.put("last_id", last_id);
        params.put("type", String.valueOf(type));
        // From this method on, callback is used without a null check, so callers must pass one;
        // parsing is also unguarded, so a fromJson exception leaves onSuccess instead of reaching
        // onFail.
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                List<Goods> goods = Goods.fromJson((String) result, new TypeToken<List<Goods>>() {
                });
                callback.onSuccess(goods);
            }

            @Override
            public void onFail(int code, String msg) {
                // Runs the base AsyncCallback's own onFail first, then forwards the same code and
                // message.
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 用户发布的标的
     *
     * @param callback
     */
    public static void userMarkets(String uid, final AsyncCallback callback) {
        // Same list parsing as myGoods, but selected by uid and with no paging parameter.
        String url = getBasePath() + "/market/user-markets";
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                List<Goods> goods = Goods.fromJson((String) result, new TypeToken<List<Goods>>() {
                });
                callback.onSuccess(goods);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 收藏列表
     *
     * @param callback
     */
    public void collectionList(int page, final AsyncCallback callback) {
        // An instance method, reached through getInstance(); it pages by page number, whereas
        // getMarketList and myGoods send last_id.
        String url = getBasePath() + "/collect/markets";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                List<Goods> goods = Goods.fromJson((String) result, new TypeToken<List<Goods>>() {
                });
                callback.onSuccess(goods);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 上架下架
     *
     * @param isUp
     * @param id
     * @param callback
     */
    public void upDownGoods(boolean isUp, String id, final AsyncCallback callback) {
        String url = getBasePath() + "/market/up-down";
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // true sends act=up and false sends act=down; String.valueOf leaves a non-null id
        // unchanged and turns null into the text "null".
        if (isUp) {
            params.put("act", "up");
        } else {
            params.put("act", "down");
        }
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 删除商品
     *
     * @param id
     * @param callback
     */
    public void deleteGoods(String id, final AsyncCallback callback) {
        String url = getBasePath() + "/market/delete";
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw result is forwarded without parsing, as in upDownGoods.
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    //首页数据
    public static void index(final AsyncCallback callback) {
        // The path is appended to HOME_PATH with a version segment and no leading slash, unlike
        // the getBasePath() + "/..." URLs, so any separator has to come from HOME_PATH itself.
        String url = HOME_PATH + "v5/index/index";
        // No parameters: params is passed as null.
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                List<AutoItem> autoItems = AutoItem.fromJson((String) result, new TypeToken<List<AutoItem>>() {
                });
                callback.onSuccess(autoItems);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    //赚钱首页
    public static void indexMakeMoney(final AsyncCallback callback) {
        String url = HOME_PATH + "v5/make-money/index";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Same List<AutoItem> parsing as index, on the make-money path.
                List<AutoItem> list = AutoItem.fromJson((String) result, new TypeToken<List<AutoItem>>() {
                });
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    //首页弹窗
    public static void indexPop(final AsyncCallback callback) {
        String url = getBasePath() + "/index/pop";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // The popup body is parsed as one WPop object rather than a list.
                WPop pop = WPop.fromJson((String) result, WPop.class);
                callback.onSuccess(pop);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    public static void filters(final AsyncCallback callback) {
        String url = getBasePath() + "/market/filters";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // The body is parsed into List<Filter>; no caller-supplied parameters are sent.
                List<Filter> filters = Filter.fromJson((String) result, new TypeToken<List<Filter>>() {
                });
                callback.onSuccess(filters);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    //定制寻源证券
    public static void find(final AsyncCallback callback) {
        String url = getBasePath() + "/market/custom-find";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Same AutoItem list parsing as index, but the URL is built on getBasePath()
                // instead of HOME_PATH.
                List<AutoItem> autoItems = AutoItem.fromJson((String) result, new TypeToken<List<AutoItem>>() {
                });
                callback.onSuccess(autoItems);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * type, id and content are sent without checks; type is not compared against the COMPLAIN_
     * constants.
     */
    public static void complaint(String type, String id, String content, final AsyncCallback callback) {
        String url = getBasePath() + "/common/complaint";
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);
        params.put("content", content);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }


    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls share
     * one MarketApi instead of each building its own.
     */
    public static synchronized MarketApi getInstance() {
        if (instance == null) {
            instance = new MarketApi();
        }
        return instance;
    }


}
