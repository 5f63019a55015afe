/*
 * Part of the replacement backend (see MainBackend): each user's message boxes.
 *   v5/msg/star (unread counts) | sys-msg-list | deal-msg-list | order-msg-list | msg-list | collect-list |
 *   sys-msg-detail, v3/msg/read
 * Table "message": msg_id -> {msg_id, uid, box (sys|deal|order|msg|collect), title, text, name, avatar,
 * msg_type (1 plain, 4 order -> rel_id, 5/6 web page -> url, 7 comment), rel_id, url, is_read, create_at}.
 * Other areas put messages in with post(); every user's box starts with a welcome message. What other
 * users do is posted (once each, table "message_event") when the user's boxes are read: orders on the
 * user's listings and their payment (deal), comments on and favourites of the listings (msg, collect),
 * and the user's issued policies (order).
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageRoutes {
    private static final String[] BOXES = {"sys", "deal", "order", "msg", "collect"};

    public static void register(final MainBackend b) {
        for (final String box : BOXES) {
            String path = box.equals("msg") ? "v5/msg/msg-list" : box.equals("collect") ? "v5/msg/collect-list" : "v5/msg/" + box + "-msg-list";
            b.route(path, c -> {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject m : box(b, c.user(), box)) l.add(view(m));
                return Data.page(c, l);
            });
        }
        b.route("v5/msg/star", c -> {
            JSONObject u = c.user(), o = new JSONObject();
            for (String box : BOXES) {
                List<JSONObject> l = box(b, u, box);
                int unread = 0;
                for (JSONObject m : l) if (m.optInt("is_read") == 0) unread++;
                JSONObject latest = l.isEmpty() ? Data.obj("text", "", "create_at", "") : view(l.get(0));
                o.put(box, latest.put("count", String.valueOf(unread)));
            }
            return o;
        });
        b.route("v5/msg/sys-msg-detail", c -> view(mine(b, c.user(), c.need("msg_id", "消息不存在"))));
        b.route("v3/msg/read", c -> {
            mine(b, c.user(), c.need("msg_id", "消息不存在")).put("is_read", 1);
            return null;
        });
    }

    /**
     * Puts a message in a user's box: from = the sending account (name and avatar) or null for the system;
     * ref = the order id (msg_type 4), the page URL (5, 6) or the listing id (msg, collect boxes).
     */
    public static JSONObject post(MainBackend b, String toMid, String box, String title, String text, JSONObject from,
                                  int msgType, String ref) throws Exception {
        String id = String.valueOf(b.nextId());
        boolean web = msgType == 5 || msgType == 6;
        JSONObject m = Data.obj("msg_id", id, "uid", toMid, "box", box, "title", title, "text", text, "msg_type", msgType,
                "name", from == null ? title : SocialRoutes.name(from), "avatar", from == null ? "" : from.optString("avatar"),
                "rel_id", web ? "" : ref, "url", web ? ref : "", "is_read", 0, "create_at", Data.now());
        b.table("message").put(id, m);
        return m;
    }

    /** A user's messages in a box, newest first. */
    static List<JSONObject> box(MainBackend b, JSONObject u, String box) throws Exception {
        String mid = u.optString("mid");
        if (!u.has("_msg_seeded")) {
            u.put("_msg_seeded", 1);
            post(b, mid, "sys", "欢迎加入", "欢迎使用！在“我的”里完成实名认证，即可开始展业、组建团队。", null, 1, "");
        }
        sync(b, mid);
        return Data.newestFirst(Rows.where(b.table("message").values(), m -> mid.equals(m.optString("uid")) && box.equals(m.optString("box"))));
    }

    /** Posts the messages that others' actions on the user's listings and the user's policies call for, each once. */
    static void sync(MainBackend b, String mid) throws Exception {
        for (JSONObject o : new ArrayList<>(b.table("order").values())) {
            if (o.optInt("order_type") == 3) continue;
            String id = o.optString("order_id"), buyer = o.optString("buyer_uid"), seller = o.optString("seller_uid");
            String title = o.optJSONObject("market") == null ? "" : o.optJSONObject("market").optString("title");
            // the buyer pays on a sale listing, the listing's owner on a buy request
            String payer = o.optInt("order_type") == 1 ? buyer : seller;
            if (mid.equals(seller) && once(b, "order:" + id))
                post(b, mid, "deal", "新订单", who(b, buyer) + "下单了您的标的《" + title + "》，共" + o.optInt("goods_num") + "件，¥"
                        + o.optString("total_amount") + "。", Data.byMid(b, buyer), 4, id);
            if (o.optLong("pay_at") > 0 && mid.equals(payer.equals(buyer) ? seller : buyer) && once(b, "paid:" + id))
                post(b, mid, "deal", "订单已付款", who(b, payer) + "已支付《" + title + "》的订单 ¥" + o.optString("pay_amount") + "。",
                        Data.byMid(b, payer), 4, id);
        }
        for (JSONObject cm : new ArrayList<>(b.table("market_comment").values())) {
            JSONObject m = b.table("market").get(cm.optString("aid"));
            if (m != null && mid.equals(m.optString("uid")) && !mid.equals(cm.optString("uid")) && once(b, "comment:" + cm.optString("id")))
                post(b, mid, "msg", m.optString("title"), cm.optString("content"), Data.byMid(b, cm.optString("uid")), 7, m.optString("id"));
        }
        for (JSONObject f : new ArrayList<>(b.table("collect").values())) {
            JSONObject m = f.optString("channel").equals("标的") ? b.table("market").get(f.optString("aid")) : null;
            if (m != null && mid.equals(m.optString("uid")) && !mid.equals(f.optString("uid")) && once(b, "collect:" + f.optString("id")))
                post(b, mid, "collect", m.optString("title"), who(b, f.optString("uid")) + "收藏了您的标的", Data.byMid(b, f.optString("uid")),
                        1, m.optString("id"));
        }
        for (JSONObject p : new ArrayList<>(b.table("ins_order").values()))
            if (mid.equals(p.optString("uid")) && "已出单".equals(p.optString("status")) && once(b, "policy:" + p.optString("order_id")))
                post(b, mid, "order", "保单已出单", "您为" + p.optString("insureName") + "投保的《" + p.optString("title") + "》已出单。", null, 1, "");
    }

    /** True the first time an event is seen. */
    private static boolean once(MainBackend b, String event) {
        return b.table("message_event").put(event, new JSONObject()) == null;
    }

    private static String who(MainBackend b, String mid) {
        JSONObject a = Data.byMid(b, mid);
        return a == null ? "用户" : SocialRoutes.name(a);
    }

    static JSONObject mine(MainBackend b, JSONObject u, String id) {
        JSONObject m = b.table("message").get(id);
        if (m == null || !u.optString("mid").equals(m.optString("uid"))) throw new MainBackend.Fail(0, "消息不存在");
        return m;
    }

    /** A message as Msg: lists of the sys/deal/order boxes show a date text, msg/collect lists a time in seconds. */
    static JSONObject view(JSONObject m) throws Exception {
        JSONObject v = Data.copy(m);
        v.remove("uid");
        v.remove("box");
        String box = m.optString("box");
        long at = m.optLong("create_at");
        v.put("create_at", box.equals("msg") || box.equals("collect") ? String.valueOf(at) : Rows.date(at, "yyyy-MM-dd HH:mm"));
        return v;
    }
}
