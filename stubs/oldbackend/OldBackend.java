/*
 * Replacement backend of the older version's server (com.evrinor.network.*), which can't be had here:
 * a small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver), data kept in memory. Every call
 * is a form POST (multipart for uploads) to "api/..." answered with the envelope
 * {result_code:"1"|"0"|"-1"|"-2"|.., result_message, result_data, str_module}. api/user/auth gives an
 * access_token, sent back as a form field by the calls that act for a member; a wrong one answers -2.
 * Members, passwords, SMS codes, profiles, addresses, chat ids, feedback live here; goods, orders and
 * the wallet in OldTrade. SMS codes are printed to the log and readable through lastCode(phone); tests
 * read state through isPayPassword(id, pwd), addressesOf(id), balance(id) and the public lists.
 * Address region codes are named from the area table the main backend uses (UserRoutes.area).
 */
package oldbackend;

import backend.MainBackend;
import backend.Multipart;
import backend.UserRoutes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class OldBackend {

    /** One endpoint: returns result_data (JSONObject, JSONArray, String or null). */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** An H5 page: returns HTML. */
    public interface Page {
        String html(Map<String, String> q);
    }

    /** Thrown by a handler to answer {result_code, result_message} without data. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public class Call {
        public final String path;
        public final Map<String, String> p;
        /** The upload, for multipart requests; else null. */
        public final Multipart parts;
        String msg = "";
        final JSONObject extra = new JSONObject();

        Call(String path, Map<String, String> p, Multipart parts) {
            this.path = path;
            this.p = p;
            this.parts = parts;
        }

        public String str(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        /** A required field: missing or blank answers -1 with the message. */
        public String need(String name, String msg) {
            String v = str(name);
            if (v.isEmpty()) throw new Fail("-1", msg);
            return v;
        }

        /** The member whose access_token came with the call; none or a wrong one answers -2. */
        public JSONObject me() {
            String id = tokens.get(str("access_token"));
            if (id == null) throw new Fail("-2", "登录已失效，请重新登录");
            return members.get(id);
        }

        public void say(String text) {
            msg = text;
        }

        /** A field the bean reads beside the envelope (e.g. AliResult.order). */
        public void top(String name, Object value) throws Exception {
            extra.put(name, value);
        }
    }

    static final String[] ACCOUNT_FIELDS = {"member_id", "member_name", "member_email", "uid", "member_tel2", "app",
            "member_qq", "member_image", "city", "headImgUrl", "province", "hx_pass", "member_wechat", "member_address",
            "member_position", "county", "ordersn", "member_summary", "isSupplier", "qq", "member_company", "member_sex",
            "lat", "lng", "service_type", "licence_num", "id_card_num", "true_name", "register_date"};

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    /** member_id (the mobile number) -> profile, as the Account bean reads it */
    public final Map<String, JSONObject> members = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    /** member_id -> MD5 (lower-case hex) of the pay password */
    final Map<String, String> payPasswords = new HashMap<>();
    /** member_id -> balance in cents */
    final Map<String, Long> balances = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** "purpose:mobile" -> code; lastCodes: mobile -> the last code sent to it */
    final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** steps passed: "login:mobile" (code checked), "pay2:id" (code checked), "pay3:id" (identity checked) */
    final Set<String> passed = new HashSet<>();
    final Map<String, List<JSONObject>> addresses = new HashMap<>();
    /** files uploaded or seeded, by their path under the base URL ("upload/...") */
    final Map<String, byte[]> files = new HashMap<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();
    /** relayed chat messages {from_user, to_user (a chat id), content, timestamp} */
    public final List<JSONObject> chats = new ArrayList<>();
    /** pushes a push gateway would deliver {alias (member_id), alert, extras {type, ordersn}} */
    public final List<JSONObject> pushes = new ArrayList<>();
    final Random random = new Random();
    /** added to the clock, so tests can let validity periods run out */
    public long clockOffset;
    String base = "";
    private int nextId = 100;
    private HttpServer server;
    public final OldTrade trade;

    public OldBackend() {
        // a 1x1 PNG for the banner pictures, the only art the server itself owns
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");
        files.put("upload/banner/1.png", png);
        files.put("upload/banner/2.png", png);
        userRoutes();
        trade = new OldTrade(this);
    }

    /** Starts on 127.0.0.1 (port 0: a free one); returns the base URL with its trailing slash. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The last SMS code sent to a mobile number (what the phone would have received), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** Money paid in at the counter (the app's own recharge goes through payment SDKs that never pay here). */
    public synchronized void deposit(String memberId, String yuan) {
        long c = cents(yuan);
        balances.put(memberId, balances.getOrDefault(memberId, 0L) + c);
        trade.fund(memberId, c, "充值", "0");
    }

    /** A member's delivery addresses, in the order they were added. */
    public synchronized List<JSONObject> addressesOf(String memberId) {
        return new ArrayList<>(addresses.getOrDefault(memberId, new ArrayList<>()));
    }

    /** Whether the member's pay password is this one. */
    public synchronized boolean isPayPassword(String memberId, String pwd) {
        return payHash(pwd).equals(payPasswords.get(memberId));
    }

    public synchronized String balance(String memberId) {
        return yuan(balances.getOrDefault(memberId, 0L));
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    void page(String path, Page p) {
        pages.put(path, p);
    }

    synchronized int nextId() {
        return ++nextId;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    String date(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(now()));
    }

    String sendCode(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + mobile, code);
        lastCodes.put(mobile, code);
        // Unlike a real verification step, which texts the code to the phone, the code is never
        // sent: it is only printed here and kept for lastCode.
        System.out.println("[oldbackend] SMS code for " + mobile + ": " + code);
        return code;
    }

    void checkCode(String purpose, String mobile, String code, boolean consume) {
        String want = codes.get(purpose + ":" + mobile);
        if (want == null || !want.equals(code)) throw new Fail("-1", "验证码错误");
        if (consume) codes.remove(purpose + ":" + mobile);
    }

    void push(String memberId, String alert, String ordersn) throws Exception {
        // The push is only appended to the pushes list and logged. No push gateway is called, so
        // no device is notified.
        pushes.add(new JSONObject().put("alias", memberId).put("alert", alert)
                .put("extras", new JSONObject().put("type", "trade").put("ordersn", ordersn)));
        System.out.println("[oldbackend] push to " + memberId + ": " + alert);
    }

    JSONObject member(String id) {
        JSONObject m = members.get(id);
        if (m == null) throw new Fail("-1", "用户不存在");
        return m;
    }

    /** The Account bean of a member; the balance only for the member's own look-up. */
    JSONObject account(JSONObject m, boolean own) throws Exception {
        JSONObject a = new JSONObject(m.toString());
        a.put("member_money", own ? yuan(balances.getOrDefault(m.getString("member_id"), 0L)) : "");
        if (!own) a.put("hx_pass", "").put("true_name", "").put("id_card_num", "");
        return a;
    }

    JSONObject hxInfo(JSONObject m) throws Exception {
        return new JSONObject().put("hx_account", m.getString("uid")).put("member_name", m.getString("member_name"))
                .put("member_image", m.getString("member_image")).put("member_id", m.getString("member_id"));
    }

    String saveFile(String dir, String name, byte[] data) {
        String path = "upload/" + dir + "/" + name;
        files.put(path, data);
        return path;
    }

    /** A pay password as the client sends it (MD5 hex, or the digits) -> MD5 lower-case hex. */
    static String payHash(String v) {
        if (v.matches("(?i)[0-9a-f]{32}")) return v.toLowerCase();
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void checkPay(String memberId, String given, String wrongCode) {
        String want = payPasswords.get(memberId);
        if (want == null) throw new Fail("-4", "请先设置支付密码");
        if (given.isEmpty() || !want.equals(payHash(given))) throw new Fail(wrongCode, "支付密码错误");
    }

    /** Yuan text -> cents; not a positive amount answers -1. */
    static long cents(String yuan) {
        try {
            long c = new BigDecimal(yuan.trim()).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
            if (c > 0) return c;
        } catch (Exception ignored) {
        }
        throw new Fail("-1", "请输入正确的金额");
    }

    static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    private void userRoutes() {
        route("user/auth", c -> {
            String id = c.str("username");
            if (!members.containsKey(id) || !c.str("password").equals(passwords.get(id)))
                throw new Fail("-2", "用户名或密码错误");
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, id);
            return new JSONObject().put("access_token", t);
        });
        route("user/login", c -> {
            String id = c.need("login_id", "请输入手机号");
            String pw = c.need("login_pass", "请输入密码");
            if (!members.containsKey(id) || !pw.equals(passwords.get(id))) throw new Fail("-2", "手机号或者密码输入错误");
            c.say("登录成功");
            return account(members.get(id), true);
        });
        route("user/logout", c -> {
            String id = c.str("member_id");
            tokens.values().removeIf(id::equals);
            c.say("退出成功");
            return null;
        });
        route("user/register", c -> {
            String action = c.str("action"), id = c.need("member_id", "请输入手机号");
            if (!isMobile(id)) throw new Fail("-1", "请输入正确的手机号码");
            if (action.equals("check")) {
                checkCode("reg", id, c.str("check_code"), false);
                c.say("验证通过");
                return null;
            }
            if (members.containsKey(id)) throw new Fail("-1", "该手机号已注册");
            if (action.equals("send")) {
                sendCode("reg", id);
                c.say("验证码已发送");
                return null;
            }
            String pw = c.need("member_pass", "请输入密码");
            if (pw.length() < 6 || pw.length() > 20) throw new Fail("-1", "密码长度为6-20位");
            if (action.equals("register")) {
                checkCode("reg", id, c.str("check_code"), true);
                JSONObject m = new JSONObject();
                for (String f : ACCOUNT_FIELDS) m.put(f, "");
                m.put("id", nextId()).put("member_id", id).put("uid", "hx" + id).put("isSupplier", "0")
                        .put("hx_pass", Long.toHexString(random.nextLong())).put("register_date", date("yyyy-MM-dd"));
                members.put(id, m);
                passwords.put(id, pw);
                c.say("注册成功");
                return null;
            }
            c.say("手机号可以注册");
            return null;
        });
        route("user/memberInfo", c -> {
            if (c.str("action").equals("change") && c.parts != null && c.parts.files.containsKey("member_image")) {
                JSONObject m = member(c.str("member_id"));
                m.put("member_image", saveFile("avatar", m.getString("member_id") + "_" + nextId() + ".jpg",
                        c.parts.files.get("member_image")));
                c.say("头像已更新");
                return null;
            }
            JSONObject me = c.me();
            if (c.str("action").equals("change")) {
                for (Map.Entry<String, String> e : c.p.entrySet()) {
                    String k = e.getKey().equals("member_nickname") ? "member_name" : e.getKey(), v = e.getValue().trim();
                    if (k.equals("city") && v.contains(" ")) {
                        me.put("province", v.substring(0, v.indexOf(' ')));
                        v = v.substring(v.indexOf(' ') + 1).trim();
                    }
                    if (k.matches("member_name|city|member_position|member_company|member_address|member_sex"
                            + "|member_email|member_qq|qq|member_wechat|member_summary|member_tel2|education")) me.put(k, v);
                }
                c.say("修改成功");
                return null;
            }
            String id = c.str("member_id");
            return account(id.isEmpty() ? me : member(id), id.isEmpty() || id.equals(me.getString("member_id")));
        });
        route("user/feedback", c -> {
            String uid = c.str("uid");
            if (!uid.equals("guest")) c.me();
            feedbacks.add(new JSONObject().put("uid", uid).put("message", c.need("message", "请输入反馈内容"))
                    .put("mobile_type", c.str("mobile_type")).put("time", c.str("time")));
            c.say("感谢您的反馈");
            return null;
        });
        route("user/getIsSetPay", c -> {
            if (!payPasswords.containsKey(c.me().getString("member_id"))) throw new Fail("-1", "未设置支付密码");
            c.say("已设置支付密码");
            return null;
        });
        route("user/setPayPass", this::payPass);
        route("user/modifyPassword", this::loginPass);
        route("chat/chat", c -> {
            c.me();
            long t = now();
            chats.add(new JSONObject().put("from_user", c.str("from_user")).put("to_user", c.str("to_user"))
                    .put("content", c.need("content", "请输入内容")).put("timestamp", t));
            c.top("action", "post");
            c.top("application", "oldbackend");
            c.top("uri", base + "api/chat/chat");
            c.top("timestamp", String.valueOf(t));
            c.top("duration", "0");
            c.top("data", new JSONObject());
            c.say("发送成功");
            return null;
        });
        route("chat/getHXIDByMemberID", c -> hxInfo(member(c.str("member_id"))));
        route("chat/getMemberIDByHxID", c -> {
            for (JSONObject m : members.values()) if (m.getString("uid").equals(c.str("hx_id"))) return hxInfo(m);
            throw new Fail("-1", "用户不存在");
        });
        route("banner/index", c -> new JSONArray()
                .put(new JSONObject().put("id", "1").put("type", "1").put("title", "新手指南").put("imgurl", "upload/banner/1.png")
                        .put("url", base + "api/mobile/qaCat").put("dateline", date("yyyy-MM-dd")))
                .put(new JSONObject().put("id", "2").put("type", "1").put("title", "安全交易").put("imgurl", "upload/banner/2.png")
                        .put("url", base + "api/mobile/qaCat#safe").put("dateline", date("yyyy-MM-dd"))));
        route("address/address", this::address);
        page("mobile/qaCat", q -> "<h3>常见问题</h3><p>如何发布任务？在集市点击“+”，选择发布任务。</p>"
                + "<p id=\"safe\">如何安全交易？付款后资金由平台保管，确认收货后才会打给卖家。</p>");
    }

    /** Pay password, api/user/setPayPass: action 1 send code, 2 check code, 3 first set (name, ID no.),
     *  4 change (old_pay_pass), 5 forgot (step 1 send code, 2 check code, 3 name + ID no., 4 new). */
    private Object payPass(Call c) throws Exception {
        JSONObject me = c.me();
        String id = me.getString("member_id"), action = c.str("action"), step = c.str("step");
        String pw = c.str("pay_pass"), re = c.str("re_pay_pass");
        if (action.equals("1") || action.equals("5") && step.equals("1")) {
            sendCode("pay", id);
            c.say("验证码已发送");
            return null;
        }
        if (action.equals("2") || action.equals("5") && step.equals("2")) {
            checkCode("pay", id, c.str("check_code"), true);
            passed.add("pay2:" + id);
            c.say("验证通过");
            return null;
        }
        if (action.equals("5") && step.equals("3")) {
            if (!passed.contains("pay2:" + id)) throw new Fail("-1", "请先验证手机号");
            if (!c.need("true_name", "请输入姓名").equals(me.getString("true_name"))
                    || !c.str("id_card").equalsIgnoreCase(me.getString("id_card_num")))
                throw new Fail("-1", "姓名或身份证号不正确");
            passed.add("pay3:" + id);
            c.say("身份验证通过");
            return null;
        }
        if (action.equals("3")) {
            if (payPasswords.containsKey(id)) throw new Fail("-5", "已设置支付密码");
            c.need("true_name", "请输入姓名");
            if (pw.isEmpty()) throw new Fail("-4", "请设置支付密码");
        } else if (action.equals("4")) {
            checkPay(id, c.str("old_pay_pass"), "-6");
            if (pw.isEmpty()) throw new Fail("-7", "支付密码正确，请输入新的支付密码");
        } else if (action.equals("5") && step.equals("4")) {
            if (!passed.contains("pay3:" + id)) throw new Fail("-1", "请先完成身份验证");
        } else {
            throw new Fail("-1", "参数有误");
        }
        if (!pw.matches("\\d{6}|(?i)[0-9a-f]{32}")) throw new Fail("-9", "支付密码为6位数字");
        if (!payHash(pw).equals(payHash(re))) throw new Fail("-8", "两次输入的密码不一致");
        if (action.equals("3")) me.put("true_name", c.str("true_name")).put("id_card_num", c.str("id_card"));
        payPasswords.put(id, payHash(pw));
        passed.remove("pay2:" + id);
        passed.remove("pay3:" + id);
        c.say("支付密码设置成功");
        return null;
    }

    /** Login password, api/user/modifyPassword: action send / check (SMS to member_id), reset (old_pass,
     *  logged in), forget (after check). New password in new_pass and re_new_pass. */
    private Object loginPass(Call c) throws Exception {
        String action = c.str("action");
        String id = action.equals("reset") ? c.me().getString("member_id") : c.need("member_id", "请输入手机号");
        member(id);
        if (action.equals("send")) {
            sendCode("login", id);
            c.say("验证码已发送");
            return null;
        }
        if (action.equals("check")) {
            checkCode("login", id, c.str("check_code"), true);
            passed.add("login:" + id);
            c.say("验证通过");
            return null;
        }
        if (action.equals("reset")) {
            if (!c.str("old_pass").equals(passwords.get(id))) throw new Fail("-1", "原密码错误");
        } else if (!action.equals("forget")) {
            throw new Fail("-1", "参数有误");
        } else if (!passed.contains("login:" + id)) {
            throw new Fail("-1", "请先验证手机号");
        }
        String pw = c.need("new_pass", "请输入新密码");
        if (pw.length() < 6 || pw.length() > 20) throw new Fail("-1", "密码长度为6-20位");
        if (!pw.equals(c.str("re_new_pass"))) throw new Fail("-1", "两次输入的密码不一致");
        passwords.put(id, pw);
        passed.remove("login:" + id);
        c.say("密码修改成功");
        return null;
    }

    /** Delivery addresses, api/address/address: action get / set / update (id) / del (id). */
    private Object address(Call c) throws Exception {
        String id = c.me().getString("member_id"), action = c.str("action");
        List<JSONObject> list = addresses.computeIfAbsent(id, k -> new ArrayList<>());
        if (action.equals("get")) return new JSONArray(list);
        JSONObject a = null;
        for (JSONObject x : list) if (x.getString("id").equals(c.str("id"))) a = x;
        if (!action.equals("set") && a == null) throw new Fail("-1", "地址不存在");
        if (action.equals("del")) {
            list.remove(a);
            if (a.getString("is_default_address").equals("1") && !list.isEmpty()) list.get(0).put("is_default_address", "1");
            c.say("删除成功");
            return null;
        }
        JSONObject n = new JSONObject();
        n.put("accept_name", c.need("accept_name", "请输入收货人姓名"));
        if (!isMobile(c.str("telephone"))) throw new Fail("-1", "请输入正确的手机号码");
        n.put("address", c.need("address", "请输入详细地址"));
        for (String f : new String[]{"telephone", "zip", "country", "province", "city", "area"}) n.put(f, c.str(f));
        n.put("mobile", c.str("telephone"));
        // names of the region codes, from the same area table the main server uses
        n.put("province_name", UserRoutes.area(c.str("province")));
        n.put("city_name", UserRoutes.area(c.str("city")));
        n.put("area_name", UserRoutes.area(c.str("area")));
        boolean def = c.str("is_default_address").equals("1") || list.isEmpty();
        if (def) for (JSONObject x : list) x.put("is_default_address", "0");
        n.put("is_default_address", def ? "1" : "0").put("member_id", id).put("user_id", id);
        if (a == null) {
            n.put("id", String.valueOf(nextId()));
            list.add(n);
        } else {
            if (!def && a.getString("is_default_address").equals("1")) n.put("is_default_address", "1");
            n.put("id", a.getString("id"));
            list.set(list.indexOf(a), n);
        }
        c.say("保存成功");
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/", "");
            if (path.startsWith("api/")) path = path.substring(4);
            byte[] body = MainBackend.readAll(ex.getRequestBody());
            if (path.startsWith("upload/")) {
                byte[] f;
                synchronized (this) {
                    f = files.get(path);
                }
                if (f == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", f);
                return;
            }
            Map<String, String> p = MainBackend.parseForm(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Multipart parts = null;
            if (ct != null && ct.startsWith("multipart/")) {
                parts = Multipart.parse(ct, body);
                p.putAll(parts.fields);
            } else {
                p.putAll(MainBackend.parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Page page = pages.get(path);
            if (page != null) {
                String html;
                synchronized (this) {
                    html = page.html(p);
                }
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + html
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(path, p, parts);
            JSONObject env = new JSONObject();
            try {
                Object data;
                synchronized (this) {
                    data = h.handle(call);
                }
                env.put("result_code", "1").put("result_message", call.msg);
                if (data != null) env.put("result_data", data);
            } catch (Fail f) {
                env.put("result_code", f.code).put("result_message", f.getMessage());
            }
            env.put("str_module", path);
            for (java.util.Iterator<String> it = call.extra.keys(); it.hasNext(); ) {
                String k = it.next();
                env.put(k, call.extra.get(k));
            }
            send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
