/*
 * Part of the replacement backend (see MainBackend): the market ("集市") — listings users publish to
 * sell (type 1) or to ask to buy (type 2), their comments, favourites and complaints.
 * Tables: "market" {id, uid, type, title, content, price, discount, num, sellnum (ordered, not
 * cancelled), validity (days), secrecy (0 all, 1 friends, 2 chosen: allow_uid), allow_uid, medias,
 * provinceid, cityid, areaid, addtime, upstatus, views}; "market_comment"; "collect" {id, uid, aid,
 * channel ("标的" listing, "课程" course, "文章" article, "产品" product), time}; "complaint".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MarketRoutes {

    static final int PAGE = 10;

    public static void register(final MainBackend b) {
        b.route("v3/market/filters", c -> new JSONArray()
                .put(filter("type", "类型", "出售", "1", "求购", "2"))
                .put(filter("price", "价格", "100元以下", "0-100", "100-1000元", "100-1000", "1000元以上", "1000-")));

        b.route("v3/market/list", c -> {
            JSONObject viewer = c.userOrNull();
            String type = "", price = "", kw = "";
            for (String pair : (c.str("filters") == null ? "" : c.str("filters")).split("[&,]")) {
                String[] kv = pair.split("[=:]", 2);
                if (kv.length < 2) continue;
                if (kv[0].trim().equals("type")) type = kv[1].trim();
                if (kv[0].trim().equals("price")) price = kv[1].trim();
                if (kv[0].trim().equals("kw")) kw = kv[1].trim();
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Data.newestFirst(b.table("market").values())) {
                if (!listed(b, m, viewer)) continue;
                if (!type.isEmpty() && !type.equals(m.optString("type"))) continue;
                if (!kw.isEmpty() && !m.optString("title").contains(kw) && !m.optString("content").contains(kw)) continue;
                if (!price.isEmpty()) {
                    String[] r = price.split("-", -1);
                    BigDecimal p = dPrice(m);
                    if (!r[0].isEmpty() && p.compareTo(new BigDecimal(r[0])) < 0) continue;
                    if (r.length > 1 && !r[1].isEmpty() && p.compareTo(new BigDecimal(r[1])) >= 0) continue;
                }
                rows.add(m);
            }
            return views(b, afterId(rows, c.str("last_id")), viewer);
        });

        b.route("v3/market/add", c -> {
            JSONObject u = c.user();
            int type = c.num("type", 0);
            if (type != 1 && type != 2) throw new MainBackend.Fail(0, "请选择发布类型");
            String title = c.need("title", "请输入标题").trim();
            String content = c.need("content", "请输入描述").trim();
            BigDecimal price = Data.money(c.need("price", "请输入金额"));
            if (price == null || price.signum() <= 0) throw new MainBackend.Fail(0, "请输入金额");
            int num = c.num("num", 0);
            if (num <= 0) throw new MainBackend.Fail(0, "请输入数量");
            String discount = "";
            String d = c.str("discount");
            if (type == 1 && d != null && !d.isEmpty() && !d.equals("null")) {
                BigDecimal dm = Data.money(d);
                if (dm == null || dm.signum() <= 0 || dm.compareTo(price) > 0) throw new MainBackend.Fail(0, "优惠价不能高于原价");
                discount = Data.fmt(dm);
            }
            int validity = c.num("validity", 30);
            if (validity <= 0 || validity > 30) validity = 30;
            String secrecy = c.str("secrecy") == null || c.str("secrecy").isEmpty() ? "0" : c.str("secrecy");
            String allow = c.str("allow_uid") == null ? "" : c.str("allow_uid");
            if (secrecy.equals("2") && Data.split(allow).isEmpty()) throw new MainBackend.Fail(0, "请选择可见的好友");
            JSONArray medias = new JSONArray();
            if (c.str("medias") != null && c.str("medias").startsWith("[")) {
                JSONArray in = new JSONArray(c.str("medias"));
                for (int i = 0; i < in.length(); i++) {
                    String key = in.optJSONObject(i) == null ? "" : in.optJSONObject(i).optString("key");
                    if (!b.table("file").containsKey(key)) continue;
                    String mt = in.optJSONObject(i).optString("type", "image");
                    medias.put(Data.obj("key", key, "url", Data.fileUrl(b, key), "type", mt.isEmpty() ? "image" : mt,
                            "video_cover_url", in.optJSONObject(i).optString("video_cover_url")));
                }
            }
            String id = String.valueOf(b.nextId());
            JSONObject m = Data.obj("id", id, "uid", u.optString("mid"), "type", type, "title", title, "content", content,
                    "price", Data.fmt(price), "discount", discount, "num", num, "sellnum", 0, "validity", validity,
                    "secrecy", secrecy, "allow_uid", allow, "medias", medias, "provinceid", nz(c.str("provinceid")),
                    "cityid", nz(c.str("cityid")), "areaid", nz(c.str("areaid")), "addtime", Data.now(), "upstatus", 1, "views", 0);
            b.table("market").put(id, m);
            return view(b, m, u);
        });

        b.route("v3/market/detail", c -> {
            JSONObject viewer = c.userOrNull();
            JSONObject m = b.table("market").get(c.need("id", "标的不存在"));
            boolean own = m != null && viewer != null && viewer.optString("mid").equals(m.optString("uid"));
            if (m == null || (!own && (m.optInt("upstatus") != 1 || !allowed(b, m, viewer))))
                throw new MainBackend.Fail(0, "标的不存在或已下架");
            if (!own) m.put("views", m.optInt("views") + 1);
            return view(b, m, viewer);
        });

        b.route("v3/market/my", c -> {
            JSONObject u = c.user();
            String type = c.str("type") == null || c.str("type").equals("0") ? "" : c.str("type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Data.newestFirst(b.table("market").values()))
                if (m.optString("uid").equals(u.optString("mid")) && (type.isEmpty() || type.equals(m.optString("type")))) rows.add(m);
            return views(b, afterId(rows, c.str("last_id")), u);
        });

        b.route("v3/market/user-markets", c -> {
            JSONObject viewer = c.userOrNull();
            String uid = c.need("uid", "用户不存在");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Data.newestFirst(b.table("market").values()))
                if (m.optString("uid").equals(uid) && listed(b, m, viewer)) rows.add(m);
            return views(b, rows, viewer);
        });

        b.route("v3/market/up-down", c -> {
            JSONObject m = own(b, c);
            boolean up = "up".equals(c.str("act"));
            m.put("upstatus", up ? 1 : 0);
            // putting an expired listing up again starts its validity anew
            if (up && leftDays(m) <= 0) m.put("addtime", Data.now());
            return null;
        });

        b.route("v3/market/delete", c -> {
            JSONObject m = own(b, c);
            for (JSONObject o : b.table("order").values())
                if (o.optString("market_id").equals(m.optString("id")) && o.optInt("order_status") >= 1 && o.optInt("order_status") <= 3)
                    throw new MainBackend.Fail(0, "该标的有未完成的订单");
            b.table("market").remove(m.optString("id"));
            return null;
        });

        b.route("v3/market/comment-list", c -> {
            JSONObject viewer = c.userOrNull();
            String id = c.need("market_id", "标的不存在");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cm : Data.newestFirst(b.table("market_comment").values()))
                if (cm.optString("aid").equals(id)) rows.add(comment(b, cm));
            return MainBackend.array(rows);
        });

        b.route("v3/comment/add", c -> {
            JSONObject u = c.user();
            String aid = c.need("aid", "标的不存在");
            String content = c.need("content", "请输入留言内容").trim();
            if (b.table("market").get(aid) == null) throw new MainBackend.Fail(0, "标的不存在");
            String id = String.valueOf(b.nextId());
            JSONObject cm = Data.obj("id", id, "aid", aid, "uid", u.optString("mid"), "content", content,
                    "channel", c.str("channel") == null ? "标的" : c.str("channel"), "addtime", Data.now());
            b.table("market_comment").put(id, cm);
            return comment(b, cm);
        });

        b.route("v3/collect/collection", c -> {
            JSONObject u = c.user();
            String aid = c.need("aid", "收藏的内容不存在");
            String channel = c.str("channel") == null || c.str("channel").isEmpty() ? "标的" : c.str("channel");
            if (channel.equals("标的") && b.table("market").get(aid) == null) throw new MainBackend.Fail(0, "标的不存在");
            if (channel.equals("产品") && b.table("product").get(aid) == null) throw new MainBackend.Fail(0, "产品不存在");
            if (collected(b, u, aid, channel) == null) {
                String id = String.valueOf(b.nextId());
                b.table("collect").put(id, Data.obj("id", id, "uid", u.optString("mid"), "aid", aid, "channel", channel, "time", Data.now()));
            }
            return null;
        });

        b.route("v3/collect/cancel", c -> {
            JSONObject u = c.user();
            String channel = c.str("channel") == null || c.str("channel").isEmpty() ? "标的" : c.str("channel");
            JSONObject f = collected(b, u, c.need("aid", "收藏的内容不存在"), channel);
            if (f != null) b.table("collect").remove(f.optString("id"));
            return null;
        });

        b.route("v3/collect/markets", c -> {
            JSONObject u = c.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : Data.newestFirst(b.table("collect").values())) {
                JSONObject m = b.table("market").get(f.optString("aid"));
                if (m != null && f.optString("uid").equals(u.optString("mid")) && f.optString("channel").equals("标的"))
                    rows.add(view(b, m, u).put("collect_time", f.optLong("time")));
            }
            return Data.page(c, rows);
        });

        b.route("v3/common/complaint", c -> {
            JSONObject u = c.user();
            String type = c.str("type") == null ? "goods" : c.str("type");
            String id = c.need("id", "投诉的内容不存在");
            String content = c.need("content", "请选择或填写投诉原因").trim();
            if (type.equals("goods") && b.table("market").get(id) == null) throw new MainBackend.Fail(0, "标的不存在");
            String cid = String.valueOf(b.nextId());
            b.table("complaint").put(cid, Data.obj("id", cid, "uid", u.optString("mid"), "type", type, "target", id,
                    "content", content, "time", Data.now()));
            c.say("投诉成功");
            return null;
        });
    }

    /** Unit price: the sale price (discount) when there is one, else the price. */
    static BigDecimal dPrice(JSONObject m) {
        BigDecimal d = Data.money(m.optString("discount"));
        return d != null ? d : Data.money(m.optString("price"));
    }

    static int leftDays(JSONObject m) {
        long left = m.optLong("addtime") + m.optInt("validity") * 86400L - Data.now();
        return left <= 0 ? 0 : (int) ((left + 86399) / 86400);
    }

    static int stock(JSONObject m) {
        return m.optInt("num") - m.optInt("sellnum");
    }

    /** Whether the viewer may see the listing by its visibility (secrecy). */
    static boolean allowed(MainBackend b, JSONObject m, JSONObject viewer) {
        String s = m.optString("secrecy", "0");
        if (s.isEmpty() || s.equals("0")) return true;
        if (viewer == null) return false;
        String mid = viewer.optString("mid");
        if (mid.equals(m.optString("uid"))) return true;
        if (s.equals("1")) {
            JSONObject owner = Data.byMid(b, m.optString("uid"));
            return owner != null && UserRoutes.contains(owner.optJSONArray("_friends"), mid);
        }
        return Data.split(m.optString("allow_uid")).contains(mid);
    }

    /** Shown in lists: up, not expired, visible to the viewer. */
    static boolean listed(MainBackend b, JSONObject m, JSONObject viewer) {
        return m.optInt("upstatus") == 1 && leftDays(m) > 0 && allowed(b, m, viewer);
    }

    /** A listing as the app's Goods, seen by viewer (may be null). */
    static JSONObject view(MainBackend b, JSONObject m, JSONObject viewer) throws Exception {
        JSONObject g = Data.copy(m);
        JSONObject owner = Data.byMid(b, m.optString("uid"));
        boolean own = viewer != null && viewer.optString("mid").equals(m.optString("uid"));
        int comments = 0;
        for (JSONObject cm : b.table("market_comment").values()) if (cm.optString("aid").equals(m.optString("id"))) comments++;
        boolean sold = stock(m) <= 0;
        String area = UserRoutes.area(m.optString("cityid")); // "" (全国) when the id names no area
        g.put("d_price", Data.fmt(dPrice(m))).put("left_day", leftDays(m)).put("is_sold_out", sold ? 1 : 0)
                .put("can_buy", !own && !sold && m.optInt("upstatus") == 1 && leftDays(m) > 0 ? 1 : 0)
                .put("comments", String.valueOf(comments)).put("real_views", String.valueOf(m.optInt("views"))).put("base_views", "0")
                .put("is_collect", viewer != null && collected(b, viewer, m.optString("id"), "标的") != null ? 1 : 0)
                .put("nick_name", owner == null ? "" : owner.optString("nick_name")).put("avatar", owner == null ? "" : owner.optString("avatar"))
                .put("position_name", owner == null ? "" : owner.optString("member_position")).put("address", area.equals(m.optString("cityid")) ? "" : area)
                .put("share_url", b.baseUrl + "h5/market/" + m.optString("id")).put("goods_type", 0)
                .put("close", m.optInt("upstatus") == 1 ? 0 : 1);
        if (!own) g.remove("allow_uid");
        g.remove("views");
        return g;
    }

    static JSONArray views(MainBackend b, List<JSONObject> rows, JSONObject viewer) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject m : rows) a.put(view(b, m, viewer));
        return a;
    }

    /** One page of rows (newest first) after the row with id last_id ("0" or none: the first page). */
    static List<JSONObject> afterId(List<JSONObject> rows, String lastId) {
        long last = 0;
        try {
            last = Long.parseLong(lastId);
        } catch (Exception ignored) {
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows)
            if ((last <= 0 || Long.parseLong(m.optString("id")) < last) && out.size() < PAGE) out.add(m);
        return out;
    }

    static JSONObject collected(MainBackend b, JSONObject u, String aid, String channel) {
        for (JSONObject f : b.table("collect").values())
            if (f.optString("uid").equals(u.optString("mid")) && f.optString("aid").equals(aid) && f.optString("channel").equals(channel))
                return f;
        return null;
    }

    private static JSONObject own(MainBackend b, MainBackend.Call c) {
        JSONObject u = c.user();
        JSONObject m = b.table("market").get(c.need("id", "标的不存在"));
        if (m == null || !m.optString("uid").equals(u.optString("mid"))) throw new MainBackend.Fail(0, "标的不存在");
        return m;
    }

    private static JSONObject comment(MainBackend b, JSONObject cm) {
        JSONObject a = Data.byMid(b, cm.optString("uid"));
        return Data.obj("id", cm.optString("id"), "mid", cm.optString("aid"), "uid", cm.optString("uid"), "status", 1,
                "content", cm.optString("content"), "deleted", 0, "addtime", cm.optLong("addtime"),
                "nick_name", a == null ? "" : a.optString("nick_name"), "avatar", a == null ? "" : a.optString("avatar"),
                "address", "", "city", "");
    }

    private static JSONObject filter(String name, String title, String... items) {
        JSONArray a = new JSONArray();
        for (int i = 0; i + 1 < items.length; i += 2) a.put(Data.obj("title", items[i], "value", items[i + 1]));
        return Data.obj("name", name, "title", title, "exclusive", "", "items", a);
    }

    private static String nz(String s) {
        return s == null || s.equals("null") ? "" : s;
    }
}
