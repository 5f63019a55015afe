/*
 * Part of the replacement backend (see MainBackend): the older friend-team screens' endpoints, over the
 * same team, policies and rates as TeamRoutes.
 *   v5/team/mem-sumary, v4/team/members | team-order-list | team-order-info | gain-detail | income-detail |
 *   manage-allowance, v3/team/gain-item, v3/sns/team (the team as a friends' group)
 * now_time is a month: epoch seconds or milliseconds inside it, or "yyyy-M"; empty means this month. Times go out as
 * epoch seconds (now_time: the month's first day, create_time, datetime). The month rows of the profit lists carry
 * their children: "value" (the month's entry, for the income and allowance lists) and "list" (members who sold).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendTeamRoutes {

    public static void register(final MainBackend b) {
        b.route("v5/team/mem-sumary", c -> {
            JSONObject u = c.user();
            int[] ym = TeamRoutes.thisMonth();
            List<JSONObject> all = TeamRoutes.members(b, u), act = TeamRoutes.active(b, all, ym);
            List<JSONObject> month = TeamRoutes.orders(b, TeamRoutes.scope(u, all), ym, null);
            JSONArray a = new JSONArray();
            for (JSONObject m : act) a.put(user(b, m, ym));
            return Data.obj("total_amount", Data.fmt(TeamRoutes.premium(TeamRoutes.orders(b, TeamRoutes.scope(u, all), null, null))),
                    "total_manage_amount", Data.fmt(TeamRoutes.manage(b, u, null)), "month_order_num", String.valueOf(month.size()),
                    "month_num", String.valueOf(month.size()), "month_premium", Data.fmt(TeamRoutes.premium(month)),
                    "month_total_amount", Data.fmt(TeamRoutes.premium(month)), "new_teamers_count", String.valueOf(TeamRoutes.joined(all, ym).size()),
                    "total_number", String.valueOf(all.size() + 1), "activeCount", act.size(), "activeList", a,
                    "leader", Data.obj("mid", u.optString("mid"), "name", SocialRoutes.name(u), "img", u.optString("avatar"), "avatar", u.optString("avatar")));
        });
        b.route("v4/team/members", c -> {
            JSONObject u = c.user();
            int[] ym = TeamRoutes.thisMonth();
            List<JSONObject> l = TeamRoutes.members(b, u);
            if ("true".equals(c.str("isNew"))) l = TeamRoutes.joined(l, ym);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : TeamRoutes.search(l, c.str("keyWords"))) out.add(user(b, m, ym));
            return Data.page(c, out);
        });
        b.route("v4/team/team-order-list", c -> {
            JSONObject u = c.user();
            int[] ym = month(c.str("now_time"));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : TeamRoutes.members(b, u)) {
                BigDecimal p = TeamRoutes.premium(TeamRoutes.orders(b, TeamRoutes.scope(null, Collections.singletonList(m)), ym, null));
                if (p.signum() > 0) l.add(Data.obj("mid", m.optString("mid"), "name", m.optString("name"), "img", Data.fileUrl(b, m.optString("img")), "money", Data.fmt(p)));
            }
            l.sort((x, y) -> Data.money(y.optString("money")).compareTo(Data.money(x.optString("money"))));
            return Data.obj("now_time", String.valueOf(monthStart(ym)), "total_money", Data.fmt(TeamRoutes.premium(TeamRoutes.orders(b,
                    TeamRoutes.scope(null, TeamRoutes.members(b, u)), ym, null))), "list", Data.page(c, l));
        });
        b.route("v4/team/team-order-info", c -> {
            JSONObject u = c.user();
            String mid = c.need("mid", "成员不存在");
            JSONObject who = mid.equals(u.optString("mid")) ? u : Data.byMid(b, TeamRoutes.member(b, u, mid).optString("mid"));
            List<JSONObject> orders = TeamRoutes.orders(b, TeamRoutes.self(who), month(c.str("now_time")), null);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : orders)
                l.add(Data.obj("order_id", o.optString("id"), "title", o.optString("title"), "money", Data.fmt(TeamRoutes.premium(o)),
                        "total_money", Data.fmt(TeamRoutes.premium(o)), "spread_money", Data.fmt(TeamRoutes.spread(o)), "mid", who.optString("mid"),
                        "name", SocialRoutes.name(who), "create_time", String.valueOf(o.optLong("create_at")),
                        "success_at", Rows.date(o.optLong("create_at"), "yyyy-MM-dd")));
            return Data.obj("total_money", Data.fmt(TeamRoutes.premium(orders)), "money", Data.fmt(TeamRoutes.spread(orders)), "list", Data.page(c, l));
        });
        b.route("v4/team/gain-detail", c -> {
            JSONObject d = TeamRoutes.detail(b, c.user(), c.need("order_id", "订单不存在")), sd = d.getJSONObject("spread_detail");
            return Data.obj("list", new JSONArray().put(info("保单号", d.optString("order_sn"))).put(info("产品", d.optString("title")))
                            .put(info("投保人", d.optString("applicant_name"))).put(info("出单人", d.optString("sale_name")))
                            .put(info("保费", d.optString("total_amount") + "元")).put(info("保障期限", d.optString("guarantee_date"))),
                    "detail_list", new JSONArray().put(info("推广费", sd.optString("personal_spread") + "元"))
                            .put(info("平台补贴", sd.optString("platform_allowance") + "元")).put(info("活动奖励", sd.optString("plan_reward") + "元")),
                    "earn", new JSONArray().put(info("我的收益", d.optString("profit_spread") + "元")));
        });
        b.route("v3/sns/team", c -> {
            JSONObject u = c.user();
            List<JSONObject> all = TeamRoutes.members(b, u);
            return Data.obj("total_number", String.valueOf(all.size() + 1), "member_num", String.valueOf(all.size()),
                    "team_leader", TeamRoutes.state(b, u).optInt("leader"), "list", TeamRoutes.rows(b, all, TeamRoutes.thisMonth()));
        });
        b.route("v3/team/gain-item", c -> profit(b, c.user(), "gain"));
        b.route("v4/team/income-detail", c -> profit(b, c.user(), "income"));
        b.route("v4/team/manage-allowance", c -> profit(b, c.user(), "manage"));
    }

    /** Month by month (this year): own spread ("income"), management allowance ("manage") or both ("gain"). */
    static JSONObject profit(MainBackend b, JSONObject u, String kind) throws Exception {
        int year = TeamRoutes.thisMonth()[0];
        JSONArray a = new JSONArray();
        BigDecimal total = BigDecimal.ZERO, allowance = BigDecimal.ZERO, commission = BigDecimal.ZERO;
        for (int m = TeamRoutes.thisMonth()[1]; m >= 1; m--) {
            int[] ym = {year, m};
            BigDecimal own = TeamRoutes.spread(TeamRoutes.orders(b, TeamRoutes.self(u), ym, null)), man = TeamRoutes.manage(b, u, ym);
            BigDecimal shown = kind.equals("income") ? own : kind.equals("manage") ? man : own.add(man);
            total = total.add(shown);
            allowance = allowance.add(man);
            commission = commission.add(own);
            JSONArray members = new JSONArray();
            for (JSONObject mb : TeamRoutes.members(b, u)) {
                JSONObject r = user(b, mb, ym);
                if (Data.money(r.optString("money")).signum() > 0) members.put(r.put("time", year + "-" + m));
            }
            String title = year + "年" + m + "月";
            a.put(Data.obj("month", String.valueOf(m), "date", year + "-" + (m < 10 ? "0" : "") + m, "title", title,
                    "commission", Data.fmt(shown), "total_money", Data.fmt(shown), "allowance", man.longValue(), "reward", own.longValue(),
                    "count", String.valueOf(members.length()), "datetime", monthStart(ym), "list", members,
                    "value", new JSONArray().put(Data.obj("date", title, "commission", Data.fmt(shown), "datetime", monthStart(ym)))));
        }
        return Data.obj("money", Data.fmt(total), "allowance", Data.fmt(allowance), "commission", Data.fmt(commission), "list", a);
    }

    static JSONObject user(MainBackend b, JSONObject m, int[] ym) {
        List<JSONObject> orders = TeamRoutes.orders(b, TeamRoutes.scope(null, Collections.singletonList(m)), ym, null);
        int childs = TeamRoutes.subTeam(b, m).size() - 1;
        return Data.obj("mid", m.optString("mid"), "mobile", m.optString("mobile"), "name", m.optString("name"),
                "img", Data.fileUrl(b, m.optString("img")), "avatar", Data.fileUrl(b, m.optString("img")),
                "money", Data.fmt(TeamRoutes.premium(orders)), "amount", Data.fmt(TeamRoutes.premium(orders)),
                "commission", Data.fmt(TeamRoutes.spread(orders)), "cnt", orders.size(), "childs", childs, "child_count", childs,
                "time", Rows.date(m.optLong("join_at"), "yyyy-MM-dd"), "date", Rows.date(m.optLong("join_at"), "yyyy-MM-dd"),
                "datetime", m.optLong("join_at"));
    }

    static int[] month(String nowTime) {
        if (nowTime != null && nowTime.matches("\\d{9,}")) {
            long t = Long.parseLong(nowTime);
            long sec = t > 100000000000L ? t / 1000 : t;
            return Rows.ym(Rows.date(sec, "yyyy-M"));
        }
        return Rows.ym(nowTime == null ? "" : nowTime);
    }

    /** Epoch seconds of a month's first day. */
    static long monthStart(int[] ym) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(ym[0], ym[1] - 1, 1);
        return c.getTimeInMillis() / 1000;
    }

    static JSONObject info(String title, String content) {
        return Data.obj("title", title, "content", content);
    }
}
