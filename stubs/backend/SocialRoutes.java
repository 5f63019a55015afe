/*
 * Part of the replacement backend (see MainBackend): friends over the real accounts.
 *   v3/sns/follow | unfollow | intersect | friends | recommends | fans | up-contact | search | chat | req-team
 * Kept on the accounts (hidden keys, also read by UserRoutes' v4/user/info/): "_follows" (JSONArray of the mids
 * this user asked to be friends) and "_friends" (JSONArray of friends' mids). Following someone who asked you
 * first makes you friends; unfollowing ends the friendship both ways.
 * friend_status as the app reads it: 3 oneself, 2 friends, 1 request sent, 0 none.
 * A user's QR code (qrText, drawn by v3/user/qrcode) holds an H5 address ending in /user/<hash of the mid>,
 * the hash that the app's scanner reads back with CodeOpenUitls.decodeRandomHash.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class SocialRoutes {

    public static void register(final MainBackend b) {
        b.route("v3/sns/follow", c -> {
            JSONObject u = c.user(), t = other(b, u, c.need("uid", "用户不存在"));
            String me = u.optString("mid"), him = t.optString("mid");
            if (ids(t, "_follows").contains(me)) {
                edit(t, "_follows", me, false);
                edit(t, "_friends", me, true);
                edit(u, "_friends", him, true);
            } else if (!ids(u, "_friends").contains(him)) {
                edit(u, "_follows", him, true);
            }
            return view(b, me, t);
        });
        b.route("v3/sns/unfollow", c -> {
            JSONObject u = c.user(), t = other(b, u, c.need("uid", "用户不存在"));
            for (String k : new String[]{"_follows", "_friends"}) {
                edit(u, k, t.optString("mid"), false);
                edit(t, k, u.optString("mid"), false);
            }
            return null;
        });
        b.route("v3/sns/intersect", c -> {
            JSONObject u = c.user();
            List<String> his = friends(b, c.need("mid", "用户不存在"));
            JSONArray a = new JSONArray();
            for (String f : friends(b, u.optString("mid"))) if (his.contains(f)) a.put(view(b, u.optString("mid"), Data.byMid(b, f)));
            return a;
        });
        b.route("v3/sns/friends", c -> {
            String me = c.user().optString("mid");
            JSONArray a = new JSONArray();
            for (String f : friends(b, me)) a.put(view(b, me, Data.byMid(b, f)));
            return a;
        });
        b.route("v3/sns/recommends", c -> {
            String me = c.user().optString("mid");
            JSONArray a = new JSONArray();
            for (JSONObject acc : b.accounts.values())
                if (status(b, me, acc.optString("mid")) == 0 && a.length() < 20) a.put(view(b, me, acc));
            return a;
        });
        b.route("v3/sns/fans", c -> {
            String me = c.user().optString("mid");
            JSONArray a = new JSONArray();
            for (JSONObject acc : b.accounts.values()) if (ids(acc, "_follows").contains(me)) a.put(view(b, me, acc));
            return a;
        });
        b.route("v3/sns/up-contact", c -> {
            String me = c.user().optString("mid");
            JSONArray a = new JSONArray();
            for (String m : Data.split(c.need("mobiles", "通讯录为空"))) {
                JSONObject acc = b.accounts.get(m.replaceAll("[^0-9]", ""));
                if (acc != null && !me.equals(acc.optString("mid"))) a.put(view(b, me, acc));
            }
            return a;
        });
        b.route("v3/sns/search", c -> {
            String me = c.user().optString("mid"), k = c.need("keyword", "请输入搜索内容").trim();
            JSONArray a = new JSONArray();
            for (JSONObject acc : b.accounts.values())
                if (k.equals(acc.optString("mobile")) || !acc.optString("nick_name").isEmpty() && acc.optString("nick_name").contains(k))
                    a.put(view(b, me, acc));
            return a;
        });
        b.route("v3/sns/chat", c -> {
            JSONObject u = c.user(), t = other(b, u, c.need("to", "用户不存在"));
            MessageRoutes.post(b, t.optString("mid"), "sys", "来自" + name(u) + "的消息", c.need("message", "请输入内容"), u, 1, "");
            return null;
        });
        b.route("v3/sns/req-team", c -> {
            JSONObject u = c.user();
            int n = 0;
            for (String to : Data.split(c.need("to", "请选择好友")))
                if (status(b, u.optString("mid"), to) == 2) {
                    MessageRoutes.post(b, to, "sys", "团队邀请", name(u) + "邀请你加入TA的团队，一起展业。", u, 5, u.optString("team_url"));
                    n++;
                }
            if (n == 0) throw new MainBackend.Fail(0, "只能分享给好友");
            return null;
        });
    }

    /** friend_status of target as viewer sees it. */
    public static int status(MainBackend b, String viewer, String target) {
        if (viewer.equals(target)) return 3;
        JSONObject v = Data.byMid(b, viewer);
        if (v == null) return 0;
        return ids(v, "_friends").contains(target) ? 2 : ids(v, "_follows").contains(target) ? 1 : 0;
    }

    /** The mids of a user's friends, in the order they became friends. */
    public static List<String> friends(MainBackend b, String mid) {
        JSONObject acc = Data.byMid(b, mid);
        List<String> l = new ArrayList<>();
        if (acc != null) for (String f : ids(acc, "_friends")) if (Data.byMid(b, f) != null) l.add(f);
        return l;
    }

    static List<String> ids(JSONObject acc, String key) {
        List<String> l = new ArrayList<>();
        JSONArray a = acc.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    /** Adds a mid to (or removes it from) one of an account's lists. */
    static void edit(JSONObject acc, String key, String mid, boolean add) throws Exception {
        List<String> l = ids(acc, key);
        l.remove(mid);
        if (add) l.add(mid);
        acc.put(key, new JSONArray(l));
    }

    /** The public view of an account for a viewer, with friend_status, is_friend and friend_count. */
    public static JSONObject view(MainBackend b, String viewer, JSONObject acc) throws Exception {
        int s = status(b, viewer, acc.optString("mid"));
        return Data.accountView(b, acc).put("friend_status", s).put("is_friend", s == 2 ? 1 : 0)
                .put("friend_count", friends(b, acc.optString("mid")).size());
    }

    /** The key and alphabet the app's CodeOpenUitls decodes with. */
    private static final String HASH_KEY = "YOUR_HASH_KEY";
    private static final String HASH_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=+";

    /** What a user's QR code says: the address of the user's H5 card, ending in /user/<hash of the mid>. */
    public static String qrText(MainBackend b, JSONObject acc) throws Exception {
        return b.baseUrl + "h5/user/" + randomHash(b, acc.optString("mid"));
    }

    /** The inverse of CodeOpenUitls.decodeRandomHash: a random lead character, then the Base64 of text shifted by a key. */
    static String randomHash(MainBackend b, String text) throws Exception {
        char lead = HASH_CHARS.charAt(b.random.nextInt(HASH_CHARS.length()));
        int index = HASH_CHARS.indexOf(lead), start = index % 8;
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest((HASH_KEY + lead).getBytes(StandardCharsets.UTF_8)))
            md5.append(String.format("%02x", x));
        String target = md5.substring(start, start + start + 7);
        String source = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder().append(lead);
        for (int i = 0; i < source.length(); i++)
            out.append(HASH_CHARS.charAt((HASH_CHARS.indexOf(source.charAt(i)) + index + target.charAt(i % target.length())) % 64));
        return out.toString();
    }

    static String name(JSONObject acc) {
        return acc.optString("nick_name").isEmpty() ? acc.optString("mobile") : acc.optString("nick_name");
    }

    private static JSONObject other(MainBackend b, JSONObject u, String mid) {
        JSONObject t = Data.byMid(b, mid);
        if (t == null) throw new MainBackend.Fail(0, "用户不存在");
        if (t == u) throw new MainBackend.Fail(0, "不能对自己操作");
        return t;
    }
}
