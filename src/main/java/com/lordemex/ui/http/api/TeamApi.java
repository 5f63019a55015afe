/*
 * Wraps a set of team-related server endpoints as static calls. Each call joins HOME_PATH with a
 * fixed or caller-given path, fills a map of string parameters, and hands both to the inherited
 * request method. The caller's AsyncCallback is wrapped in an anonymous one. On success it casts
 * the payload to a String and parses it with Team.fromJson or Item.fromJson, giving either one
 * object or, through a Gson TypeToken, a List<Team>. On failure it runs the inherited onFail and
 * then passes the same code and message on. The class keeps no state; requestOrderDetail alone
 * reads the current user from the App singleton.
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own; every member is static and takes HOME_PATH and request from BaseApi.
 */
public class TeamApi extends BaseApi {

    public static void requestTeamHome(String mid, String type, final AsyncCallback callback) {
        // The type argument is spliced into the endpoint name, so type "foo" gives HOME_PATH +
        // "v7/team/foo-index"; a null type becomes the text "null-index" through string
        // concatenation.
        final String url = HOME_PATH + "v7/team/" + type + "-index";
        Map<String, String> params = new HashMap<>();
        // The mid argument travels under the key userId, the same key the order calls below use
        // for a member id.
        params.put("userId", mid);
        // The wrapper adapts the raw response before the caller sees it; callback is final so the
        // anonymous class can capture it.
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The cast assumes the success payload is a String; any other type throws
                // ClassCastException before the caller's callback is reached.
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                // The inherited onFail runs first, so whatever default handling AsyncCallback has
                // happens before the caller hears of the failure; ret and msg are forwarded
                // unchanged.
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //大区列表
    public static void requestCityList(final AsyncCallback callback) {
        final String url = HOME_PATH + "v7/team/city-list";
        Map<String, String> params = new HashMap<>();
        // The parameter map is left empty; the endpoint alone defines the request.
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // Parsed into a single Item, not a list, despite the variable name.
                Item list = Item.fromJson((String) obj, Item.class);
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //联系客服
    public static void CustomerService(final AsyncCallback callback) {
        // The version segment is part of the literal path: this call uses v6, while the home, city
        // and leader calls use v7.
        final String url = HOME_PATH + "v6/team/customer-service";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                Item item = Item.fromJson((String) obj, Item.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //提交申请领导
    public static void applyLeader(String company, final AsyncCallback callback) {
        final String url = HOME_PATH + "v7/team/a-leader-apply";
        Map<String, String> params = new HashMap<>();
        // company is the only parameter sent.
        params.put("company", company);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                Item item = Item.fromJson((String) obj, Item.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
    //申请授权领导
    public static void applyGrantLeader(String company, final AsyncCallback callback) {
        // Sends the same single company parameter as applyLeader; only the endpoint differs.
        final String url = HOME_PATH + "v7/team/a-para-leader-apply";
        Map<String, String> params = new HashMap<>();
        params.put("company", company);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                Item item = Item.fromJson((String) obj, Item.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //向上加速
    public static void speed(final AsyncCallback callback) {
        final String url = HOME_PATH + "v6/team/speed-up";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The speed-up response is parsed as a Team, the same type the team home call
                // returns.
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //溢价列表
    public static void requestPremiumList(String searchDate, String type, final AsyncCallback callback) {
        final String url = HOME_PATH + "v6/team/a-premium-list";
        Map<String, String> params = new HashMap<>();
        // Both type and searchDate are put even when null, since HashMap accepts null values.
        params.put("type", type);
        params.put("searchDate", searchDate);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // equals is called on obj before any cast, so the check runs whatever the payload
                // type is. Only the exact two-character body "[]" is turned into onSuccess(null),
                // so the caller has to treat null as the empty result. A body such as "[ ]" goes
                // on to the parser instead.
                if (obj.equals("[]")) {
                    callback.onSuccess(null);
                } else {
                    Team orderList = Team.fromJson((String) obj, Team.class);
                    callback.onSuccess(orderList);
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
     * Calls the same endpoint as requestPremiumList but leaves out the type key, so the server
     * receives searchDate alone.
     */
    public static void requestPremiumListB(String searchDate, final AsyncCallback callback) {
        final String url = HOME_PATH + "v6/team/a-premium-list";
        Map<String, String> params = new HashMap<>();
        params.put("searchDate", searchDate);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The same exact-match rule applies: a bare "[]" reaches the caller as null rather
                // than as a parsed Team.
                if (obj.equals("[]")) {
                    callback.onSuccess(null);
                } else {
                    Team orderList = Team.fromJson((String) obj, Team.class);
                    callback.onSuccess(orderList);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //组织订单
    public static void requestOrderList(int page, String date, String path, String type, String id, final AsyncCallback callback) {
        // path is a caller-chosen path relative to HOME_PATH. The parameters below are sent to
        // whichever endpoint it names.
        final String url = HOME_PATH + path;
        Map<String, String> params = new HashMap<>();
        // date is put unconditionally, even when null, unlike type and id below.
        params.put("date", date);
        // type and id are optional and simply left out of the map when null. For example, type
        // null and id "7" sends date, userId "7", page and pageSize.
        if (type != null){
            params.put("type", type);
        }
        if (id != null){
            params.put("userId", id);
        }
        // page is sent as decimal text, so page 3 becomes "3"; the page size is fixed at 20 rows.
        params.put("page", String.valueOf(page));
        params.put("pageSize", "20");
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The anonymous TypeToken subclass keeps the generic List<Team> type at runtime,
                // so the parser builds a list of Team rather than one Team.
                List<Team> orderList = Team.fromJson((String) obj, new TypeToken< List<Team> >() {});
                callback.onSuccess(orderList);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    public static void requestOrderDetail(String order_id, final AsyncCallback callback) {
        // url is declared final without a value and assigned exactly once in the branches below,
        // which the compiler checks.
        final String url ;
        // The endpoint depends on the current user's member_type: 4 selects b-order-detail, and
        // any other value, such as 2, selects a-order-detail. getUser_2() must return non-null
        // here, or a NullPointerException is thrown before any request is made.
        if (App.getsInstance().getUser_2().member_type != 4){
            url = HOME_PATH + "v6/team/a-order-detail";
        }else {
            url = HOME_PATH + "v6/team/b-order-detail";
        }
        Map<String, String> params = new HashMap<>();
        // The key keeps the underscore form order_id, matching the method's parameter name.
        params.put("order_id", order_id );
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //推广列表
    public static void requestSpreadList(String type, String searchDate, final AsyncCallback callback) {
        final String url = HOME_PATH +"v6/team/a-spread-list";
        Map<String, String> params = new HashMap<>();
        // type and searchDate are both sent as given, nulls included.
        params.put("type", type);
        params.put("searchDate", searchDate);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // As with the premium lists, a literal "[]" body is reported as a null success
                // instead of being parsed.
                if ( obj.equals("[]") ){
                    callback.onSuccess(null);
                }else {
                    Team team = Team.fromJson((String) obj, Team.class);
                    callback.onSuccess(team);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
    //管理列表
    public static void requestManageList(String searchDate, final AsyncCallback callback) {
        final String url = HOME_PATH +"v6/team/a-manage-list";
        Map<String, String> params = new HashMap<>();
        // searchDate is the only parameter.
        params.put("searchDate", searchDate);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The same exact "[]" check turns an empty body into a null result.
                if ( obj.equals("[]") ){
                    callback.onSuccess(null);
                }else {
                    Team team = Team.fromJson((String) obj, Team.class);
                    callback.onSuccess(team);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
    //升级列表
    public static void requestRaiseList(String searchDate, final AsyncCallback callback) {
        final String url = HOME_PATH +"v6/team/a-raise-list";
        Map<String, String> params = new HashMap<>();
        params.put("searchDate", searchDate);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // This list has no "[]" check, so an empty array body goes straight to
                // Team.fromJson.
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
    //新人管理合作人
    public static void requestNewsList(String search,String type, final AsyncCallback callback) {
        final String url = HOME_PATH +"v6/team/a-new-member";
        Map<String, String> params = new HashMap<>();
        // search and type are both stored, even if null.
        params.put("search", search);
        params.put("type",type);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
    //激活管理合作人
    public static void requestActiveList(String search,String type, final AsyncCallback callback) {
        // Has the same parameter shape as requestNewsList; only the endpoint differs.
        final String url = HOME_PATH +"v6/team/a-active-member";
        Map<String, String> params = new HashMap<>();
        params.put("search", search);
        params.put("type",type);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //激活管理提交推荐人编号
    public static void requestRecommendNum(String path, String search, final AsyncCallback callback) {
        // path is a caller-supplied path relative to HOME_PATH, and search is the only parameter
        // sent with it.
        final String url = HOME_PATH + path;
        Map<String, String> params = new HashMap<>();
        params.put("search", search);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The result is parsed as one Team whatever endpoint path names, so the chosen
                // endpoint must answer in that shape.
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //收益纪录
    public static void requestBorderList(int page, String date, final AsyncCallback callback) {
        final String url = HOME_PATH + "v6/team/income-count";
        Map<String, String> params = new HashMap<>();
        // Paged like the order lists, but the response is parsed into one Team rather than a
        // List<Team>.
        params.put("page", String.valueOf(page));
        params.put("date", date);
        params.put("pageSize", "20");
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //收益额统计
    public static void requestIncome(String searchDate, String path, final AsyncCallback callback) {
        // path picks the statistics endpoint relative to HOME_PATH. searchDate is the only
        // parameter.
        final String url = HOME_PATH + path;
        Map<String, String> params = new HashMap<>();
        // searchDate is the only parameter, whichever endpoint path selects.
        params.put("searchDate", searchDate);
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                Team team = Team.fromJson((String) obj, Team.class);
                callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
    /*activePersonOrder*/
    public static void requestActPerson(int page, String userId, final AsyncCallback callback) {
        final String url = HOME_PATH + "v6/team/a-active-order-list";
        Map<String, String> params = new HashMap<>();
        // page becomes decimal text and pageSize is fixed at "20", the same paging keys
        // requestOrderList uses.
        params.put("page", String.valueOf(page));
        params.put("userId", userId);
        params.put("pageSize", "20");
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The TypeToken makes the parser return a List<Team> instead of one object.
                List<Team> teamList = Team.fromJson((String) obj, new TypeToken<List<Team>>() {});
                callback.onSuccess(teamList);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //ActivePersonOrder
    public static void requestActPersonB(int page, String userId, final AsyncCallback callback) {
        // Differs from requestActPerson only in the endpoint; the parameters and the list parsing
        // are the same.
        final String url = HOME_PATH + "v6/team/self-order-list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("userId", userId);
        params.put("pageSize", "20");
        request(url, params, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // Parsed into a List<Team> through the same anonymous TypeToken pattern as
                // requestActPerson.
                List<Team> teamList = Team.fromJson((String) obj, new TypeToken<List<Team>>() {});
                callback.onSuccess(teamList);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
}
