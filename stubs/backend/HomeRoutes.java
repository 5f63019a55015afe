/*
 * Part of the replacement backend (see MainBackend): version check (table "version"), the home and make-money feeds
 * (AutoItem lists the app's AutoAdapter renders, built from the listings, products and articles the
 * backend holds), the campaign pop-up (table "campaign"), hot cities (by number of listings), and the
 * plain web pages (h5/...) the data links to (product, gift, listing, invitation, team, policy, car order
 * and campaign pages).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HomeRoutes {

    public static void register(final MainBackend b) throws Exception {
        String[] icons = {"集市", "赠险", "保险", "车险", "海报", "客户", "学习", "好友", "活动"};
        for (int i = 0; i < icons.length; i++) UploadRoutes.solidImage(b, "seed/icon-" + i + ".png", 0x40A0F0 + i * 0x101000);

        b.table("version").put("android", Data.obj("versioncode", 315, "mincode", 0, "version", "3.1.5", "title", "",
                "desc", "", "url", "", "img_url", "", "releasetime", "",
                "allowedHost", new JSONArray().put("127.0.0.1")));
        b.route("app-version/check", c -> Data.copy(b.table("version").get("android")).put("fuyou_url", b.baseUrl + "h5/page/umall"));

        // campaigns (table "campaign": id -> {id, image (file key), url (page path), hidden}); the pop-up is the
        // newest one not hidden
        b.table("campaign").put("1", Data.obj("id", "1", "image", "seed/icon-8.png", "url", "h5/page/campaign", "hidden", 0));
        b.route("v3/index/pop", c -> {
            for (JSONObject p : Data.newestFirst(b.table("campaign").values()))
                if (p.optInt("hidden") == 0)
                    return Data.copy(p).put("image", Data.fileUrl(b, p.optString("image"))).put("url", b.baseUrl + p.optString("url"));
            return Data.obj("id", "", "image", "", "url", "", "hidden", 1);
        });

        b.route("v3/index/hot-city", c -> {
            // the big cities, those with the most listings first (ids and names as in the app's area table)
            String[][] cities = {{"110100", "110000", "北京市", "B", "beijingshi"}, {"310100", "310000", "上海市", "S", "shanghaishi"},
                    {"440100", "440000", "广州市", "G", "guangzhoushi"}, {"440300", "440000", "深圳市", "S", "shenzhenshi"},
                    {"330100", "330000", "杭州市", "H", "hangzhoushi"}, {"510100", "510000", "成都市", "C", "chengdushi"}};
            List<JSONObject> a = new ArrayList<>();
            for (int i = 0; i < cities.length; i++) {
                final String id = cities[i][0];
                a.add(Data.obj("id", id, "pid", cities[i][1], "name", cities[i][2], "nameFirst", cities[i][3],
                        "pinyin", cities[i][4], "pinyinFirst", cities[i][3], "level", 2, "orders", i + 1,
                        "_n", Rows.where(b.table("market").values(), m -> id.equals(m.optString("cityid"))).size()));
            }
            a.sort((x, y) -> y.optInt("_n") - x.optInt("_n"));
            for (JSONObject o : a) o.remove("_n");
            return MainBackend.array(a);
        });

        b.route("v5/index/index", c -> {
            List<JSONObject> items = new ArrayList<>();
            items.add(section("常用功能", "", null));
            items.add(icons(b, icon(b, 0, "集市", action("search", "", "集市")), icon(b, 1, "赠险", action("giving", "", "赠险")),
                    icon(b, 2, "保险", insList("保险产品", "")), icon(b, 3, "车险", action("ins_car", "", "车险")),
                    icon(b, 4, "海报", action("poster", "", "海报")), icon(b, 5, "客户", action("customer", "", "客户")),
                    icon(b, 6, "学习", action("news_list", "", "学习")), icon(b, 7, "好友", action("friends", "", "好友"))));
            items.add(section("最新标的", "更多", action("search", "", "集市")));
            items.addAll(listings(b, c.userOrNull(), 5));
            items.add(section("热销保险", "更多", insList("保险产品", "")));
            List<JSONObject> hot = new ArrayList<>(b.table("product").values());
            hot.sort((x, y) -> y.optInt("sellnum") - x.optInt("sellnum"));
            for (JSONObject p : hot.subList(0, Math.min(3, hot.size()))) items.add(insurance(b, p));
            items.add(section("保险资讯", "更多", action("news_list", "", "学习")));
            List<JSONObject> news = Data.newestFirst(b.table("article").values());
            for (JSONObject r : news.subList(0, Math.min(3, news.size()))) items.add(NewsRoutes.item(b, "article", r, c.userOrNull()));
            return MainBackend.array(items);
        });

        b.route("v5/make-money/index", c -> {
            List<JSONObject> items = new ArrayList<>();
            List<JSONObject> cates = new ArrayList<>();
            int n = 0;
            for (String[] cate : InsuranceRoutes.CATES)
                if (cate.length == 2) cates.add(icon(b, n++, cate[1], insList(cate[1], cate[0])));
            items.add(icons(b, cates.toArray(new JSONObject[0])));
            items.add(section("赠险", "免费送保障", action("giving", "", "赠险")));
            items.add(section("全部产品", "更多", insList("全部产品", "")));
            for (JSONObject p : b.table("product").values()) items.add(insurance(b, p));
            return MainBackend.array(items);
        });

        b.route("v3/market/custom-find", c -> MainBackend.array(listings(b, c.userOrNull(), MarketRoutes.PAGE)));

        b.routePrefix("h5/", (MainBackend.RawHandler) (ex, body, params) -> {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+h5/", "").split("/");
            String id = p.length > 1 ? p[1] : "";
            String title = "页面", text = "";
            synchronized (b) {
                JSONObject row;
                switch (p[0]) {
                    case "product":
                    case "gift":
                        if ((row = b.table("product").get(id)) != null) {
                            title = row.optString("title");
                            text = row.optString("sub_title") + "<br>保费 ¥" + row.optInt("base_price") + " 起";
                        }
                        break;
                    case "market":
                        if ((row = b.table("market").get(id)) != null) {
                            title = row.optString("title");
                            text = row.optString("content") + "<br>¥" + Data.fmt(MarketRoutes.dPrice(row));
                        }
                        break;
                    case "invite":
                    case "team":
                        if ((row = Data.byMid(b, id)) != null) {
                            title = row.optString("nick_name") + (p[0].equals("team") ? "的团队" : "邀请您加入");
                            text = row.optString("self_sign");
                        }
                        break;
                    case "policy":
                        if ((row = b.table("ins_order").get(id)) != null) {
                            title = row.optString("title");
                            text = "投保人:" + row.optString("applicantName") + "<br>状态:" + row.optString("status");
                        }
                        break;
                    case "car":
                        if ((row = b.table("car_order").get(id)) != null) {
                            title = row.optString("title");
                            text = "车牌:" + row.optString("plate_no");
                        }
                        break;
                    default:
                        title = id.isEmpty() ? "页面" : id;
                }
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3><p>" + text + "</p></body></html>";
            return new MainBackend.RawHandler.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    static JSONObject action(String type, String id, String title) {
        return Data.obj("type", type, "id", id, "title", title);
    }

    static JSONObject insList(String title, String cateId) {
        return Data.obj("type", "ins_list", "id", cateId, "title", title, "showarg", Data.obj("title", title, "cate_id", cateId).toString());
    }

    private static JSONObject section(String title, String subtitle, JSONObject action) {
        // AutoAdapter draws a section from its items (one row each: title as HTML, arrow, action) over height
        String row = title + (subtitle.isEmpty() ? "" : "　<small><font color='#999999'>" + subtitle + "</font></small>");
        return Data.obj("type", "section", "id", "section-" + title, "title", title, "subtitle", subtitle, "center", 1,
                "showLine", 1, "margintop", 0.02, "height", 0.12, "action", action == null ? new JSONObject() : action,
                "items", new JSONArray().put(Data.obj("title", row, "paddingleft", 0.04, "action", action == null ? new JSONObject() : action)));
    }

    private static JSONObject icon(MainBackend b, int n, String title, JSONObject action) {
        return Data.obj("id", "icon-" + n, "title", title, "pic", Data.fileUrl(b, "seed/icon-" + n + ".png"), "pic_height", 0.1,
                "paddingtop", 0.02, "paddingbottom", 0.02, "action", action);
    }

    private static JSONObject icons(MainBackend b, JSONObject... items) {
        JSONArray a = new JSONArray();
        for (JSONObject i : items) a.put(i);
        return Data.obj("type", "list", "id", "icons", "colnum", 4, "background", "", "items", a);
    }

    /** The newest listings the viewer may see, as "goods" items. */
    private static List<JSONObject> listings(MainBackend b, JSONObject viewer, int max) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject m : Data.newestFirst(b.table("market").values()))
            if (items.size() < max && MarketRoutes.listed(b, m, viewer))
                items.add(Data.obj("type", "goods", "id", "goods-" + m.optString("id"), "margintop", 0.01,
                        "data", MarketRoutes.view(b, m, viewer), "action", action("goods", m.optString("id"), m.optString("title"))));
        return items;
    }

    private static JSONObject insurance(MainBackend b, JSONObject p) throws Exception {
        JSONObject g = InsuranceRoutes.goods(b, p);
        return Data.obj("type", "insurance", "id", "ins-" + p.optString("id"), "margintop", 0.01, "data", g,
                "action", Data.obj("type", "web", "id", p.optString("id"), "title", p.optString("title"), "url", g.optString("goods_url")));
    }
}
