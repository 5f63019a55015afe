/*
 * Wraps remote endpoints for product lists, favourites, companies, categories, orders and banners
 * as static methods. Each method builds a URL, fills a string map of query parameters and passes
 * both to the inherited request method. Each method also supplies its own AsyncCallback adapter.
 * On success the adapter casts the payload to a String, converts it with BaseInfo.fromJson into a
 * typed list or object, and hands that to the caller's callback. On failure it runs the base
 * AsyncCallback handling first and then forwards the same code and message. The class keeps no
 * state, so calls are independent and may be made in any order.
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.bean.entity.BaseInfo;
import com.lordemex.ui.bean.entity.ClassifyItem;
import com.lordemex.ui.bean.entity.GiveIns;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.InsOrder;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.bean.entity.MoneyIconBanner;
import com.lordemex.ui.bean.entity.SelectIns;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsApi extends BaseApi {

    /**
     * Shortcut for the full list query with an empty search key and an empty sort. For example,
     * list("3", "7", 2, cb) fills the map with cate_id=3, company_id=7, search_key=, page=2,
     * page_size=20 and sort=.
     */
    public static void list(String cate_id,String company_id,int page,final AsyncCallback callback) {
        list(cate_id, company_id, "", page,"", callback);
    }

    /**
     * Requests one page of products, asking for twenty per page, filtered by category, company,
     * search text and sort key. Each argument is put into the map as given, so a null argument is
     * stored as a null value.
     */
    public static void list(String cate_id, String company_id, String searchKey, int page,String sort, final AsyncCallback callback) {
        // Versioned paths are appended to HOME_PATH without a leading slash, while the
        // getBasePath() paths further down start with one.
        String url = HOME_PATH + "v5/insurance/list";

        Map<String,String> params = new HashMap<>();
        params.put("cate_id", cate_id);
        params.put("company_id", company_id);
        params.put("search_key", searchKey);
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        params.put("sort", sort);

        // The caller's callback is wrapped rather than passed on, so the caller gets the parsed
        // list instead of the raw response text.
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The success payload must be a String, or this cast throws ClassCastException.
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson can build List<Goods> instead of a list of maps.
                List<Goods> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {
                });
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                // The base failure handling runs before the caller is told, so any shared reaction
                // in AsyncCallback happens first.
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * Keyword search over products, twenty per page, with the results parsed as SelectIns entries
     * rather than Goods.
     */
    public static void selectInslist(String keyword, int page,final AsyncCallback callback) {
        String url = HOME_PATH + "v4/product/search-product";
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        params.put("keyword", keyword);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<SelectIns> inss = BaseInfo.fromJson((String) obj, new TypeToken<List<SelectIns>>() {
                });
                callback.onSuccess(inss);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }


    /**
     * Paged favourite products from the getBasePath() endpoint. Unlike list, no page_size is sent,
     * so the page length is left to the server.
     */
    public static void collect( int page, final AsyncCallback callback) {
        String url = getBasePath() + "/collect/products";
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {
                });
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret,msg);
                callback.onFail(ret,msg);
            }
        });
    }


    /**
     * Same request shape as collect but against the courses favourites path. The results are still
     * parsed as Goods.
     */
    public static void collectCourse( int page, final AsyncCallback callback) {
        String url = getBasePath() + "/collect/courses";
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {
                });
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret,msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * Looks up companies matching free text. No page or page_size is sent, so the whole match list
     * comes back in one call.
     */
    public static void companysList(String search,final AsyncCallback callback) {
        String url =  HOME_PATH + "v4/user/companies";
        Map<String,String> params = new HashMap<>();
        params.put("search", search);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> item = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {
                });
                callback.onSuccess(item);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * Same single-parameter search as companysList but against the positions path, with the
     * results parsed into the same Item type.
     */
    public static void positionsList(String search,final AsyncCallback callback) {
        String url =  HOME_PATH + "v4/user/positions";
        Map<String,String> params = new HashMap<>();
        params.put("search", search);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> item = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {
                });
                callback.onSuccess(item);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * Versioned favourites list under HOME_PATH, separate from the getBasePath() collect endpoints
     * above. It also sends no page_size.
     */
    public static void collectList( int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/collect/list";
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {
                });
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret,msg);
                callback.onFail(ret,msg);
            }
        });
    }


    /**
     * Paged GiveIns entries limited to one company_id, twenty per page.
     */
    public static void giveInsList(String company_id, int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/product/free-list";
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        params.put("company_id", company_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<GiveIns> listData = BaseInfo.fromJson((String) obj, new TypeToken<List<GiveIns>>() {
                });
                callback.onSuccess(listData);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }


    /**
     * The status and page ints are sent as decimal text; status 2 and page 1 give the map entries
     * status="2" and page="1". No page_size is added here.
     */
    public static void orderList(int status,int page, final AsyncCallback callback) {
        String url = getBasePath() + "/order/ins-list";
        Map<String,String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<InsOrder> insOrders = BaseInfo.fromJson((String) obj, new TypeToken<List<InsOrder>>() {
                });
                callback.onSuccess(insOrders);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * Takes the same status and page parameters as orderList but calls the HOME_PATH risk-list
     * endpoint with page_size 20. The results are parsed into the same InsOrder type.
     */
    public static void giveOrderList(int status,int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/order/risk-list";
        Map<String,String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<InsOrder> insOrders = BaseInfo.fromJson((String) obj, new TypeToken<List<InsOrder>>() {
                });
                callback.onSuccess(insOrders);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * This endpoint takes the camelCase keys pageSize and userId, unlike the snake_case page_size
     * used elsewhere in this class. Keep that spelling when editing.
     */
    public static void productList(int page,String userId, final AsyncCallback callback) {
        String url = HOME_PATH + "v6/user/rec-product";
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", "20");
        params.put("userId", userId);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> goodsList = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {
                });
                callback.onSuccess(goodsList);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    /**
     * Sends no parameters, passing null as the map, and parses the response as a list of Item
     * entries.
     */
    public static void company( final AsyncCallback callback) {
        String url = getBasePath() + "/insurance/company";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> items = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {
                });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }


    /**
     * Company list taken from the versioned HOME_PATH product path, not from the getBasePath()
     * company endpoint used by company.
     */
    public static void giveCompany( final AsyncCallback callback) {
        String url = HOME_PATH + "v4/product/company";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> items = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {
                });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }


    /**
     * The only method here that parses a single Item through its Class instead of a list
     * TypeToken, so the response must be one JSON object, not an array.
     */
    public static void remaing( final AsyncCallback callback) {
        String url = HOME_PATH + "v4/product/remaining-risks";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Item item = BaseInfo.fromJson((String) obj, Item.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }


    /**
     * Category list from the getBasePath() endpoint. classifyList below reads categories from the
     * v5 path into ClassifyItem instead.
     */
    public static void cate( final AsyncCallback callback) {
        String url = getBasePath() + "/insurance/cate";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> items = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {
                });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }



    /**
     * Fetches entries from the insurance list path with no parameters and parses them as
     * MoneyIconBanner objects.
     */
    public static void InsPicture(final AsyncCallback callback){
        String url=HOME_PATH + "v4/insurance/insurce-list";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<MoneyIconBanner> bannerList = BaseInfo.fromJson((String) obj, new TypeToken<List<MoneyIconBanner>>() {});
                callback.onSuccess(bannerList);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Fetches the sort option list with no parameters and returns it as Item entries.
     */
    public static void setSortList( final AsyncCallback callback) {
        String url =  HOME_PATH + "v5/insurance/sort-list";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> item = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {
                });
                callback.onSuccess(item);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    public static void companyList(String cate_id,final AsyncCallback callback) {
        String url =  HOME_PATH + "v5/insurance/company";
        Map<String,String> params = new HashMap<>();
        // String.valueOf on a String returns it unchanged, except that a null cate_id becomes the
        // text "null" instead of a null map value.
        params.put("cate_id", String.valueOf(cate_id));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> item = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {
                });
                callback.onSuccess(item);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret,msg);
            }
        });
    }

    public static void classifyList(final AsyncCallback callback){
        String url=HOME_PATH + "v5/insurance/cate";
        // An empty map is passed here, where the other parameterless calls pass null. How request
        // treats the two depends on BaseApi.
        Map<String,String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Parses the v5 category response into ClassifyItem objects rather than the Item
                // type used by cate.
                List<ClassifyItem> classifyItem = BaseInfo.fromJson((String) obj, new TypeToken<List<ClassifyItem>>() {});
                callback.onSuccess(classifyItem);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
}
