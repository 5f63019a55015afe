/*
 * Part of the replacement backend (see MainBackend): accounts, SMS codes, login, passwords,
 * profile and certification. The account's keys are listed in Data. Friendship (friend_status in
 * /v4/user/info/) is read from the viewer's "_friends" (JSONArray of mids: 2) and "_follows"
 * (JSONArray of mids asked to be friends: 1), which the social module keeps.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserRoutes {

    /** Companies and positions offered by the profile pickers. */
    static final String[] COMPANIES = {"安信人寿保险", "华康人寿保险", "众联财产保险", "长青健康保险", "泰和养老保险"};
    static final String[] POSITIONS = {"保险代理人", "业务主管", "业务经理", "区域经理", "理财顾问"};

    public static void register(final MainBackend b) {
        b.route("v6/user/user-is-exist", c -> Data.obj("is_exsit", b.accounts.containsKey(mobile(c)) ? 1 : 2));

        b.route("v3/user/send-code", c -> {
            String mobile = mobile(c);
            String type = c.str("type") == null ? "" : c.str("type");
            boolean known = b.accounts.containsKey(mobile);
            if (!known && (type.equals("login") || type.equals("resetpwd"))) throw new MainBackend.Fail(0, "该手机号未注册");
            if (known && (type.equals("register") || type.equals("replace"))) throw new MainBackend.Fail(0, "该手机号已注册");
            b.sendCode(mobile);
            b.table("sms_sent").put(mobile, Data.obj("type", type, "time", Data.now()));
            return null;
        });

        b.route("v6/user/check-code", c -> {
            String mobile = mobile(c);
            code(b, c, mobile, "register");
            b.table("verified_mobile").put(mobile, Data.obj("time", Data.now()));
            return null;
        });

        b.route("v6/user/user-register", c -> {
            String mobile = mobile(c);
            String pwd = password(c, "password");
            if (b.accounts.containsKey(mobile)) throw new MainBackend.Fail(0, "该手机号已注册");
            JSONObject v = b.table("verified_mobile").remove(mobile);
            if (v == null || v.optLong("time") < Data.now() - 1800) throw new MainBackend.Fail(0, "请先验证手机号");
            JSONObject acc = newAccount(b, mobile, pwd);
            c.login(acc);
            return Data.accountView(b, acc);
        });

        b.route("v4/user/login", c -> {
            String mobile = mobile(c);
            JSONObject acc = b.accounts.get(mobile);
            if (acc == null) throw new MainBackend.Fail(0, "该手机号未注册");
            String pwd = c.str("pwd"), code = c.str("code");
            if (pwd != null && !pwd.isEmpty()) {
                if (!pwd.equals(acc.optString("password")) || acc.optInt("has_password") != 1)
                    throw new MainBackend.Fail(0, "密码错误");
            } else if (code != null && !code.isEmpty()) {
                code(b, c, mobile, "login");
            } else {
                throw new MainBackend.Fail(0, "请输入密码");
            }
            c.login(acc);
            return Data.accountView(b, acc);
        });

        b.route("v3/user/reset-password", c -> {
            String mobile = mobile(c);
            String pwd = password(c, "password");
            JSONObject acc = b.accounts.get(mobile);
            if (acc == null) throw new MainBackend.Fail(0, "该手机号未注册");
            code(b, c, mobile, "resetpwd");
            acc.put("password", pwd).put("has_password", 1);
            // the old sessions of this account end with the old password
            for (Iterator<Map.Entry<String, JSONObject>> it = b.sessions.entrySet().iterator(); it.hasNext(); )
                if (it.next().getValue() == acc) it.remove();
            return null;
        });

        b.route("v3/user/set-password", c -> {
            JSONObject u = c.user();
            u.put("password", password(c, "password")).put("has_password", 1);
            return null;
        });

        b.route("v6/user/update-mobile", c -> {
            JSONObject u = c.user();
            String mobile = mobile(c);
            if (b.accounts.containsKey(mobile)) throw new MainBackend.Fail(0, "该手机号已注册，无法更换");
            code(b, c, mobile, "replace");
            b.accounts.remove(u.optString("mobile"));
            u.put("mobile", mobile);
            b.accounts.put(mobile, u);
            return null;
        });

        b.route("v4/user/info/", c -> {
            JSONObject viewer = c.userOrNull();
            String mid = c.str("mid");
            JSONObject acc = mid == null || mid.isEmpty() ? c.user() : Data.byMid(b, mid);
            if (acc == null) throw new MainBackend.Fail(0, "用户不存在");
            JSONObject v = Data.accountView(b, acc);
            int status = 0;
            if (viewer == acc) status = 3;
            else if (viewer != null && contains(viewer.optJSONArray("_friends"), acc.optString("mid"))) status = 2;
            else if (viewer != null && contains(viewer.optJSONArray("_follows"), acc.optString("mid"))) status = 1;
            v.put("friend_status", status).put("is_friend", status == 2 ? 1 : 0).put("friend_count", SocialRoutes.friends(b, acc.optString("mid")).size());
            JSONObject aliases = viewer == null ? null : viewer.optJSONObject("_alias");
            if (aliases != null && aliases.has(acc.optString("mid"))) v.put("alias", aliases.optString(acc.optString("mid")));
            int issued = 0;
            for (JSONObject o : b.table("ins_order").values())
                if (o.optString("uid").equals(acc.optString("mid")) && o.optString("status").startsWith("已出单")) issued++;
            v.put("policies_success_num", String.valueOf(issued));
            return v;
        });

        b.route("v3/user/modify", c -> {
            JSONObject u = c.user();
            if (c.str("nick_name") != null && c.str("nick_name").trim().isEmpty()) throw new MainBackend.Fail(0, "请输入昵称");
            for (String k : new String[]{"nick_name", "self_sign", "mail", "company", "member_position", "company_province",
                    "company_city", "company_region", "company_address", "join_at"})
                if (c.str(k) != null) u.put(k, c.str(k));
            // the pickers send the ids of the lists above and of the area table: the account keeps their names
            if (c.str("company") != null) u.put("company", named(COMPANIES, c.str("company")));
            if (c.str("member_position") != null) u.put("member_position", named(POSITIONS, c.str("member_position")));
            for (String k : new String[]{"company_province", "company_city", "company_region", "province", "city", "county"})
                if (c.str(k) != null) u.put(k, area(c.str(k)));
            // sex is an int: every update sends it, "0" when the screen did not pick one
            if (c.num("sex", 0) > 0) u.put("sex", c.num("sex", 0));
            if (c.str("avatar") != null) u.put("avatar", Data.fileUrl(b, c.str("avatar")));
            if (c.str("mien") != null) {
                JSONArray mien = new JSONArray();
                for (String p : Data.split(c.str("mien"))) mien.put(Data.fileUrl(b, p));
                if (mien.length() > 20) throw new MainBackend.Fail(0, "最多20张照片");
                u.put("mien", mien);
            }
            if (c.str("rec_product") != null) u.put("_rec", products(b, c.str("rec_product")));
            return Data.accountView(b, u);
        });

        b.route("v6/user/add-alias", c -> {
            JSONObject u = c.user();
            String mid = c.need("mid", "用户不存在");
            if (Data.byMid(b, mid) == null) throw new MainBackend.Fail(0, "用户不存在");
            JSONObject aliases = u.optJSONObject("_alias");
            if (aliases == null) u.put("_alias", aliases = new JSONObject());
            aliases.put(mid, c.str("alias") == null ? "" : c.str("alias"));
            return null;
        });

        b.route("v3/user/positions", c -> wheel(POSITIONS));
        b.route("v3/user/companies", c -> wheel(COMPANIES));
        b.route("v4/user/companies", c -> search(COMPANIES, c.str("search")));
        b.route("v4/user/positions", c -> search(POSITIONS, c.str("search")));

        b.route("v3/user/qrcode", c -> {
            JSONObject u = c.user();
            String url = UploadRoutes.qrImage(b, "qrcode/" + u.optString("mid") + ".png", SocialRoutes.qrText(b, u));
            u.put("qrcode", url);
            return Data.obj("url", url);
        });

        b.route("v4/user/auth-status", c -> {
            JSONObject u = c.user();
            boolean named = u.optBoolean("_idcard_ok"), pic = u.optBoolean("_pic_ok");
            return Data.obj("realname", u.optString("member_name"),
                    "idcard", Data.obj("status", named ? 1 : 0, "text", u.optString("member_name"), "code", u.optString("id_card")),
                    "pic", Data.obj("status", pic ? 1 : 0, "text", pic ? "证件审核通过" : ""),
                    "idcard_front_img", u.optString("idcard_front_img"), "idcard_back_img", u.optString("idcard_back_img"),
                    "zhiye_auth_status", u.optInt("zhiye_auth_status"), "zhiye_no", u.optString("zhiye_no"));
        });

        b.route("v3/user/auth", c -> {
            JSONObject u = c.user();
            String name = c.need("realname", "请完善真实姓名后，再次提交").trim();
            String id = c.need("idcard", "身份证信息输入有误，请重新输入").trim();
            if (!id.matches("\\d{15}|\\d{17}[\\dXx]")) throw new MainBackend.Fail(0, "身份证信息输入有误，请重新输入");
            if (u.optBoolean("_pic_ok") && !id.equalsIgnoreCase(u.optString("id_card")))
                throw new MainBackend.Fail(0, "证件已审核通过，不能更改");
            u.put("member_name", name).put("id_card", id).put("_idcard_ok", true);
            return null;
        });

        b.route("v3/user/upload-auth", c -> {
            JSONObject u = c.user();
            if (!u.optBoolean("_idcard_ok")) throw new MainBackend.Fail(0, "请先完成实名认证");
            String front = c.str("card_front_img"), back = c.str("card_back_img");
            if (front == null || !b.table("file").containsKey(front)) throw new MainBackend.Fail(0, "请上传身份证正面");
            if (back == null || !b.table("file").containsKey(back)) throw new MainBackend.Fail(0, "请上传身份证反面");
            u.put("idcard_front_img", Data.fileUrl(b, front)).put("idcard_back_img", Data.fileUrl(b, back))
                    .put("_pic_ok", true).put("auth_status", 1);
            String zhiye = c.str("zhiye");
            if (zhiye != null && !zhiye.isEmpty() && !zhiye.equals("null")) u.put("zhiye_no", zhiye).put("zhiye_auth_status", 2);
            return null;
        });

        // no reviewer stands behind this backend: a licence number is approved when it is sent
        b.route("v3/user/auth-certify", c -> {
            JSONObject u = c.user();
            if (!u.optBoolean("_idcard_ok")) throw new MainBackend.Fail(0, "请先完成实名认证");
            u.put("zhiye_no", c.need("card", "请输入执业证编号").trim()).put("zhiye_auth_status", 2);
            return null;
        });

        b.route("v3/user/skip-auth-card", c -> {
            c.user();
            return null;
        });

        b.route("v3/common/up-device-token", c -> {
            JSONObject u = c.userOrNull();
            if (u != null) u.put("device_token", c.str("device_token"));
            return null;
        });
    }

    /** Makes and stores a new account. */
    public static JSONObject newAccount(MainBackend b, String mobile, String password) throws Exception {
        String mid = String.valueOf(b.nextId());
        JSONObject a = Data.obj("mid", mid, "uid", mid, "mobile", mobile, "password", password,
                "nick_name", "用户" + mobile.substring(mobile.length() - 4), "avatar", "", "self_sign", "", "sex", 0,
                "mail", "", "has_password", 1, "has_pay_password", 0, "auth_status", 0, "zhiye_auth_status", 0,
                "member_type", 1, "team_leader", 0, "join_at", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                "share_url", b.baseUrl + "h5/invite/" + mid, "invite_url", b.baseUrl + "h5/invite/" + mid,
                "team_url", b.baseUrl + "h5/team/" + mid, "qrcode", "", "mien", new JSONArray(), "customers", 0,
                "serve_clients", "0", "balance", "0.00", "company", "", "member_position", "", "province", "", "city", "", "county", "",
                "company_province", "", "company_city", "", "company_region", "", "company_address", "");
        b.accounts.put(mobile, a);
        return a;
    }

    /** Uses up the call's SMS code: it must be the last one sent to the mobile, for this type, less than 10 minutes ago. */
    private static void code(MainBackend b, MainBackend.Call c, String mobile, String type) {
        String code = c.need("code", "请输入验证码").trim();
        JSONObject sent = b.table("sms_sent").get(mobile);
        if (sent == null || !sent.optString("type").equals(type) || !b.checkCode(mobile, code, false))
            throw new MainBackend.Fail(0, "验证码错误");
        if (sent.optLong("time") < Data.now() - 600) throw new MainBackend.Fail(0, "验证码已过期，请重新获取");
        b.checkCode(mobile, code, true);
        b.table("sms_sent").remove(mobile);
    }

    private static String mobile(MainBackend.Call c) {
        String m = c.need("mobile", "请填写手机号").trim();
        if (!m.matches("1\\d{10}")) throw new MainBackend.Fail(0, "手机号格式不正确");
        return m;
    }

    private static String password(MainBackend.Call c, String field) {
        String p = c.need(field, "请输入密码");
        if (p.contains(" ") || p.length() < 6 || p.length() > 15) throw new MainBackend.Fail(0, "请输入6-15位密码");
        return p;
    }

    /** The existing product ids of a comma list. */
    static JSONArray products(MainBackend b, String ids) {
        JSONArray a = new JSONArray();
        for (String id : Data.split(ids)) if (b.table("product").containsKey(id)) a.put(id);
        return a;
    }

    /** The name of a picker id (1-based) of the list; other text is kept as it is. */
    static String named(String[] names, String v) {
        return v.matches("\\d+") && Integer.parseInt(v) >= 1 && Integer.parseInt(v) <= names.length ? names[Integer.parseInt(v) - 1] : v;
    }

    private static Map<String, String> areas;

    /** The name of an area id, from the area table the app ships too (src/main/assets/dbfile/areas.sql); other text is kept. */
    public static synchronized String area(String id) {
        if (areas == null) {
            areas = new java.util.HashMap<>();
            java.util.regex.Pattern row = java.util.regex.Pattern.compile("VALUES \\('(\\d+)','\\d+','([^']*)'");
            try {
                for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/assets/dbfile/areas.sql"))) {
                    java.util.regex.Matcher m = row.matcher(line);
                    if (m.find()) areas.put(m.group(1), m.group(2));
                }
            } catch (java.io.IOException e) {
                System.out.println("[backend] no area table: " + e);
            }
        }
        return areas.containsKey(id) ? areas.get(id) : id;
    }

    static boolean contains(JSONArray a, String s) {
        for (int i = 0; a != null && i < a.length(); i++) if (s.equals(a.optString(i))) return true;
        return false;
    }

    private static JSONArray wheel(String[] names) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < names.length; i++) a.put(Data.obj("id", String.valueOf(i + 1), "name", names[i], "pKey", "0"));
        return a;
    }

    private static JSONArray search(String[] names, String q) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < names.length; i++)
            if (q == null || names[i].contains(q.trim())) l.add(Data.obj("id", String.valueOf(i + 1), "name", names[i]));
        return MainBackend.array(l);
    }
}
