/*
 * Part of the replacement backend (see MainBackend): the customer book (CRM) of each user.
 *   v3/customer/handdle-add | perfect | list | detail | delete | import-book | policies | policies-num,
 *   v3/customer-follow-up/intention | group | record, v4/customer-follow-up/num | read | rate | list,
 *   v4/tutorial/list, v3/index/rap-customer | rap-count.
 * Table "customer": id -> {id, uid (owner mid), name, sex, mobile, birthday, card_type, id_card, province,
 *   address, email, img (upload key or URL), remarks, group (1 wait, 3 prospect, 4 signed), source,
 *   cus_type, is_policy, create_at, signed_at, unread_1|4|6|7 (new in that category, until read)}.
 * Table "follow_up": id -> {id, cus_id, uid, status (1 intention, 2 none), msg, next_at, remind_at, create_at}.
 * Table "customer_policy": id -> InsOrder-shaped row + cus_id (addPolicy lets other areas add one).
 * Gift-insurance customers (source GIFT) and assigned ones (source ASSIGNED) reach a user from outside the
 * app, so each book starts with two of each (seed); the user's own customers are added through the app.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomerRoutes {
    /** Sources: GIFT took a gift insurance (list 6), ASSIGNED came from the windfall "喜从天降" grab (list 7, phone masked until signed). */
    public static final String GIFT = "赠险获客", ASSIGNED = "喜从天降获客", OWN = "手动添加", IMPORTED = "通讯录导入";
    private static final String[] FIELDS = {"name", "mobile", "birthday", "card_type", "id_card", "province", "address",
            "email", "img", "remarks"};
    private static final String[][] SEED_NAMES = {{"李晓梅", "13912340001"}, {"周建国", "13912340002"},
            {"陈思雨", "13912340003"}, {"王立新", "13912340004"}, {"赵敏", "13912340005"}, {"孙浩", "13912340006"}};

    private final MainBackend b;

    private CustomerRoutes(MainBackend b) {
        this.b = b;
    }

    public static void register(final MainBackend b) {
        final CustomerRoutes r = new CustomerRoutes(b);
        b.route("v3/customer/handdle-add", c -> {
            r.save(c.user(), c, null, OWN);
            return null;
        });
        b.route("v3/customer/perfect", c -> {
            JSONObject u = c.user();
            r.save(u, c, r.mine(u, c.need("id", "缺少客户")), OWN);
            return null;
        });
        b.route("v3/customer/list", c -> {
            JSONArray a = new JSONArray();
            for (JSONObject cu : r.book(c.user())) a.put(r.full(cu));
            return a;
        });
        b.route("v3/customer/detail", c -> r.full(r.mine(c.user(), c.need("custom_id", "缺少客户"))));
        b.route("v3/customer/delete", c -> {
            JSONObject u = c.user();
            List<String> ids = Data.split(c.need("ids", "请选择客户"));
            for (String id : ids) r.mine(u, id);
            for (String id : ids) {
                b.table("customer").remove(id);
                b.table("follow_up").values().removeIf(f -> id.equals(f.optString("cus_id")));
            }
            return null;
        });
        b.route("v3/customer/import-book", c -> {
            JSONObject u = c.user();
            JSONArray in = new JSONArray(c.need("param", "请选择联系人"));
            int n = 0;
            for (int i = 0; i < in.length(); i++) {
                JSONObject p = in.getJSONObject(i);
                if (p.optString("name").isEmpty() || r.byMobile(u, p.optString("mobile")) != null) continue;
                r.add(u, Data.obj("name", p.optString("name"), "mobile", p.optString("mobile"), "group", 1), IMPORTED);
                n++;
            }
            c.say("成功导入" + n + "位客户");
            return null;
        });
        b.route("v3/customer/policies", c -> Data.page(c, r.policies(r.mine(c.user(), c.need("customer_id", "缺少客户")))));
        b.route("v3/customer/policies-num", c ->
                Data.obj("num", r.policies(r.mine(c.user(), c.need("customer_id", "缺少客户"))).size()));
        b.route("v4/customer-follow-up/num", c -> r.counts(c.user()));
        b.route("v4/tutorial/list", c -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : b.table("tutorial").values())
                a.put(Data.obj("id", t.optLong("id"), "title", t.optString("title"), "url", b.baseUrl + "page/tutorial/" + t.optString("id")));
            return a;
        });
        b.route("v4/customer-follow-up/read", c -> {
            String flag = "unread_" + c.num("status", 0);
            for (JSONObject cu : r.book(c.user())) cu.remove(flag);
            return null;
        });
        b.route("v4/customer-follow-up/rate", c -> {
            List<JSONObject> l = r.category(c.user(), c.num("status", 6));
            int followed = 0, signed = 0;
            for (JSONObject cu : l) {
                if (r.signed(cu)) signed++;
                if (r.signed(cu) || r.last(cu) != null) followed++;
            }
            int all = l.size();
            return Data.obj("all_num", all, "follow_num", followed, "wait_num", all - followed, "nosign_num", all - signed,
                    "signed_num", signed, "follow_rate", all == 0 ? 0 : followed * 100 / all, "sign_rate", all == 0 ? 0 : signed * 100 / all);
        });
        b.route("v4/customer-follow-up/list", c -> {
            int status = c.num("status", 1), tab = c.num("cus_status", 0);
            String search = c.str("search") == null ? "" : c.str("search").trim();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject cu : r.category(c.user(), status)) {
                boolean s = r.signed(cu), f = s || r.last(cu) != null;
                if (status == 6 && (tab == 2 && s || tab == 3 && !s)) continue;
                if (status == 7 && (tab == 1 && !f || tab == 0 && f || tab == 3 && !s)) continue;
                if (!search.isEmpty() && !cu.optString("name").contains(search) && !cu.optString("mobile").contains(search)) continue;
                out.add(r.item(cu, status));
            }
            return Data.page(c, out);
        });
        b.route("v3/customer-follow-up/intention", c -> {
            JSONObject u = c.user();
            JSONObject cu = r.mine(u, c.need("cus_id", "缺少客户"));
            int status = c.num("status", 1);
            if (status != 1 && status != 2) throw new MainBackend.Fail(0, "请选择客户意向");
            JSONObject f = b.table("follow_up").get(c.str("follow_id"));
            if (f == null || !f.optString("cus_id").equals(cu.optString("id"))) {
                String id = String.valueOf(b.nextId());
                f = Data.obj("id", Long.parseLong(id), "cus_id", cu.optString("id"), "uid", u.optString("mid"), "create_at", Data.now());
                b.table("follow_up").put(id, f);
            }
            String describe = c.str("describe");
            f.put("status", status).put("next_at", c.num("next_at", 0)).put("remind_at", c.num("remind_at", 0))
                    .put("msg", describe != null && !describe.isEmpty() ? describe : status == 1 ? "有意向用户，可以进一步跟进" : "无意向用户，不需要继续跟进了");
            if (status == 1 && cu.optInt("group") == 1) cu.put("group", 3);
            return null;
        });
        b.route("v3/customer-follow-up/group", c -> {
            JSONObject cu = r.mine(c.user(), c.need("cus_id", "缺少客户"));
            int g = c.num("status", 0);
            if (g != 1 && g != 3 && g != 4) throw new MainBackend.Fail(0, "分组不存在");
            r.setGroup(cu, g);
            return null;
        });
        b.route("v3/customer-follow-up/record", c -> {
            JSONObject cu = r.mine(c.user(), c.need("cus_id", "缺少客户"));
            List<JSONObject> ds = new ArrayList<>();
            for (JSONObject f : r.followUps(cu))
                ds.add(Data.obj("id", f.optLong("id"), "status", f.optInt("status"), "msg", f.optString("msg"),
                        "next_at", String.valueOf(f.optLong("next_at")), "remind_at", String.valueOf(f.optLong("remind_at")),
                        "create_at", String.valueOf(f.optLong("create_at"))));
            return Data.obj("num", ds.size(), "ds", Data.page(c, ds));
        });
        // the home feed's "grab a customer" countdown: each grab assigns one more customer to the user
        b.route("v3/index/rap-customer", c -> {
            JSONObject u = c.user();
            String[] p = SEED_NAMES[(r.book(u).size() + b.random.nextInt(SEED_NAMES.length)) % SEED_NAMES.length];
            boolean got = r.byMobile(u, p[1]) == null;
            if (got) r.add(u, Data.obj("name", p[0], "mobile", p[1], "sex", 1, "group", 1, "cus_type", 1), ASSIGNED);
            return Data.obj("customerType", got ? 1 : 0);
        });
        b.route("v3/index/rap-count", c -> Data.obj("count", r.category(c.user(), 7).size()));

        b.table("tutorial").put("1", Data.obj("id", 1, "title", "三步学会客户分组管理",
                "text", "新增客户默认进入“等待跟进”；记录有意向的跟进后进入“准客户”；签单后移入“签单客户”。"));
        b.table("tutorial").put("2", Data.obj("id", 2, "title", "如何设置下次回访提醒",
                "text", "在跟进反馈页选择下次跟进时间，提醒默认提前一小时，也可提前一天或自定义。"));
    }

    // ---- the book ----

    /** The user's customers, newest first; the first look at a book brings in the seeded outside customers. */
    List<JSONObject> book(JSONObject u) throws Exception {
        String mid = u.optString("mid");
        if (!u.has("_crm_seeded")) {
            u.put("_crm_seeded", 1);
            JSONObject g1 = add(u, Data.obj("name", "刘芳", "mobile", "13711110001", "sex", 2, "birthday", "1988-05-12", "cus_type", 2,
                    "remarks", "领取了赠险，关注少儿教育金"), GIFT);
            JSONObject g2 = add(u, Data.obj("name", "黄磊", "mobile", "13711110002", "sex", 1, "birthday", "1979-11-03", "cus_type", 0,
                    "remarks", "领取了赠险，有车险需求"), GIFT);
            add(u, Data.obj("name", "吴静", "mobile", "13711110003", "sex", 2, "cus_type", 3, "remarks", "想了解重疾险，工作日晚上方便联系"), ASSIGNED);
            add(u, Data.obj("name", "郑伟", "mobile", "13711110004", "sex", 1, "cus_type", 1), ASSIGNED);
            addPolicy(b, g1, Data.obj("title", "少儿意外险（赠险）", "status", "已出单", "pay_amount", "0.00", "commission", "0.00"));
            addPolicy(b, g2, Data.obj("title", "驾乘意外险（赠险）", "status", "已出单", "pay_amount", "0.00", "commission", "0.00"));
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject cu : b.table("customer").values()) if (mid.equals(cu.optString("uid"))) l.add(cu);
        u.put("customers", l.size());
        return Data.newestFirst(l);
    }

    JSONObject add(JSONObject u, JSONObject fields, String source) throws Exception {
        String id = String.valueOf(b.nextId());
        JSONObject cu = Data.obj("id", Long.parseLong(id), "uid", u.optString("mid"), "source", source, "group", 1, "sex", 0,
                "cus_type", 0, "is_policy", 0, "create_at", Data.now(), "unread_1", true);
        Rows.merge(cu, fields);
        if (GIFT.equals(source)) cu.put("unread_6", true);
        if (ASSIGNED.equals(source)) cu.put("unread_7", true);
        b.table("customer").put(id, cu);
        return cu;
    }

    /** Adds (cu == null) or edits a customer from the form fields of add/perfect. */
    void save(JSONObject u, MainBackend.Call c, JSONObject cu, String source) throws Exception {
        String name = c.str("name") != null ? c.str("name").trim() : cu == null ? "" : cu.optString("name");
        if (name.isEmpty()) throw new MainBackend.Fail(0, "请输入客户姓名");
        String mobile = c.str("mobile");
        if (mobile != null && !mobile.isEmpty()) {
            if (!mobile.matches("1\\d{10}")) throw new MainBackend.Fail(0, "请输入正确的手机号");
            JSONObject same = byMobile(u, mobile);
            if (same != null && same != cu) throw new MainBackend.Fail(0, "该手机号的客户已存在");
        }
        JSONObject f = new JSONObject();
        for (String k : FIELDS) if (c.str(k) != null) f.put(k, c.str(k).trim());
        f.put("name", name);
        if (c.str("sex") != null) f.put("sex", c.num("sex", 0));
        int g = c.num("group", cu == null ? 1 : cu.optInt("group", 1));
        if (cu == null) {
            f.put("group", g == 3 || g == 4 ? g : 1);
            cu = add(u, f, source);
            if (cu.optInt("group") == 4) setGroup(cu, 4);
        } else {
            Rows.merge(cu, f);
            if (g == 1 || g == 3 || g == 4) setGroup(cu, g);
        }
    }

    void setGroup(JSONObject cu, int g) throws Exception {
        if (g == 4 && cu.optInt("group") != 4) cu.put("signed_at", Data.now()).put("is_policy", 1).put("unread_4", true);
        if (g != 4 && cu.optInt("group") == 4) cu.put("is_policy", 0).remove("unread_4");
        cu.put("group", g);
    }

    /** The caller's customer with this id, or code 0. */
    JSONObject mine(JSONObject u, String id) throws Exception {
        book(u);
        JSONObject cu = b.table("customer").get(id);
        if (cu == null || !u.optString("mid").equals(cu.optString("uid"))) throw new MainBackend.Fail(0, "客户不存在");
        return cu;
    }

    JSONObject byMobile(JSONObject u, String mobile) throws Exception {
        if (mobile == null || mobile.isEmpty()) return null;
        for (JSONObject cu : book(u)) if (mobile.equals(cu.optString("mobile"))) return cu;
        return null;
    }

    /** Customers of a category: 1 waiting, 2/5 followed up lately (last 30 days), 3 prospects, 4 signed, 6 gift, 7 assigned. */
    List<JSONObject> category(JSONObject u, int status) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        long since = Data.now() - 30L * 86400;
        for (JSONObject cu : book(u)) {
            JSONObject last = last(cu);
            boolean in;
            switch (status) {
                case 2: case 5: in = last != null && last.optLong("create_at") >= since; break;
                case 6: in = GIFT.equals(cu.optString("source")); break;
                case 7: in = ASSIGNED.equals(cu.optString("source")); break;
                case 1: case 3: case 4: in = cu.optInt("group") == status; break;
                default: in = true;
            }
            if (in) l.add(cu);
        }
        if (status == 2 || status == 5) l.sort((x, y) -> Long.compare(last(y).optLong("create_at"), last(x).optLong("create_at")));
        return l;
    }

    JSONObject counts(JSONObject u) throws Exception {
        JSONObject o = new JSONObject();
        String[][] keys = {{"all_count", "0"}, {"wait_count", "1"}, {"nearest_count", "2"}, {"attention_count", "3"},
                {"policy_count", "4"}, {"gift_count", "6"}, {"drop_count", "7"}};
        for (String[] k : keys) {
            List<JSONObject> l = k[1].equals("0") ? book(u) : category(u, Integer.parseInt(k[1]));
            int unread = 0;
            for (JSONObject cu : l) if (cu.optBoolean("unread_" + k[1])) unread++;
            o.put(k[0], Data.obj("count", l.size(), "not_read_count", unread));
        }
        return o;
    }

    List<JSONObject> followUps(JSONObject cu) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject f : b.table("follow_up").values()) if (cu.optString("id").equals(f.optString("cus_id"))) l.add(f);
        return Data.newestFirst(l);
    }

    JSONObject last(JSONObject cu) {
        List<JSONObject> l = followUps(cu);
        return l.isEmpty() ? null : l.get(0);
    }

    boolean signed(JSONObject cu) {
        return cu.optInt("group") == 4;
    }

    List<JSONObject> policies(JSONObject cu) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : b.table("customer_policy").values()) if (cu.optString("id").equals(p.optString("cus_id"))) l.add(p);
        return Data.newestFirst(l);
    }

    /** Adds a policy (InsOrder fields: title, status, pay_amount, commission, ...) to a customer's detail. */
    public static JSONObject addPolicy(MainBackend b, JSONObject cu, JSONObject p) throws Exception {
        String id = String.valueOf(b.nextId());
        JSONObject row = Data.obj("order_id", Integer.parseInt(id), "cus_id", cu.optString("id"), "applicantName", cu.optString("name"),
                "insureName", cu.optString("name"), "create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "tax", "0.00", "info", "", "logo", "", "url", "", "act_url", "", "avatar", "", "iself", 0, "act_code", 0);
        Rows.merge(row, p);
        b.table("customer_policy").put(id, row);
        return row;
    }

    // ---- views ----

    /** One customer as com.green.dao.Customer (list and detail). */
    JSONObject full(JSONObject cu) throws Exception {
        JSONObject o = Data.obj("id", cu.optLong("id"), "sex", cu.optInt("sex"), "group", cu.optInt("group"), "age", age(cu),
                "cus_type", cu.optInt("cus_type"), "is_policy", cu.optInt("is_policy"), "follow_status", followStatus(cu),
                "source", cu.optString("source"), "img", Data.fileUrl(b, cu.optString("img")));
        for (String k : FIELDS) if (!k.equals("img")) o.put(k, cu.optString(k));
        return o;
    }

    /** One row of the follow-up lists (bean.entity.Customer); the time shown depends on the list. */
    JSONObject item(JSONObject cu, int status) throws Exception {
        JSONObject last = last(cu);
        long at = status == 2 || status == 5 ? last.optLong("create_at") : status == 4 ? cu.optLong("signed_at") : cu.optLong("create_at");
        List<JSONObject> pol = policies(cu);
        return Data.obj("id", cu.optLong("id"), "name", cu.optString("name"), "mobile", cu.optString("mobile"), "sex", cu.optInt("sex"),
                "age", age(cu), "img", Data.fileUrl(b, cu.optString("img")), "status", last == null ? 0 : last.optInt("status"),
                "create_at", at, "source", cu.optString("source"), "cus_type", cu.optInt("cus_type"), "is_policy", cu.optInt("is_policy"),
                "ins_type", status == 4 ? 1 : 0, "title", pol.isEmpty() ? "" : pol.get(0).optString("title"),
                "follow_des", last == null ? "暂无跟进记录" : last.optString("msg"), "follow_status", followStatus(cu),
                "remarks", cu.optString("remarks"));
    }

    /** 0 waiting, 1 followed up, 2 gift customer not signed, 3 signed. */
    int followStatus(JSONObject cu) {
        if (signed(cu)) return 3;
        if (GIFT.equals(cu.optString("source"))) return 2;
        return last(cu) != null ? 1 : 0;
    }

    static String age(JSONObject cu) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(cu.optString("birthday"));
            Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
            born.setTime(d);
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
            return age >= 0 && age < 150 ? String.valueOf(age) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
