/*
 * Part of the replacement backend (see MainBackend): each user's message boxes.
 *   v5/msg/star (unread counts) | sys-msg-list | deal-msg-list | order-msg-list | msg-list | collect-list |
 *   sys-msg-detail, v3/msg/read
 * Table "message": msg_id -> {msg_id, uid, box (sys|deal|order|msg|collect), title, text, name, avatar,
 * msg_type (1 plain, 4 order -> rel_id, 5/6 web page -> url, 7 comment), rel_id, url, is_read, create_at}.
 * Other areas put messages in with post(); every user's box starts with a welcome message.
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
        return Data.newestFirst(Rows.where(b.table("message").values(), m -> mid.equals(m.optString("uid")) && box.equals(m.optString("box"))));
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
