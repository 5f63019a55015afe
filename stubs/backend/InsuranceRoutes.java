/*
 * Part of the replacement backend (see MainBackend): the insurance catalogue (a small seed: the
 * app has no way to create products, categories or companies), product search, gift insurance,
 * recommended products, favourites lists and the policy lists.
 * Tables: "product" (seed), "collect" {id, uid, aid, channel, time} (written by MarketRoutes'
 * collect endpoints), "ins_order" (policies), "risk_order" (gift-insurance records), "share_action".
 * Policies are bought on the products' web pages, which the app only opens: addPolicy() stands in
 * for that purchase (the tests and the start command call it).
 * Favourites of courses ("课程") and articles ("文章") are shown as the news module makes them
 * (NewsRoutes.asGoods).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class InsuranceRoutes {

    /** Gift chances a day (shares and gift applications). */
    static final int DAILY_GIFTS = 3;

    static final String[][] CATES = {{"1", "意外险"}, {"11", "综合意外", "1"}, {"12", "出行意外", "1"},
            {"2", "健康险"}, {"21", "重疾险", "2"}, {"22", "医疗险", "2"},
            {"3", "寿险"}, {"31", "定期寿险", "3"}, {"4", "少儿险"}, {"41", "少儿重疾", "4"}};
    static final String[][] COMPANIES = {{"1", "安信人寿"}, {"2", "华康人寿"}, {"3", "众联财险"}};
    static final String[][] SORTS = {{"0", "默认排序"}, {"1", "销量最高"}, {"2", "推广费最高"}, {"3", "价格最低"}};

    public static void register(final MainBackend b) throws Exception {
        // id, title, sub_title, cate, company, price, commission %, key, free (gift), insured money, years, age
        Object[][] seed = {
                {"101", "安心综合意外险", "意外身故伤残最高50万", "11", "3", 50, 20, "", true, "10万", "1年", "18-60周岁"},
                {"102", "出行无忧交通意外险", "飞机火车汽车全覆盖", "12", "3", 30, 25, "", true, "20万", "1年", "18-65周岁"},
                {"103", "康健重疾险", "100种重疾一次赔付", "21", "2", 1200, 30, "", false, "", "", ""},
                {"104", "百万医疗险", "住院医疗最高报销300万", "22", "2", 300, 15, "", false, "", "", ""},
                {"105", "安家定期寿险", "家庭责任一份保障", "31", "1", 800, 28, "", false, "", "", ""},
                {"106", "宝贝成长少儿重疾", "专为0-17岁少儿设计", "41", "1", 600, 30, "baby", false, "", "", ""},
                {"107", "安信旅行意外险", "境内旅行意外医疗保障", "12", "1", 20, 20, "", true, "5万", "1个月", "18-70周岁"}};
        int color = 0x3598FE;
        for (Object[] p : seed) {
            String id = (String) p[0];
            UploadRoutes.solidImage(b, "seed/product-" + id + ".png", color);
            color = (color + 0x203040) & 0xFFFFFF;
            b.table("product").put(id, Data.obj("id", id, "title", p[1], "sub_title", p[2], "cate_id", p[3], "company_id", p[4],
                    "base_price", p[5], "rate", p[6], "key", p[7], "free", p[8], "insured_money", p[9], "insured_year", p[10],
                    "age", p[11], "sellnum", 0));
        }
        for (String[] co : COMPANIES) UploadRoutes.solidImage(b, "seed/company-" + co[0] + ".png", 0x1A97E4);

        b.route("v5/insurance/sort-list", c -> items(SORTS));
        b.route("v5/insurance/cate", c -> {
            JSONArray a = new JSONArray().put(Data.obj("id", "", "name", "全部险种", "child", new JSONArray()));
            for (String[] top : CATES) {
                if (top.length > 2) continue;
                JSONArray child = new JSONArray().put(Data.obj("id", top[0], "pid", top[0], "name", "全部"));
                for (String[] ch : CATES) if (ch.length > 2 && ch[2].equals(top[0])) child.put(Data.obj("id", ch[0], "pid", top[0], "name", ch[1]));
                a.put(Data.obj("id", top[0], "name", top[1], "child", child));
            }
            return a;
        });
        b.route("v3/insurance/cate", c -> {
            List<String[]> tops = new ArrayList<>();
            for (String[] cate : CATES) if (cate.length == 2) tops.add(cate);
            return items(tops.toArray(new String[0][]));
        });
        b.route("v5/insurance/company", c -> {
            JSONArray a = new JSONArray().put(Data.obj("id", "", "name", "全部"));
            for (String[] co : COMPANIES) {
                boolean has = false;
                for (JSONObject p : b.table("product").values())
                    has |= p.optString("company_id").equals(co[0]) && inCates(p, c.str("cate_id"));
                if (has) a.put(company(b, co));
            }
            return a;
        });
        b.route("v3/insurance/company", c -> {
            JSONArray a = new JSONArray();
            for (String[] co : COMPANIES) a.put(company(b, co));
            return a;
        });
        b.route("v4/insurance/insurce-list", c -> {
            JSONArray a = new JSONArray();
            for (String[] cate : CATES)
                if (cate.length == 2)
                    a.put(Data.obj("id", cate[0], "title", cate[1], "pic", Data.fileUrl(b, "seed/product-101.png"), "type", "ins_list",
                            "action", Data.obj("type", "ins_list", "title", cate[1],
                                    "key", Data.obj("title", cate[1], "cate_id", cate[0]).toString())));
            return a;
        });

        b.route("v5/insurance/list", c -> {
            String key = c.str("search_key") == null ? "" : c.str("search_key").trim();
            String company = c.str("company_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.table("product").values()) {
                if (!inCates(p, c.str("cate_id"))) continue;
                if (company != null && !company.isEmpty() && !company.equals("null") && !company.equals(p.optString("company_id"))) continue;
                if (!key.isEmpty() && !p.optString("title").contains(key) && !p.optString("sub_title").contains(key)) continue;
                rows.add(p);
            }
            String sort = c.str("sort") == null ? "0" : c.str("sort");
            if (sort.equals("1")) rows.sort(Comparator.comparingInt((JSONObject p) -> -p.optInt("sellnum")));
            if (sort.equals("2")) rows.sort(Comparator.comparingDouble((JSONObject p) -> -p.optInt("base_price") * p.optInt("rate")));
            if (sort.equals("3")) rows.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("base_price")));
            return goodsList(b, Data.page(rows, c.num("page", 1), c.num("page_size", 20)));
        });

        b.route("v4/product/search-product", c -> {
            String key = c.str("keyword") == null ? "" : c.str("keyword").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.table("product").values())
                if (key.isEmpty() || key.equals(p.optString("key")) || p.optString("title").contains(key)) rows.add(p);
            JSONArray a = new JSONArray();
            for (JSONObject p : Data.page(rows, c.num("page", 1), c.num("page_size", 20))) {
                JSONObject g = goods(b, p);
                a.put(Data.obj("id", p.optString("id"), "type", "insurance", "close", 0, "margintop", 0, "data", g,
                        "action", Data.obj("id", p.optInt("id"), "type", "web", "url", g.optString("goods_url"))));
            }
            return a;
        });

        b.route("v6/user/rec-product", c -> {
            String uid = c.str("userId");
            JSONObject acc = uid == null || uid.isEmpty() ? c.user() : Data.byMid(b, uid);
            if (acc == null) throw new MainBackend.Fail(0, "用户不存在");
            List<JSONObject> rows = new ArrayList<>();
            JSONArray rec = acc.optJSONArray("_rec");
            for (int i = 0; rec != null && i < rec.length(); i++) {
                JSONObject p = b.table("product").get(rec.optString(i));
                if (p != null) rows.add(p);
            }
            return goodsList(b, Data.page(rows, c.num("page", 1), c.num("pageSize", 20)));
        });
        b.route("v6/user/modify-rec-product", c -> {
            JSONObject u = c.user();
            JSONArray ids = UserRoutes.products(b, c.need("marketId", "请选择至少一款产品哦！"));
            if (ids.length() == 0) throw new MainBackend.Fail(0, "产品不存在");
            u.put("_rec", ids);
            return null;
        });
        b.route("v6/user/del-rec-product", c -> {
            JSONObject u = c.user();
            List<String> del = Data.split(c.need("marketId", "请选择产品"));
            JSONArray rec = u.optJSONArray("_rec"), keep = new JSONArray();
            for (int i = 0; rec != null && i < rec.length(); i++) if (!del.contains(rec.optString(i))) keep.put(rec.optString(i));
            u.put("_rec", keep);
            return null;
        });

        // favourites (rows written by MarketRoutes' v3/collect/collection)
        b.route("v5/collect/list", c -> {
            JSONObject u = c.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : Data.newestFirst(b.table("collect").values())) {
                if (!f.optString("uid").equals(u.optString("mid"))) continue;
                JSONObject item = NewsRoutes.asGoods(b, f.optString("channel"), f.optString("aid"));
                if (item == null) continue;
                rows.add(item.put("collect_time", f.optLong("time")));
            }
            return Data.page(c, rows);
        });
        b.route("v5/collect/cancel", c -> {
            JSONObject u = c.user();
            List<String> ids = Data.split(c.need("aid", "没有需要删除的收藏内容"));
            b.table("collect").values().removeIf(f -> f.optString("uid").equals(u.optString("mid")) && ids.contains(f.optString("aid"))
                    && (f.optString("channel").equals("课程") || f.optString("channel").equals("文章")));
            return null;
        });
        b.route("v3/collect/products", c -> collected(b, c, "产品"));
        b.route("v3/collect/courses", c -> collected(b, c, "课程"));

        // gift insurance
        b.route("v4/product/free-list", c -> {
            String company = c.str("company_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.table("product").values())
                if (p.optBoolean("free") && (company == null || company.isEmpty() || company.equals(p.optString("company_id")))) rows.add(p);
            JSONObject u = c.userOrNull();
            JSONArray a = new JSONArray();
            for (JSONObject p : Data.page(rows, c.num("page", 1), c.num("page_size", 20))) {
                String id = p.optString("id");
                long given = 0;
                for (JSONObject r : b.table("risk_order").values()) if (r.optString("product_id").equals(id)) given++;
                a.put(Data.obj("market_id", Long.parseLong(id), "title", p.optString("title"), "sub_title", p.optString("sub_title"),
                        "list_img", Data.fileUrl(b, "seed/product-" + id + ".png"), "basic_price", 0L, "sell_num", given, "num", 10000L,
                        "insured_money", p.optString("insured_money"), "insured_year", p.optString("insured_year"), "age", p.optString("age"),
                        "product_url", b.baseUrl + "h5/gift/" + id,
                        "share_url", b.baseUrl + "h5/gift/" + id + "?from=" + (u == null ? "" : u.optString("mid"))));
            }
            return a;
        });
        b.route("v4/product/company", c -> {
            JSONArray a = new JSONArray().put(Data.obj("id", "", "name", "全部"));
            for (String[] co : COMPANIES)
                for (JSONObject p : b.table("product").values())
                    if (p.optBoolean("free") && p.optString("company_id").equals(co[0])) {
                        a.put(company(b, co));
                        break;
                    }
            return a;
        });
        b.route("v4/product/remaining-risks", c -> Data.obj("today_remaining", remaining(b, c.user())));
        // a share reported by the app (ActionApi.action(id, type, channel, time)); type 4 = a gift shared
        b.route("v3/common/action", c -> {
            JSONObject u = c.user();
            String id = String.valueOf(b.nextId());
            int type = c.num("type", 0);
            if (type == 4) giveGift(b, u, c.str("id"));
            b.table("share_action").put(id, Data.obj("uid", u.optString("mid"), "id", c.str("id"), "type", type,
                    "channel", c.str("channel"), "time", Data.now()));
            return null;
        });

        // policies: status 2 = all, 0 = to pay, 1 = issued; gift records: 1 = all, 3 = waiting, 4 = claimed
        b.route("v3/order/ins-list", c -> {
            JSONObject u = c.user();
            int status = c.num("status", 2);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : Data.newestFirst(b.table("ins_order").values()))
                if (o.optString("uid").equals(u.optString("mid")) && (status == 2 || o.optInt("code") == status)) rows.add(o);
            return Data.page(c, rows);
        });
        b.route("v4/order/risk-list", c -> {
            JSONObject u = c.user();
            int status = c.num("status", 1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : Data.newestFirst(b.table("risk_order").values()))
                if (o.optString("uid").equals(u.optString("mid")) && (status == 1 || o.optInt("code") == status)) rows.add(o);
            return Data.page(c, rows);
        });
    }

    /**
     * A policy bought on a product's web page (which the app opens in its browser screen): unpaid
     * ("待支付") or issued ("已出单", which also counts the sale and the agent's commission).
     */
    public static JSONObject addPolicy(MainBackend b, JSONObject acc, String productId, boolean paid, String applicant, String insured) throws Exception {
        JSONObject p = b.table("product").get(productId);
        if (p == null) throw new IllegalArgumentException("no product " + productId);
        String id = String.valueOf(b.nextId());
        BigDecimal price = new BigDecimal(p.optInt("base_price")).setScale(2);
        BigDecimal commission = price.multiply(new BigDecimal(p.optInt("rate"))).divide(new BigDecimal(100));
        JSONObject o = Data.obj("order_id", Integer.parseInt(id), "uid", acc.optString("mid"), "product_id", productId,
                "title", p.optString("title"), "logo", Data.fileUrl(b, "seed/company-" + p.optString("company_id") + ".png"),
                "applicantName", applicant, "insureName", insured, "pay_amount", Data.fmt(price), "commission", Data.fmt(commission),
                "tax", "0.00", "create_at", date(Data.now()), "time", Data.now(), "iself", 1, "sub_relation", 0,
                "url", b.baseUrl + "h5/policy/" + id, "act_url", b.baseUrl + "h5/policy/" + id + "?pay=1", "info", p.optString("sub_title"));
        b.table("ins_order").put(id, o);
        if (paid) issuePolicy(b, id);
        else o.put("code", 0).put("status", "待支付").put("act_code", 1).put("act_text", "去支付");
        return o;
    }

    /** The insurer issues a paid policy. */
    public static void issuePolicy(MainBackend b, String orderId) throws Exception {
        JSONObject o = b.table("ins_order").get(orderId);
        o.put("code", 1).put("status", "已出单").put("act_code", 0).put("act_text", "")
                .put("visit_button", Data.obj("isShow", "1", "text", "在线回访", "url", o.optString("url") + "?visit=1"));
        JSONObject p = b.table("product").get(o.optString("product_id"));
        p.put("sellnum", p.optInt("sellnum") + 1);
    }

    /** A gift shared by the user (one of the day's chances): a record "待领取" until a friend claims it. */
    public static JSONObject giveGift(MainBackend b, JSONObject u, String productId) {
        JSONObject p = b.table("product").get(productId);
        if (p == null || !p.optBoolean("free")) throw new MainBackend.Fail(0, "产品不存在");
        if (remaining(b, u) <= 0) throw new MainBackend.Fail(0, "您今天的机会已用完，请明天再来吧！！");
        String id = String.valueOf(b.nextId());
        JSONObject r = Data.obj("order_id", Integer.parseInt(id), "uid", u.optString("mid"),
                "product_id", p.optString("id"), "title", p.optString("title"), "code", 3, "status", "待领取",
                "logo", Data.fileUrl(b, "seed/company-" + p.optString("company_id") + ".png"),
                "url", b.baseUrl + "h5/gift/" + p.optString("id"), "create_at", date(Data.now()), "time", Data.now(),
                "pay_amount", "0.00", "applicantName", u.optString("nick_name"), "insureName", "", "iself", 1);
        b.table("risk_order").put(id, r);
        return r;
    }

    /** A friend claims a shared gift: the record becomes "已领取" with the insured's name. */
    public static void claimGift(MainBackend b, String orderId, String insured) throws Exception {
        b.table("risk_order").get(orderId).put("code", 4).put("status", "已领取").put("insureName", insured);
    }

    static int remaining(MainBackend b, JSONObject u) {
        long dayStart = Rows.dayStart(0);
        int used = 0;
        for (JSONObject r : b.table("risk_order").values())
            if (r.optString("uid").equals(u.optString("mid")) && r.optLong("time") >= dayStart) used++;
        return Math.max(0, DAILY_GIFTS - used);
    }

    /** A product as the app's Goods. */
    static JSONObject goods(MainBackend b, JSONObject p) throws Exception {
        String id = p.optString("id");
        BigDecimal price = new BigDecimal(p.optInt("base_price"));
        String url = b.baseUrl + "h5/product/" + id;
        return Data.obj("id", id, "title", p.optString("title"), "sub_title", p.optString("sub_title"),
                "subtitle", p.optString("sub_title"), "price", "¥" + price + "起", "d_price", Data.fmt(price),
                "cover_img", Data.fileUrl(b, "seed/product-" + id + ".png"), "thumb", Data.fileUrl(b, "seed/product-" + id + ".png"),
                "logo", Data.fileUrl(b, "seed/company-" + p.optString("company_id") + ".png"),
                "commission", p.optInt("rate") + "%", "commission_text", "推广费" + p.optInt("rate") + "%", "activity_subsidies", "",
                "goods_url", url, "url", url, "share_url", url + "?share=1", "goods_type", 4, "type", 1,
                "sellnum", p.optInt("sellnum"), "comments", "0", "checks", "0", "real_checks", "0");
    }

    static JSONArray goodsList(MainBackend b, List<JSONObject> products) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject p : products) a.put(goods(b, p));
        return a;
    }

    /** Whether a product is in a cate_id list ("" or missing = all; a parent id takes its children). */
    static boolean inCates(JSONObject p, String cateIds) {
        List<String> ids = Data.split(cateIds);
        ids.remove("null");
        if (ids.isEmpty()) return true;
        String cate = p.optString("cate_id");
        for (String[] ca : CATES)
            if (ca[0].equals(cate) && (ids.contains(cate) || (ca.length > 2 && ids.contains(ca[2])))) return true;
        return false;
    }

    private static JSONArray collected(MainBackend b, MainBackend.Call c, String channel) throws Exception {
        JSONObject u = c.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : Data.newestFirst(b.table("collect").values())) {
            if (!f.optString("uid").equals(u.optString("mid")) || !f.optString("channel").equals(channel)) continue;
            JSONObject product = b.table("product").get(f.optString("aid"));
            JSONObject item = channel.equals("产品") ? (product == null ? null : goods(b, product)) : NewsRoutes.asGoods(b, channel, f.optString("aid"));
            if (item != null) rows.add(item);
        }
        return Data.page(c, rows);
    }

    private static JSONObject company(MainBackend b, String[] co) {
        return Data.obj("id", co[0], "name", co[1], "url", Data.fileUrl(b, "seed/company-" + co[0] + ".png"));
    }

    private static JSONArray items(String[][] rows) {
        JSONArray a = new JSONArray();
        for (String[] r : rows) a.put(Data.obj("id", r[0], "name", r[1]));
        return a;
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
