/*
 * Part of the replacement backend (see MainBackend): the wallet — balance figures, bank cards, withdrawals,
 * the exchange into U-money, the trade password and the income and balance logs.
 *   v6/account/account-info | service-charge | cash | log, v4/account/income-detail | income-list |
 *   income-classify, v3/account/log | settlement-list | cash, v3/user/card-list, v4/user/bank-list | bind-card |
 *   un-bind-card | verify-code | verify-card | reset-pay-pwd, v3/user/set-pay-pwd, v6/integral/user-money |
 *   user-exchange
 * The balance is the account's "balance"; every move is a row of table "account_log" (Data.addBalance), which
 * this area decorates for withdrawals (status 1 processing, tax, service_charge, reality_money,
 * arrival_account). The trade password is the account's "pay_pwd"; checkPayPassword counts wrong tries
 * ("_pay_fails"; the third locks it for 10 minutes: "_pay_lock"). SMS checks are remembered as
 * "_verified_<type>" (10 minutes). Table "bank_card": id -> {id, uid, bankId, card_no, phone, user_name,
 * create_at}. Table "bank": the banks a card can be of (seed). Money being settled ("settlement") is what
 * market orders paid from a balance hold for the user until they are done (OrderRoutes).
 * Withdrawing: three bank-card withdrawals a month are free, then 2.00 each; income tax is 20% of what a
 * month's withdrawals exceed 800.00 by. Recharges (v3/order/charge) never pay, so the recharged part of the
 * balance (virtual_money) stays 0.00.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WalletRoutes {
    static final BigDecimal FEE = new BigDecimal("2.00"), TAX_FREE = new BigDecimal("800.00"), TAX_RATE = new BigDecimal("0.20");
    static final int FREE_CASHES = 3;
    static final String[] CATEGORIES = {"全部", "收入", "提现", "兑换", "消费", "退款"};

    public static void register(final MainBackend b) {
        String[][] banks = {{"1", "中国工商银行", "0xC7000B"}, {"2", "中国建设银行", "0x0066B3"}, {"3", "招商银行", "0xD7000F"},
                {"4", "中国农业银行", "0x008C5E"}, {"5", "中国银行", "0xB81C22"}};
        try {
            for (String[] k : banks) {
                int rgb = Integer.decode(k[2]);
                UploadRoutes.solidImage(b, "bank/logo-" + k[0] + ".png", rgb);
                UploadRoutes.solidImage(b, "bank/back-" + k[0] + ".png", rgb | 0x303030);
                b.table("bank").put(k[0], Data.obj("id", k[0], "name", k[1]));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        b.route("v6/account/account-info", c -> {
            JSONObject u = c.user();
            Calendar now = Calendar.getInstance();
            BigDecimal month = BigDecimal.ZERO, total = BigDecimal.ZERO, freeze = BigDecimal.ZERO, tax = BigDecimal.ZERO, settle = BigDecimal.ZERO;
            for (JSONObject r : log(b, u, 0)) {
                BigDecimal m = Data.money(r.optString("money"));
                if (category(r) == 1) {
                    total = total.add(m);
                    if (Rows.in(r.optLong("create_at"), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)) month = month.add(m);
                }
                if (category(r) == 2 && r.optInt("status") == 1) freeze = freeze.subtract(m);
                if (category(r) == 2) tax = tax.add(Data.money(r.optString("tax", "0")));
            }
            for (JSONObject s : settlements(b, u)) settle = settle.add(Data.money(s.optString("money")));
            return Data.obj("uid", u.optString("mid"), "balance", Data.fmt(Data.balance(u)), "monthIncome", Data.fmt(month),
                    "income", Data.fmt(total), "totalIncome", Data.fmt(total), "total_money", Data.fmt(total), "freeze", Data.fmt(freeze),
                    "settlement", Data.fmt(settle), "tax", Data.fmt(tax), "idcard_auth", u.optInt("auth_status"));
        });
        b.route("v6/integral/user-money", c -> {
            JSONObject u = c.user();
            return Data.obj("virtual_money", "0.00", "point_money", Data.fmt(Data.balance(u)), "free_money", "0.00",
                    "ratio", "1", "scale", 0, "umoney", Data.fmt(umoney(u)));
        });
        b.route("v6/integral/user-exchange", c -> {
            JSONObject u = c.user();
            BigDecimal money = amount(c.str("money"));
            if (money.compareTo(Data.balance(u)) > 0) throw new MainBackend.Fail(0, "超出最大兑换金额");
            BigDecimal integral = money.setScale(2, RoundingMode.FLOOR); // ratio 1, scale 0
            BigDecimal asked = Data.money(c.str("integral"));
            if (asked != null && asked.compareTo(integral) != 0) throw new MainBackend.Fail(0, "兑换金额有误，请刷新后重试");
            Data.addBalance(b, u, money.negate(), "兑换优币", "exchange", "");
            u.put("_umoney", Data.fmt(umoney(u).add(integral)));
            MessageRoutes.post(b, u.optString("mid"), "deal", "兑换成功", "您已将" + Data.fmt(money) + "元余额兑换为" + Data.fmt(integral) + "优币。", null, 1, "");
            return null;
        });

        b.route("v3/user/card-list", c -> {
            JSONObject u = c.user();
            JSONArray a = new JSONArray();
            for (JSONObject k : cards(b, u)) a.put(card(b, k));
            return a;
        });
        b.route("v4/user/bank-list", c -> {
            JSONArray a = new JSONArray();
            for (JSONObject k : b.table("bank").values())
                a.put(Data.obj("id", k.optString("id"), "bankId", k.optString("id"), "bank_name", k.optString("name"),
                        "logo", Data.fileUrl(b, "bank/logo-" + k.optString("id") + ".png"), "bank_logo", Data.fileUrl(b, "bank/logo-" + k.optString("id") + ".png")));
            return a;
        });
        b.route("v4/user/bind-card", c -> {
            JSONObject u = c.user();
            if (u.optInt("auth_status") != 1) throw new MainBackend.Fail(0, "请先实名认证");
            String name = c.need("userName", "请输入持卡人姓名").trim();
            if (!name.equals(u.optString("member_name"))) throw new MainBackend.Fail(0, "只能绑定认证用户本人的银行卡");
            String no = c.need("cardNo", "请输入银行卡号").replace(" ", "");
            if (!no.matches("\\d{12,19}")) throw new MainBackend.Fail(0, "请输入正确的银行卡号");
            if (b.table("bank").get(c.need("bankId", "请选择开户银行")) == null) throw new MainBackend.Fail(0, "请选择开户银行");
            String phone = c.need("phone", "请输入手机号");
            if (!b.checkCode(phone, c.need("code", "请输入验证码"), true)) throw new MainBackend.Fail(0, "验证码错误");
            for (JSONObject k : cards(b, u)) if (no.equals(k.optString("card_no"))) throw new MainBackend.Fail(0, "该银行卡已绑定");
            String id = String.valueOf(b.nextId());
            b.table("bank_card").put(id, Data.obj("id", id, "uid", u.optString("mid"), "bankId", c.str("bankId"), "card_no", no,
                    "phone", phone, "user_name", name, "create_at", Data.now()));
            c.say("绑定成功");
            return null;
        });
        b.route("v4/user/un-bind-card", c -> {
            JSONObject u = c.user();
            JSONObject k = myCard(b, u, c.need("card_id", "银行卡不存在"));
            checkPayPassword(u, c.need("trans_password", "请输入交易密码"));
            b.table("bank_card").remove(k.optString("id"));
            c.say("解绑成功");
            return null;
        });

        b.route("v4/user/verify-code", c -> {
            JSONObject u = c.user();
            String type = c.need("type", "缺少类型"), mobile = c.need("mobile", "请填写手机号");
            if (!type.equals("bindcard") && !mobile.equals(u.optString("mobile"))) throw new MainBackend.Fail(0, "请使用账号绑定的手机号");
            if (!b.checkCode(mobile, c.need("code", "请输入验证码"), !type.equals("bindcard"))) throw new MainBackend.Fail(0, "验证码错误");
            u.put("_verified_" + type, Data.now());
            return null;
        });
        b.route("v4/user/verify-card", c -> {
            JSONObject u = c.user();
            if (!verified(u, "resetpaypwd")) throw new MainBackend.Fail(0, "请先完成短信验证");
            String id = c.need("id_card", "请输入身份证号码").replace(" ", "");
            if (u.optString("id_card").isEmpty() || !id.equalsIgnoreCase(u.optString("id_card"))) throw new MainBackend.Fail(0, "输入的身份证号码与实名信息不符");
            u.put("_verified_idcard", Data.now());
            return null;
        });
        b.route("v3/user/set-pay-pwd", c -> {
            JSONObject u = c.user();
            if (u.optInt("has_pay_password") == 1) throw new MainBackend.Fail(0, "已设置交易密码");
            u.put("pay_pwd", payPassword(c.str("pay_pwd"))).put("has_pay_password", 1);
            return null;
        });
        b.route("v4/user/reset-pay-pwd", c -> {
            JSONObject u = c.user();
            if (u.optInt("has_pay_password") != 1) throw new MainBackend.Fail(0, "请先设置交易密码");
            String pwd = payPassword(c.str("new_pay_pwd")), old = c.str("old_pay_pwd");
            if (old != null && !old.isEmpty()) checkPayPassword(u, old);
            else if (!verified(u, "resetpaypwd") || !verified(u, "idcard")) throw new MainBackend.Fail(0, "请先完成身份验证");
            u.put("pay_pwd", pwd).remove("_verified_resetpaypwd");
            u.remove("_verified_idcard");
            return null;
        });

        b.route("v6/account/service-charge", c -> {
            JSONObject u = c.user();
            BigDecimal money = Data.money(c.str("money"));
            if (money == null || money.signum() <= 0) return new JSONArray();
            int free = FREE_CASHES - cardCashes(b, u);
            return Data.obj("tax", Data.fmt(tax(b, u, money)),
                    "service_money", free > 0 ? "当前还有" + free + "次免费提现机会" : Data.fmt(FEE));
        });
        b.route("v6/account/cash", c -> {
            JSONObject u = c.user();
            BigDecimal money = amount(c.str("money"));
            if (money.compareTo(Data.balance(u)) > 0) throw new MainBackend.Fail(0, "可提现余额不足");
            int type = c.num("type", 0);
            String account;
            BigDecimal fee = BigDecimal.ZERO.setScale(2);
            if (type == 1) {
                c.need("open_id", "请先授权微信");
                if (!verified(u, "cash")) throw new MainBackend.Fail(0, "请先完成短信验证");
                account = "微信";
            } else if (type == 2) {
                JSONObject k = myCard(b, u, c.need("card_id", "请选择银行卡"));
                if (cardCashes(b, u) >= FREE_CASHES) fee = FEE;
                String no = k.optString("card_no");
                account = bankName(b, k) + "(" + no.substring(no.length() - 4) + ")";
            } else {
                throw new MainBackend.Fail(0, "请选择提现方式");
            }
            checkPayPassword(u, c.need("withdraw_password", "请输入交易密码"));
            BigDecimal tax = tax(b, u, money), real = money.subtract(tax).subtract(fee);
            if (real.signum() <= 0) throw new MainBackend.Fail(0, "提现金额不足以支付手续费");
            String sn = "W" + Data.now() + b.nextId();
            Data.addBalance(b, u, money.negate(), "提现到" + account, "cash", sn);
            JSONObject row = log(b, u, 0).get(0);
            row.put("status", 1).put("tax", Data.fmt(tax)).put("service_charge", Data.fmt(fee)).put("reality_money", Data.fmt(real))
                    .put("arrival_account", account).put("cash_type", type);
            u.remove("_verified_cash");
            MessageRoutes.post(b, u.optString("mid"), "deal", "提现申请已提交",
                    "您申请提现" + Data.fmt(money) + "元到" + account + "，实际到账" + Data.fmt(real) + "元，正在处理中。", null, 1, sn);
            return null;
        });
        b.route("v3/account/cash", c -> {
            throw new MainBackend.Fail(0, "请升级到最新版本后提现");
        });

        b.route("v4/account/income-classify", c -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < CATEGORIES.length; i++) a.put(Data.obj("id", i, "value", CATEGORIES[i]));
            return a;
        });
        b.route("v6/account/log", c -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject r : log(b, c.user(), c.num("type", 0))) l.add(detail(r));
            return Data.page(c, l);
        });
        b.route("v3/account/log", c -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject r : log(b, c.user(), 0))
                l.add(Data.obj("id", r.optString("id"), "remark", r.optString("title"), "title", r.optString("title"), "money", signed(r),
                        "create_at", r.optLong("create_at"), "last_money", r.optString("last_money"), "order_sn", r.optString("order_sn"),
                        "type", CATEGORIES[category(r)], "pay_type", "余额"));
            return Data.page(c, l);
        });
        b.route("v4/account/income-detail", c -> {
            JSONObject u = c.user();
            Calendar now = Calendar.getInstance();
            int year = c.num("year", now.get(Calendar.YEAR)), month = c.num("month", now.get(Calendar.MONTH) + 1);
            BigDecimal all = BigDecimal.ZERO, inMonth = BigDecimal.ZERO;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : log(b, u, 1)) {
                all = all.add(Data.money(r.optString("money")));
                if (!Rows.in(r.optLong("create_at"), year, month)) continue;
                inMonth = inMonth.add(Data.money(r.optString("money")));
                rows.add(Data.obj("id", r.optInt("id"), "money", signed(r), "title", r.optString("title"),
                        "create_at", Rows.date(r.optLong("create_at"), "MM-dd HH:mm")));
            }
            return Data.obj("time", year + "年" + month + "月", "total_money", Data.fmt(all), "total_month_money", Data.fmt(inMonth),
                    "total_list", Data.page(c, rows));
        });
        b.route("v4/account/income-list", c -> {
            int year = c.num("year", Calendar.getInstance().get(Calendar.YEAR));
            BigDecimal[] months = new BigDecimal[13];
            BigDecimal all = BigDecimal.ZERO;
            for (JSONObject r : log(b, c.user(), 1))
                for (int m = 1; m <= 12; m++)
                    if (Rows.in(r.optLong("create_at"), year, m)) {
                        BigDecimal x = Data.money(r.optString("money"));
                        months[m] = months[m] == null ? x : months[m].add(x);
                        all = all.add(x);
                    }
            List<JSONObject> rows = new ArrayList<>();
            for (int m = 12; m >= 1; m--)
                if (months[m] != null) rows.add(Data.obj("year", String.valueOf(year), "month", String.valueOf(m), "money", Data.fmt(months[m])));
            return Data.obj("total_money", Data.fmt(all), "total_list", Data.page(c, rows));
        });
        b.route("v3/account/settlement-list", c -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : settlements(b, c.user()))
                l.add(Data.obj("title", s.optString("title"), "pre_money", s.optString("money"), "money", s.optString("money"),
                        "tax", s.optString("tax"), "day", Rows.date(s.optLong("create_at"), "yyyy-MM-dd"), "create_at", s.optLong("create_at")));
            return Data.page(c, l);
        });
    }

    /**
     * Checks a trade password: code 0 when none is set, -1 when wrong (with the tries left), -3 on the third
     * wrong one in a row and for the next 10 minutes. Balance payments should check with this too.
     */
    public static void checkPayPassword(JSONObject u, String pwd) throws Exception {
        if (u.optInt("has_pay_password") != 1 || !u.has("pay_pwd")) throw new MainBackend.Fail(0, "请先设置交易密码");
        if (u.optLong("_pay_lock") > Data.now()) throw new MainBackend.Fail(-3, "您已连续3次输入错误，请10分钟后再试");
        if (!u.optString("pay_pwd").equals(pwd)) {
            int fails = u.optInt("_pay_fails") + 1;
            if (fails >= 3) {
                u.put("_pay_fails", 0).put("_pay_lock", Data.now() + 600);
                throw new MainBackend.Fail(-3, "您已连续3次输入错误，请10分钟后再试");
            }
            u.put("_pay_fails", fails);
            throw new MainBackend.Fail(-1, "交易密码错误，还可以输入" + (3 - fails) + "次");
        }
        u.put("_pay_fails", 0);
    }

    /** The user's balance log, newest first, of one category (0: all). */
    static List<JSONObject> log(MainBackend b, JSONObject u, int category) {
        String mid = u.optString("mid");
        return Data.newestFirst(Rows.where(b.table("account_log").values(),
                r -> mid.equals(r.optString("uid")) && (category == 0 || category(r) == category)));
    }

    /** 1 income, 2 withdrawal, 3 exchange, 4 spending, 5 refund (CATEGORIES). */
    static int category(JSONObject r) {
        switch (r.optString("type")) {
            case "cash": return 2;
            case "exchange": return 3;
            case "refund": return 5;
            case "charge": return 1;
            default: return r.optString("money").startsWith("-") ? 4 : 1;
        }
    }

    static String signed(JSONObject r) {
        String m = r.optString("money");
        return m.startsWith("-") ? m : "+" + m;
    }

    /** A log row as IncomeDetail. */
    static JSONObject detail(JSONObject r) {
        int cat = category(r);
        return Data.obj("id", r.optInt("id"), "status", r.optInt("status", 2), "title", r.optString("title"), "remark", r.optString("title"),
                "type", CATEGORIES[cat], "flag", CATEGORIES[cat], "create_at", r.optLong("create_at"), "money", signed(r),
                "tax", cat == 2 ? r.optString("service_charge") : "", "taxation", cat == 2 ? r.optString("tax") : "",
                "service_charge", r.optString("service_charge"), "reality_money", r.optString("reality_money"),
                "arrival_account", cat == 2 ? r.optString("arrival_account") : "余额", "last_money", r.optString("last_money"),
                "order_sn", r.optString("order_sn"), "pay_type", "余额", "content", r.optString("title"));
    }

    static BigDecimal amount(String s) {
        BigDecimal m = Data.money(s);
        if (m == null || m.signum() <= 0) throw new MainBackend.Fail(0, "请输入正确的金额");
        return m;
    }

    static BigDecimal umoney(JSONObject u) {
        BigDecimal m = Data.money(u.optString("_umoney", "0"));
        return m == null ? BigDecimal.ZERO : m;
    }

    static String payPassword(String p) {
        if (p == null || !p.matches("\\d{6}")) throw new MainBackend.Fail(0, "请设置6位数字交易密码");
        return p;
    }

    static boolean verified(JSONObject u, String type) {
        return u.optLong("_verified_" + type) > Data.now() - 600;
    }

    static List<JSONObject> cards(MainBackend b, JSONObject u) {
        return Rows.where(b.table("bank_card").values(), k -> u.optString("mid").equals(k.optString("uid")));
    }

    static JSONObject myCard(MainBackend b, JSONObject u, String id) {
        JSONObject k = b.table("bank_card").get(id);
        if (k == null || !u.optString("mid").equals(k.optString("uid"))) throw new MainBackend.Fail(0, "银行卡不存在");
        return k;
    }

    static String bankName(MainBackend b, JSONObject k) {
        JSONObject bank = b.table("bank").get(k.optString("bankId"));
        return bank == null ? "银行卡" : bank.optString("name");
    }

    static JSONObject card(MainBackend b, JSONObject k) {
        String no = k.optString("card_no"), bank = k.optString("bankId");
        return Data.obj("id", k.optString("id"), "bankId", bank, "bank_name", bankName(b, k), "card_type", "储蓄卡",
                "card_num", "**** **** **** " + no.substring(no.length() - 4), "bank_logo", Data.fileUrl(b, "bank/logo-" + bank + ".png"),
                "logo", Data.fileUrl(b, "bank/logo-" + bank + ".png"), "back_image", Data.fileUrl(b, "bank/back-" + bank + ".png"),
                "card_quota", "单笔限额5万元，单日限额20万元", "phone", k.optString("phone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }

    /** Bank-card withdrawals this month. */
    static int cardCashes(MainBackend b, JSONObject u) {
        Calendar now = Calendar.getInstance();
        int n = 0;
        for (JSONObject r : log(b, u, 2))
            if (r.optInt("cash_type") == 2 && Rows.in(r.optLong("create_at"), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)) n++;
        return n;
    }

    /** The income tax on withdrawing money now: 20% of what this month's withdrawals go over 800.00. */
    static BigDecimal tax(MainBackend b, JSONObject u, BigDecimal money) {
        Calendar now = Calendar.getInstance();
        BigDecimal before = BigDecimal.ZERO;
        for (JSONObject r : log(b, u, 2))
            if (Rows.in(r.optLong("create_at"), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1))
                before = before.subtract(Data.money(r.optString("money")));
        BigDecimal over = before.add(money).subtract(TAX_FREE).max(BigDecimal.ZERO).subtract(before.subtract(TAX_FREE).max(BigDecimal.ZERO));
        return over.multiply(TAX_RATE).setScale(2, RoundingMode.HALF_UP);
    }

    /** The user's money being settled: balance-paid orders, not yet done, whose money goes to the user. */
    static List<JSONObject> settlements(MainBackend b, JSONObject u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : Data.newestFirst(b.table("order").values())) {
            OrderRoutes.refresh(b, o);
            String payee = o.optInt("order_type") == 2 ? o.optString("buyer_uid") : o.optString("seller_uid");
            int s = o.optInt("order_status");
            if (!u.optString("mid").equals(payee) || o.optInt("pay_type") != 1 || o.optInt("pay_status") != 2 || (s != 2 && s != 3)) continue;
            JSONObject m = o.optJSONObject("market");
            l.add(Data.obj("title", m != null ? m.optString("title") : "订单" + o.optString("order_sn"), "money", o.optString("pay_amount"),
                    "tax", "0.00", "create_at", o.optLong("pay_at")));
        }
        return l;
    }
}
