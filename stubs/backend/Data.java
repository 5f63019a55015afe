/*
 * Part of the replacement backend (see MainBackend): helpers the area modules share — building
 * JSON, paging, money, times in seconds, the public view of an account and its balance.
 *
 * The account (a JSONObject in MainBackend.accounts, keyed by mobile) keeps these keys:
 *   mid, uid (= mid), mobile, nick_name, avatar (URL), self_sign, sex, mail, province, city, county,
 *   address, company, member_position, company_province, company_city, company_region,
 *   company_address, join_at, mien (JSONArray of photo URLs), has_password, has_pay_password,
 *   auth_status, member_name, id_card, zhiye_auth_status, zhiye_no, member_type, share_url,
 *   team_url, invite_url, qrcode, device_token, idcard_front_img, idcard_back_img
 * and these backend-only keys, never sent (see accountView):
 *   password, pay_pwd (trade password, plain), balance (decimal string, e.g. "12.50": the wallet
 *   balance; Data.addBalance moves it and writes a row in table "account_log"),
 *   and every key that starts with "_" (_rec: JSONArray of recommended product ids,
 *   _alias: JSONObject mid -> alias, _idcard_ok, _pic_ok).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Data {

    /** Epoch seconds, the unit of every time the app reads (addtime, create_at, expiry_time ...). */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A JSONObject from key, value pairs. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** A shallow copy. */
    public static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a list, newest (last added) first. */
    public static List<JSONObject> newestFirst(Collection<JSONObject> rows) {
        List<JSONObject> l = new ArrayList<>(rows);
        Collections.reverse(l);
        return l;
    }

    /** One page (1-based) of a list; size <= 0 means 20. */
    public static List<JSONObject> page(List<JSONObject> rows, int page, int size) {
        if (size <= 0) size = 20;
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= rows.size()) return new ArrayList<>();
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** One page of a call's list by its "page" field and the first size field it sends. */
    public static JSONArray page(MainBackend.Call c, List<JSONObject> rows) {
        int size = c.num("page_size", c.num("pageSize", c.num("psize", 20)));
        return MainBackend.array(page(rows, c.num("page", 1), size));
    }

    /** Money from text ("1,200.5" -> 1200.50); bad or empty text gives null. */
    public static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.replace(",", "").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String fmt(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The account with this mid, or null. */
    public static JSONObject byMid(MainBackend b, String mid) {
        if (mid == null) return null;
        for (JSONObject a : b.accounts.values()) if (mid.equals(a.optString("mid"))) return a;
        return null;
    }

    /** What the app may see of an account: no password, trade password, balance or "_" keys. */
    public static JSONObject accountView(MainBackend b, JSONObject acc) {
        JSONObject v = new JSONObject();
        try {
            for (java.util.Iterator<String> it = acc.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.startsWith("_") || k.equals("password") || k.equals("pay_pwd") || k.equals("balance")) continue;
                v.put(k, acc.get(k));
            }
            JSONArray rec = acc.optJSONArray("_rec");
            JSONArray products = new JSONArray();
            StringBuilder ids = new StringBuilder();
            for (int i = 0; rec != null && i < rec.length(); i++) {
                JSONObject p = b.table("product").get(rec.optString(i));
                if (p == null) continue;
                products.put(obj("id", p.optString("id"), "market_id", p.optString("id"), "list_img", p.optString("cover_img")));
                ids.append(ids.length() > 0 ? "," : "").append(p.optString("id"));
            }
            v.put("rec_product", products);
            v.put("rec_products", ids.toString());
            v.put("miens", join(acc.optJSONArray("mien")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    /** The short form of an account inside other rows (order buyer/seller, comments, listings). */
    public static JSONObject brief(JSONObject acc) {
        if (acc == null) return obj("uid", "", "mid", "", "nick_name", "", "avatar", "");
        return obj("uid", acc.optString("mid"), "mid", acc.optString("mid"), "nick_name", acc.optString("nick_name"),
                "avatar", acc.optString("avatar"));
    }

    public static String join(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) sb.append(i > 0 ? "," : "").append(a.optString(i));
        return sb.toString();
    }

    /** Non-empty parts of a comma list. */
    public static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String p : s.split(",")) if (!p.trim().isEmpty()) l.add(p.trim());
        return l;
    }

    public static BigDecimal balance(JSONObject acc) {
        BigDecimal m = money(acc.optString("balance", "0"));
        return m == null ? BigDecimal.ZERO.setScale(2) : m;
    }

    /**
     * Moves an account's balance by delta (negative to take) and logs it in table "account_log":
     * {id, uid, money (signed), title, type, pay_type, order_sn, last_money (balance after), create_at}.
     */
    public static void addBalance(MainBackend b, JSONObject acc, BigDecimal delta, String title, String type, String orderSn) {
        BigDecimal after = balance(acc).add(delta);
        try {
            acc.put("balance", fmt(after));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String id = String.valueOf(b.nextId());
        b.table("account_log").put(id, obj("id", id, "uid", acc.optString("mid"), "money", fmt(delta), "title", title,
                "type", type, "pay_type", "1", "order_sn", orderSn == null ? "" : orderSn, "last_money", fmt(after),
                "create_at", now()));
    }

    /** The URL of a stored file (see UploadRoutes); a full URL is kept as it is. */
    public static String fileUrl(MainBackend b, String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) return key == null ? "" : key;
        return b.baseUrl + "files/" + key;
    }
}
