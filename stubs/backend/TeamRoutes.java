/*
 * Part of the replacement backend (see MainBackend): the team tab (v6/v7) — team and personal premium,
 * spread (commission), management and breeding allowances, new and active members, the "B" member's
 * income and recommendation figures, and the (quasi) team-leader application.
 *   v7/team/a-index | b-index | city-list | a-leader-apply | a-para-leader-apply,
 *   v6/team/customer-service | speed-up | a-premium-list | a-spread-list | a-manage-list | a-raise-list |
 *   a-premium-order-list | a-spread-order-list | a-allowance-order-list | b-order-list | b-premium-order-list |
 *   a-order-detail | b-order-detail | a-new-member | a-active-member | a-active-order-list | self-order-list |
 *   spread-number | month-spread-number | spread-profit | month-spread-profit | income-count | month-income-count
 * Nobody can join a team through the app (registration has no inviter), so the team is a seed: fourteen
 * accounts made here (mobiles 1770000xxxx, table "team_member": mid -> {mid, inviter ("" = the user's direct
 * member, else the direct member's mid), join_at, leader}) with their policies (table "team_order": id ->
 * {id, order_sn, seller, title, applicant_name, premium, create_at}); every user sees them as their team (a seeded
 * member's team is the members they invited); a user's own policies are their paid insurance orders ("ins_order"). The index
 * calls answer for the account their userId names (a member card asks for the member's), else the caller. The figures are computed from these rows:
 * spread of a policy = 20% personal + 2% platform allowance + 1% plan reward of its premium; management
 * allowance = members' premium x 0/2/5% (ordinary / quasi leader / leader); breeding allowance = 1% (leaders
 * only) of the premium of the teams of direct members who lead; a "B" member's recommendation bonus = 3% of
 * the direct members' premium. Table "team_state": mid -> {leader 1-3, status (0 none, 1 applying,
 * 2 approved: effective next month, 3 rejected, 4 leader), company, effective, speed_day, speed_times};
 * review() stands in for the back office that decides an application.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class TeamRoutes {
    static final String[] NAMES = {"张伟", "王芳", "李娜", "刘洋", "陈静", "杨磊", "赵丽", "黄勇", "周婷", "吴强", "徐敏", "孙杰", "马琳", "朱涛"};
    static final String[] PRODUCTS = {"百万医疗险", "少儿重疾险", "综合意外险", "养老年金险", "定期寿险", "家庭财产险"};
    static final String[] CITIES = {"北京", "上海", "广州", "深圳", "杭州", "成都"};
    public static final String SERVICE_PHONE = "400-000-0000";

    public static void register(final MainBackend b) {
        seed(b);
        b.route("v7/team/a-index", c -> {
            JSONObject u = whose(b, c);
            JSONObject s = state(b, u);
            int[] ym = thisMonth();
            List<JSONObject> members = members(b, u), month = orders(b, scope(u, members), ym, null);
            return Data.obj("team_leader", s.optInt("leader"), "team_status", s.optInt("status"),
                    "team_month_premium", Data.fmt(premium(month)), "team_month_num", String.valueOf(month.size()),
                    "self_month_spread", Data.fmt(spread(orders(b, self(u), ym, null))),
                    "total_manage_allowance", Data.fmt(manage(b, u, ym)), "total_raise_allowance", Data.fmt(raise(b, u, ym, null)),
                    "new_member_count", String.valueOf(joined(members, ym).size()), "active_member_count", String.valueOf(active(b, members, ym).size()),
                    "total_number", String.valueOf(members.size() + 1), "share_url", u.optString("team_url"));
        });
        b.route("v7/team/b-index", c -> {
            JSONObject u = whose(b, c);
            int[] ym = thisMonth();
            List<JSONObject> own = orders(b, self(u), null, null), mine = orders(b, self(u), ym, null);
            List<JSONObject> month = orders(b, scope(u, members(b, u)), ym, null);
            return Data.obj("team_month_premium", Data.fmt(premium(month)), "team_month_num", String.valueOf(month.size()),"team_leader", state(b, u).optInt("leader"), "monthTotalIncome", Data.fmt(spread(mine).add(bonus(b, u, ym))),
                    "totalIncome", Data.fmt(spread(own).add(bonus(b, u, null))), "self_month_premium", Data.fmt(premium(mine)),
                    "self_month_spread", Data.fmt(spread(mine)), "self_month_bonus", Data.fmt(bonus(b, u, ym)),
                    "new_member_count", String.valueOf(joined(direct(b, u), ym).size()), "total_number", String.valueOf(members(b, u).size() + 1));
        });

        // ---- leader application ----
        b.route("v7/team/city-list", c -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < CITIES.length; i++) a.put(Data.obj("id", String.valueOf(i + 1), "name", CITIES[i], "value", CITIES[i]));
            return Data.obj("flag", "show", "list", a);
        });
        b.route("v6/team/customer-service", c -> Data.obj("tell_phone", SERVICE_PHONE, "telPhone", SERVICE_PHONE));
        b.route("v7/team/a-para-leader-apply", c -> apply(c, b, 1, c.need("company", "请选择申请城市")));
        b.route("v7/team/a-leader-apply", c -> apply(c, b, 2, c.str("company")));
        b.route("v6/team/speed-up", c -> {
            JSONObject s = state(b, c.user());
            if (s.optInt("status") != 1) throw new MainBackend.Fail(0, "当前没有审核中的申请");
            String today = Rows.date(Data.now(), "yyyy-MM-dd");
            int times = today.equals(s.optString("speed_day")) ? s.optInt("speed_times") + 1 : 1;
            s.put("speed_day", today).put("speed_times", times);
            return Data.obj("times", String.valueOf(times));
        });

        // ---- month figures (searchDate "yyyy-M") ----
        b.route("v6/team/a-premium-list", c -> {
            JSONObject u = c.user();
            boolean team = "team".equals(c.str("type"));
            List<JSONObject> l = orders(b, team ? scope(u, members(b, u)) : self(u), Rows.ym(str(c, "searchDate")), null);
            JSONArray days = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> d : byDay(l).entrySet()) days.put(Data.obj("date", d.getKey(), "day_premium", Data.fmt(premium(d.getValue()))));
            return Data.obj("total_premium", Data.fmt(premium(l)), "list", days);
        });
        b.route("v6/team/a-spread-list", c -> {
            List<JSONObject> l = orders(b, self(c.user()), Rows.ym(str(c, "searchDate")), null);
            JSONArray days = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> d : byDay(l).entrySet()) days.put(Data.obj("date", d.getKey(), "day_spread", Data.fmt(spread(d.getValue()))));
            BigDecimal p = premium(l);
            return Data.obj("total_spread_money", Data.fmt(spread(l)), "total_personal_spread", Data.fmt(pct(p, 20)),
                    "total_platform_allowance", Data.fmt(pct(p, 2)), "total_plan_reward", Data.fmt(pct(p, 1)), "day_list", days);
        });
        b.route("v6/team/a-manage-list", c -> {
            JSONObject u = c.user();
            int rate = manageRate(state(b, u));
            List<JSONObject> l = orders(b, scope(null, members(b, u)), Rows.ym(str(c, "searchDate")), null);
            JSONArray days = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> d : byDay(l).entrySet())
                days.put(Data.obj("date", d.getKey(), "money_count", Data.fmt(pct(premium(d.getValue()), rate))));
            return Data.obj("manage_allowance", Data.fmt(pct(premium(l), rate)), "spread_money", Data.fmt(premium(l)),
                    "ratio", rate + "%", "active_rate", rate + "%", "list", days);
        });
        b.route("v6/team/a-raise-list", c -> {
            JSONObject u = c.user();
            int[] ym = Rows.ym(str(c, "searchDate"));
            JSONArray a = new JSONArray();
            BigDecimal base = BigDecimal.ZERO;
            for (JSONObject m : direct(b, u))
                if (m.optBoolean("leader")) {
                    base = base.add(premium(orders(b, subTeam(b, m), ym, null)));
                    a.put(row(b, m, ym).put("profit_spread", Data.fmt(raise(b, u, ym, m))));
                }
            return Data.obj("raise_allowance", Data.fmt(raise(b, u, ym, null)), "spread_money", Data.fmt(base), "list", a);
        });

        // ---- order lists (date "yyyy-MM-dd" for a day, "yyyy-M" for a month) ----
        b.route("v6/team/a-premium-order-list", c -> {
            JSONObject u = c.user();
            List<JSONObject> l = orders(b, "team".equals(c.str("type")) ? scope(u, members(b, u)) : self(u), Rows.ym(str(c, "date")), str(c, "date"));
            return page(c, l, o -> premium(o));
        });
        b.route("v6/team/a-spread-order-list", c -> page(c, orders(b, self(c.user()), Rows.ym(str(c, "date")), str(c, "date")), TeamRoutes::spread));
        b.route("v6/team/b-premium-order-list", c -> page(c, orders(b, self(c.user()), Rows.ym(str(c, "date")), str(c, "date")), o -> premium(o)));
        b.route("v6/team/b-order-list", c -> page(c, orders(b, self(c.user()), Rows.ym(str(c, "date")), str(c, "date")), TeamRoutes::spread));
        b.route("v6/team/a-allowance-order-list", c -> {
            JSONObject u = c.user();
            if ("raise".equals(c.str("type"))) {
                JSONObject leader = member(b, u, c.need("userId", "成员不存在"));
                int rate = raiseRate(state(b, u));
                return page(c, orders(b, subTeam(b, leader), Rows.ym(str(c, "date")), null), o -> pct(premium(o), rate));
            }
            int rate = manageRate(state(b, u));
            return page(c, orders(b, scope(null, members(b, u)), Rows.ym(str(c, "date")), str(c, "date")), o -> pct(premium(o), rate));
        });
        b.route("v6/team/a-order-detail", c -> detail(b, c.user(), c.need("order_id", "订单不存在")));
        b.route("v6/team/b-order-detail", c -> detail(b, c.user(), c.need("order_id", "订单不存在")));

        // ---- members ----
        b.route("v6/team/a-new-member", c -> {
            JSONObject u = c.user();
            int[] ym = thisMonth();
            List<JSONObject> d = joined(direct(b, u), ym), all = joined(members(b, u), ym);
            List<JSONObject> l = "indirect".equals(c.str("type")) ? Rows.where(all, m -> !d.contains(m)) : d;
            return Data.obj("direct_num", String.valueOf(d.size()), "indirect_num", String.valueOf(all.size() - d.size()),
                    "list", rows(b, search(l, c.str("search")), ym));
        });
        b.route("v6/team/a-active-member", c -> {
            JSONObject u = c.user();
            int[] ym = thisMonth();
            List<JSONObject> all = members(b, u), act = active(b, all, ym);
            return Data.obj("active_number", String.valueOf(act.size()), "total_number", String.valueOf(all.size()),
                    "active_rate", all.isEmpty() ? "0%" : act.size() * 100 / all.size() + "%",
                    "list", rows(b, search("all".equals(c.str("type")) ? all : act, c.str("search")), ym));
        });
        b.route("v6/team/a-active-order-list", c -> {
            JSONObject u = c.user();
            JSONObject m = member(b, u, c.need("userId", "成员不存在"));
            return page(c, orders(b, self(Data.byMid(b, m.optString("mid"))), null, null), o -> premium(o));
        });
        b.route("v6/team/self-order-list", c -> {
            JSONObject u = c.user();
            String mid = c.need("userId", "成员不存在");
            JSONObject who = mid.equals(u.optString("mid")) ? u : Data.byMid(b, member(b, u, mid).optString("mid"));
            return page(c, orders(b, self(who), null, null), TeamRoutes::spread);
        });

        // ---- "B" member: recommendations and income ----
        b.route("v6/team/spread-number", c -> recommend(b, c, false, false));
        b.route("v6/team/month-spread-number", c -> recommend(b, c, true, false));
        b.route("v6/team/spread-profit", c -> recommend(b, c, false, true));
        b.route("v6/team/month-spread-profit", c -> recommend(b, c, true, true));
        b.route("v6/team/income-count", c -> {
            JSONObject u = c.user();
            int year = Rows.ym(str(c, "searchDate"))[0];
            JSONArray months = new JSONArray();
            for (int m = 12; m >= 1; m--) {
                BigDecimal in = income(b, u, new int[]{year, m});
                if (in.signum() > 0) months.put(Data.obj("datetime", year + "-" + m, "date", year + "-" + m, "day_premium", Data.fmt(in)));
            }
            List<JSONObject> own = orders(b, self(u), null, null);
            return Data.obj("monthTotalIncome", Data.fmt(income(b, u, null)), "self_month_spread", Data.fmt(spread(own)),
                    "self_month_bonus", Data.fmt(bonus(b, u, null)), "list", months);
        });
        b.route("v6/team/month-income-count", c -> {
            JSONObject u = c.user();
            int[] ym = Rows.ym(str(c, "searchDate"));
            List<JSONObject> mine = orders(b, self(u), ym, null);
            JSONArray days = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> d : byDay(mine).entrySet())
                days.put(Data.obj("datetime", d.getKey(), "date", d.getKey(), "day_premium", Data.fmt(spread(d.getValue()))));
            return Data.obj("monthTotalIncome", Data.fmt(income(b, u, ym)), "self_month_spread", Data.fmt(spread(mine)),
                    "self_month_bonus", Data.fmt(bonus(b, u, ym)), "list", days);
        });
    }

    /** The back office's decision on a user's application: approved ones take effect on the 1st of next month. */
    public static void review(MainBackend b, String mid, boolean approve) throws Exception {
        JSONObject u = Data.byMid(b, mid), s = state(b, u);
        if (s.optInt("status") != 1) throw new IllegalStateException("no application of " + mid);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(Rows.dayStart(0) * 1000);
        next.set(Calendar.DATE, 1);
        next.add(Calendar.MONTH, 1);
        s.put("status", approve ? 2 : 3).put("effective", next.getTimeInMillis() / 1000);
        String what = s.optInt("leader") == 1 ? "准团队长" : "团队长";
        MessageRoutes.post(b, mid, "sys", "团队申请结果", approve ? "恭喜，您的" + what + "申请已通过，次月1日正式生效。"
                : "很遗憾，您的" + what + "申请未通过，可再次申请。", null, 1, "");
    }

    static Object apply(MainBackend.Call c, MainBackend b, int fromLeader, String company) throws Exception {
        JSONObject u = c.user(), s = state(b, u);
        if (u.optInt("auth_status") != 1) throw new MainBackend.Fail(0, "请先实名认证");
        if (s.optInt("leader") != fromLeader) throw new MainBackend.Fail(0, fromLeader == 1 ? "您已是准团队长" : "成为准团队长后才能申请团队长");
        if (s.optInt("status") == 1) throw new MainBackend.Fail(0, "申请正在审核中");
        if (s.optInt("status") == 2) throw new MainBackend.Fail(0, "申请已通过，次月1日生效");
        if (fromLeader == 1 && java.util.Arrays.asList(CITIES).indexOf(company) < 0) throw new MainBackend.Fail(0, "请选择申请城市");
        s.put("status", 1).put("company", company == null ? "" : company).put("apply_at", Data.now());
        return Data.obj("telPhone", SERVICE_PHONE, "tell_phone", SERVICE_PHONE);
    }

    /** The user's leader level and application, promoting an approved one once it takes effect. */
    static JSONObject state(MainBackend b, JSONObject u) throws Exception {
        JSONObject s = b.table("team_state").get(u.optString("mid"));
        if (s == null) b.table("team_state").put(u.optString("mid"), s = Data.obj("leader", 1, "status", 0));
        if (s.optInt("status") == 2 && Data.now() >= s.optLong("effective")) {
            int leader = s.optInt("leader") + 1;
            s.put("leader", leader).put("status", leader == 3 ? 4 : 0);
        }
        u.put("team_leader", s.optInt("leader"));
        return s;
    }

    // ---- rows ----

    /** All team members of a user: a seeded member's are those they invited, anyone else's every seeded member. */
    static List<JSONObject> members(MainBackend b, JSONObject u) {
        String mid = u.optString("mid");
        if (b.table("team_member").containsKey(mid)) return Rows.where(b.table("team_member").values(), m -> mid.equals(m.optString("inviter")));
        return Rows.where(b.table("team_member").values(), m -> !m.optString("mid").equals(mid));
    }

    static List<JSONObject> direct(MainBackend b, JSONObject u) {
        return Rows.where(members(b, u), m -> m.optString("inviter").isEmpty() || m.optString("inviter").equals(u.optString("mid")));
    }

    /** The account whose figures are asked for (userId: the caller's own, or a member card's), by default the caller. */
    static JSONObject whose(MainBackend b, MainBackend.Call c) {
        JSONObject u = c.user(), o = Data.byMid(b, c.str("userId"));
        return o == null ? u : o;
    }

    /** A leader's own team: the leader and the members they invited. */
    static List<String> subTeam(MainBackend b, JSONObject leader) {
        List<String> l = new ArrayList<>();
        l.add(leader.optString("mid"));
        for (JSONObject m : b.table("team_member").values()) if (leader.optString("mid").equals(m.optString("inviter"))) l.add(m.optString("mid"));
        return l;
    }

    static JSONObject member(MainBackend b, JSONObject u, String mid) {
        for (JSONObject m : members(b, u)) if (m.optString("mid").equals(mid)) return m;
        throw new MainBackend.Fail(0, "成员不存在");
    }

    static List<String> self(JSONObject u) {
        List<String> l = new ArrayList<>();
        l.add(u.optString("mid"));
        return l;
    }

    /** The sellers of a team: the user (if given) and the members. */
    static List<String> scope(JSONObject u, List<JSONObject> members) {
        List<String> l = new ArrayList<>();
        if (u != null) l.add(u.optString("mid"));
        for (JSONObject m : members) l.add(m.optString("mid"));
        return l;
    }

    static List<JSONObject> joined(List<JSONObject> members, int[] ym) {
        return Rows.where(members, m -> Rows.in(m.optLong("join_at"), ym[0], ym[1]));
    }

    static List<JSONObject> active(MainBackend b, List<JSONObject> members, int[] ym) {
        return Rows.where(members, m -> !orders(b, scope(null, java.util.Collections.singletonList(m)), ym, null).isEmpty());
    }

    static List<JSONObject> search(List<JSONObject> members, String k) {
        if (k == null || k.trim().isEmpty()) return members;
        return Rows.where(members, m -> m.optString("name").contains(k.trim()) || m.optString("mobile").contains(k.trim()));
    }

    /** The policies of some sellers in a month (ym null: all time) and, when day ("yyyy-MM-dd") is given, that day; newest first. */
    static List<JSONObject> orders(MainBackend b, List<String> sellers, int[] ym, String day) {
        List<JSONObject> l = Rows.where(all(b), o -> sellers.contains(o.optString("seller"))
                && (ym == null || Rows.in(o.optLong("create_at"), ym[0], ym[1]))
                && (day == null || !day.matches("\\d{4}-\\d{2}-\\d{2}") || day.equals(Rows.date(o.optLong("create_at"), "yyyy-MM-dd"))));
        l.sort((x, y) -> Long.compare(y.optLong("create_at"), x.optLong("create_at")));
        return l;
    }

    /** The seeded members' policies and the users' paid insurance orders, as rows of one shape. */
    static List<JSONObject> all(MainBackend b) {
        List<JSONObject> l = new ArrayList<>(b.table("team_order").values());
        for (JSONObject o : b.table("ins_order").values())
            if (o.optInt("code") == 1)
                l.add(Data.obj("id", o.optString("order_id"), "order_sn", "P" + Rows.date(o.optLong("time"), "yyyyMMdd") + o.optString("order_id"),
                        "seller", o.optString("uid"), "title", o.optString("title"), "applicant_name", o.optString("applicantName"),
                        "premium", o.optString("pay_amount"), "create_at", o.optLong("time")));
        return l;
    }

    static Map<String, List<JSONObject>> byDay(List<JSONObject> orders) {
        Map<String, List<JSONObject>> m = new LinkedHashMap<>();
        for (JSONObject o : orders) m.computeIfAbsent(Rows.date(o.optLong("create_at"), "yyyy-MM-dd"), k -> new ArrayList<>()).add(o);
        return m;
    }

    static BigDecimal premium(JSONObject o) {
        return Data.money(o.optString("premium"));
    }

    static BigDecimal premium(List<JSONObject> orders) {
        BigDecimal s = BigDecimal.ZERO.setScale(2);
        for (JSONObject o : orders) s = s.add(premium(o));
        return s;
    }

    static BigDecimal spread(JSONObject o) {
        return pct(premium(o), 23);
    }

    static BigDecimal spread(List<JSONObject> orders) {
        return pct(premium(orders), 23);
    }

    static BigDecimal pct(BigDecimal m, int rate) {
        return m.multiply(new BigDecimal(rate)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    static int manageRate(JSONObject s) {
        return new int[]{0, 0, 2, 5}[s.optInt("leader")];
    }

    static int raiseRate(JSONObject s) {
        return s.optInt("leader") == 3 ? 1 : 0;
    }

    static BigDecimal manage(MainBackend b, JSONObject u, int[] ym) throws Exception {
        return pct(premium(orders(b, scope(null, members(b, u)), ym, null)), manageRate(state(b, u)));
    }

    /** Breeding allowance from the teams of the user's leading direct members (one of them, or all when null). */
    static BigDecimal raise(MainBackend b, JSONObject u, int[] ym, JSONObject only) throws Exception {
        BigDecimal base = BigDecimal.ZERO;
        for (JSONObject m : direct(b, u))
            if (m.optBoolean("leader") && (only == null || only == m)) base = base.add(premium(orders(b, subTeam(b, m), ym, null)));
        return pct(base, raiseRate(state(b, u)));
    }

    /** A "B" member's recommendation bonus: 3% of the direct members' premium (in a month, or all time). */
    static BigDecimal bonus(MainBackend b, JSONObject u, int[] ym) {
        return pct(premium(orders(b, scope(null, direct(b, u)), ym, null)), 3);
    }

    static BigDecimal income(MainBackend b, JSONObject u, int[] ym) {
        return spread(orders(b, self(u), ym, null)).add(bonus(b, u, ym));
    }

    static JSONObject row(MainBackend b, JSONObject m, int[] ym) {
        String n = String.valueOf(subTeam(b, m).size() - 1);
        return Data.obj("mid", m.optString("mid"), "id", m.optString("mid"), "name", m.optString("name"), "leader_name", m.optString("name"),
                "img", Data.fileUrl(b, m.optString("img")), "mobile", m.optString("mobile"), "member_num", n, "user_number", n,
                "profit_spread", Data.fmt(spread(orders(b, scope(null, java.util.Collections.singletonList(m)), ym, null))),
                "create_at", Rows.date(m.optLong("join_at"), "yyyy-MM-dd"));
    }

    static JSONArray rows(MainBackend b, List<JSONObject> members, int[] ym) {
        JSONArray a = new JSONArray();
        for (JSONObject m : members) a.put(row(b, m, ym));
        return a;
    }

    interface Amount {
        BigDecimal of(JSONObject order);
    }

    /** A page of policies as the order lists' rows, with the amount each list shows. */
    static JSONArray page(MainBackend.Call c, List<JSONObject> orders, Amount amount) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : orders) {
            String m = Data.fmt(amount.of(o));
            l.add(Data.obj("id", o.optString("id"), "title", o.optString("title"), "create_at", Rows.date(o.optLong("create_at"), "yyyy-MM-dd HH:mm"),
                    "premium", m, "spread_money", m, "money", m, "order_sn", o.optString("order_sn")));
        }
        return Data.page(c, l);
    }

    static JSONObject detail(MainBackend b, JSONObject u, String id) throws Exception {
        List<JSONObject> found = Rows.where(all(b), r -> r.optString("id").equals(id));
        JSONObject o = found.isEmpty() ? null : found.get(0);
        if (o == null) throw new MainBackend.Fail(0, "订单不存在");
        boolean own = o.optString("seller").equals(u.optString("mid"));
        JSONObject m = own ? null : b.table("team_member").get(o.optString("seller"));
        if (!own && (m == null || m.optString("mid").equals(u.optString("mid")))) throw new MainBackend.Fail(0, "订单不存在");
        JSONObject inviter = m == null || m.optString("inviter").isEmpty() ? u : b.table("team_member").get(m.optString("inviter"));
        BigDecimal p = premium(o);
        BigDecimal mine = own ? spread(o) : pct(p, manageRate(state(b, u)));
        long at = o.optLong("create_at");
        return Data.obj("id", id, "order_sn", o.optString("order_sn"), "title", o.optString("title"), "total_amount", Data.fmt(p),
                "guarantee_date", Rows.date(at + 86400, "yyyy-MM-dd") + "至" + Rows.date(at + 366 * 86400L, "yyyy-MM-dd"),
                "applicant_name", o.optString("applicant_name"), "create_at", Rows.date(at, "yyyy-MM-dd HH:mm"),
                "sale_name", own ? SocialRoutes.name(u) : m.optString("name"), "total_spread", Data.fmt(spread(o)),
                "invite_name", own ? "" : inviter == u ? SocialRoutes.name(u) : inviter.optString("name"),
                "invite_id", own ? "" : inviter == u ? u.optString("mid") : inviter.optString("mid"), "jump_status", own ? 0 : 1,
                "profit_status", own ? 0 : 1, "profit_spread", Data.fmt(mine),
                "spread_detail", Data.obj("personal_spread", Data.fmt(pct(p, 20)), "platform_allowance", Data.fmt(pct(p, 2)),
                        "plan_reward", Data.fmt(pct(p, 1))));
    }

    static Object recommend(MainBackend b, MainBackend.Call c, boolean month, boolean profit) throws Exception {
        JSONObject u = c.user();
        int[] ym = thisMonth();
        List<JSONObject> d = direct(b, u), l = search(month ? joined(d, ym) : d, c.str("search"));
        JSONArray a = new JSONArray();
        for (JSONObject m : l) {
            JSONObject r = row(b, m, ym);
            if (profit) r.put("profit_spread", Data.fmt(pct(premium(orders(b, scope(null, java.util.Collections.singletonList(m)), month ? ym : null, null)), 3)));
            a.put(r);
        }
        return Data.obj("self_number", String.valueOf(d.size()), "self_month_number", String.valueOf(joined(d, ym).size()),
                "self_month_bonus", Data.fmt(bonus(b, u, ym)), "self_count_bonus", Data.fmt(bonus(b, u, null)), "list", a);
    }

    static int[] thisMonth() {
        return Rows.ym("");
    }

    static String str(MainBackend.Call c, String k) {
        return c.str(k) == null ? "" : c.str(k);
    }

    // ---- seed ----

    private static void seed(MainBackend b) {
        Random r = new Random(7);
        try {
            List<JSONObject> direct = new ArrayList<>();
            for (int i = 0; i < NAMES.length; i++) {
                String mobile = String.format("1770000%04d", i + 1);
                JSONObject acc = UserRoutes.newAccount(b, mobile, UUID.randomUUID().toString());
                acc.put("nick_name", NAMES[i]).put("member_name", NAMES[i]).put("auth_status", 1).put("has_password", 0);
                String img = "team/avatar-" + (i + 1) + ".png";
                UploadRoutes.solidImage(b, img, 0x50E3C2 + i * 0x0A0A0A);
                boolean isDirect = i < 8;
                String inviter = isDirect ? "" : direct.get(i % 2).optString("mid");
                int joinedDaysAgo = i % 4 == 0 ? r.nextInt(Math.max(1, Calendar.getInstance().get(Calendar.DATE))) : 40 + r.nextInt(300);
                JSONObject m = Data.obj("mid", acc.optString("mid"), "name", NAMES[i], "mobile", mobile, "img", img, "inviter", inviter,
                        "leader", i < 2, "join_at", Rows.dayStart(-joinedDaysAgo) + 36000);
                b.table("team_member").put(acc.optString("mid"), m);
                if (isDirect) direct.add(m);
                // every third member has sold nothing this month (not active)
                int dom = Calendar.getInstance().get(Calendar.DATE);
                for (int k = 1 + r.nextInt(4); k > 0; k--)
                    addOrder(b, r, acc.optString("mid"), i % 3 == 2 ? dom + r.nextInt(60) : r.nextInt(k == 1 ? 3 : 75));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void addOrder(MainBackend b, Random r, String seller, int daysAgo) throws Exception {
        String id = String.valueOf(b.nextId());
        long at = Math.min(Rows.dayStart(-daysAgo) + 9 * 3600 + r.nextInt(8 * 3600), Data.now() - 60);
        int[] prices = {300, 680, 1200, 2500, 3600, 5200};
        b.table("team_order").put(id, Data.obj("id", id, "order_sn", "P" + Rows.date(at, "yyyyMMdd") + id, "seller", seller,
                "title", PRODUCTS[r.nextInt(PRODUCTS.length)], "applicant_name", NAMES[r.nextInt(NAMES.length)].charAt(0) + "先生",
                "premium", prices[r.nextInt(prices.length)] + ".00", "create_at", at));
    }
}
