/*
 * Part of the replacement backend (see MainBackend): orders on market listings, payment, recharge
 * orders and car-insurance orders.
 * Table "order": {order_id, order_sn, order_type (1 on a sale listing, 2 on a buy request, 3 a
 * recharge), order_status (-1 cancelled, 1 to pay, 2 paid, 3 sent, 4 done), pay_status (0 unpaid,
 * 2 paid, 4 refund asked while paid, 3 refund asked while sent, 7 refunded), pay_type, market_id,
 * market (the listing when ordered), buyer_uid (who placed the order), seller_uid (the listing's
 * owner), goods_price, goods_num, total_amount, pay_amount, create_at, pay_at, send_at,
 * success_at, expiry_time, remark}.
 * Who pays: the buyer on a sale listing (type 1), the listing's owner on a buy request (type 2);
 * the other side sends. A balance payment takes the payer's balance, the money is held until the
 * payer confirms (or 7 days after sending), then goes to the other side; a refund gives it back.
 * WeChat/Alipay payments are never completed here: the order stays unpaid and querypay says so.
 * An unpaid order expires after 30 minutes (its stock comes back).
 * Table "car_order": car-insurance orders, quoted and issued on the insurer's web pages; addCarOrder
 * and setCarStatus stand in for those pages.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderRoutes {

    static final long PAY_TIME = 30 * 60, CONFIRM_TIME = 7 * 86400;

    public static void register(final MainBackend b) {
        b.route("v3/order/market-order", c -> {
            JSONObject u = c.user();
            JSONObject m = b.table("market").get(c.need("market_id", "标的不存在"));
            if (m == null || !MarketRoutes.listed(b, m, u)) throw new MainBackend.Fail(0, "标的不存在或已下架");
            if (m.optString("uid").equals(u.optString("mid"))) throw new MainBackend.Fail(0, "不能购买自己发布的标的");
            int num = c.num("num", 0);
            if (num <= 0) throw new MainBackend.Fail(0, "请选择数量");
            if (num > MarketRoutes.stock(m)) throw new MainBackend.Fail(0, "库存不足");
            m.put("sellnum", m.optInt("sellnum") + num);
            String id = String.valueOf(b.nextId());
            BigDecimal unit = MarketRoutes.dPrice(m), total = unit.multiply(new BigDecimal(num));
            long now = Data.now();
            JSONObject o = Data.obj("order_id", id, "order_sn", sn(id, now), "order_type", m.optInt("type"), "order_status", 1,
                    "pay_status", 0, "pay_type", 0, "market_id", m.optString("id"), "market", Data.copy(m),
                    "buyer_uid", u.optString("mid"), "seller_uid", m.optString("uid"), "goods_price", Data.fmt(unit), "goods_num", num,
                    "total_amount", Data.fmt(total), "pay_amount", Data.fmt(total), "create_at", now, "pay_at", 0, "send_at", 0,
                    "success_at", 0, "expiry_time", now + PAY_TIME, "remark", "");
            b.table("order").put(id, o);
            return view(b, o);
        });

        b.route("v3/order/info", c -> view(b, party(b, c, false)));

        b.route("v3/order/list", c -> {
            JSONObject u = c.user();
            String status = c.str("status");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : Data.newestFirst(b.table("order").values())) {
                refresh(b, o);
                if (o.optInt("order_type") == 3 || !isParty(o, u)) continue;
                if (status != null && !status.isEmpty() && !status.equals("0") && !status.equals(o.optString("order_status"))) continue;
                rows.add(view(b, o));
            }
            return Data.page(rows, c.num("page", 1), MarketRoutes.PAGE);
        });

        b.route("v3/order/stat", c -> {
            JSONObject u = c.user();
            int[] n = new int[6];
            for (JSONObject o : b.table("order").values()) {
                refresh(b, o);
                if (o.optInt("order_type") == 3 || !isParty(o, u)) continue;
                int s = o.optInt("order_status");
                if (o.optInt("pay_status") == 7) n[5]++;
                else if (s == -1) n[4]++;
                else if (s >= 1 && s <= 4) n[s - 1]++;
            }
            return Data.obj("waitpay", n[0], "waitsend", n[1], "waitconfirm", n[2], "success", n[3], "cancel", n[4], "failed", n[5]);
        });

        b.route("v3/order/balance-pay", c -> {
            JSONObject o = party(b, c, true);
            JSONObject payer = c.user();
            need(o, 1, -1, "订单不是待支付状态");
            if (o.optInt("order_type") == 3) throw new MainBackend.Fail(0, "充值订单不能用余额支付");
            // wrong trade password -1, the third wrong one -3 (locked for 10 minutes), as the wallet counts them
            WalletRoutes.checkPayPassword(payer, c.str("pay_pwd"));
            BigDecimal amount = Data.money(o.optString("pay_amount"));
            if (Data.balance(payer).compareTo(amount) < 0) throw new MainBackend.Fail(0, "余额不足");
            Data.addBalance(b, payer, amount.negate(), "标的付款", "pay", o.optString("order_sn"));
            o.put("order_status", 2).put("pay_status", 2).put("pay_type", 1).put("pay_at", Data.now());
            return null;
        });

        b.route("v3/order/pay", c -> {
            JSONObject o = party(b, c, true);
            need(o, 1, -1, "订单不是待支付状态");
            return thirdPay(b, o, c.num("paytype", 2));
        });

        b.route("v3/order/querypay", c -> view(b, party(b, c, false)));

        b.route("v3/order/charge", c -> {
            JSONObject u = c.user();
            BigDecimal money = Data.money(c.need("money", "请输入金额"));
            if (money == null || money.signum() <= 0) throw new MainBackend.Fail(0, "请输入金额");
            String id = String.valueOf(b.nextId());
            long now = Data.now();
            JSONObject o = Data.obj("order_id", id, "order_sn", sn(id, now), "order_type", 3, "order_status", 1, "pay_status", 0,
                    "pay_type", 0, "buyer_uid", u.optString("mid"), "seller_uid", "", "goods_price", Data.fmt(money), "goods_num", 1,
                    "total_amount", Data.fmt(money), "pay_amount", Data.fmt(money), "create_at", now, "pay_at", 0, "send_at", 0,
                    "success_at", 0, "expiry_time", now + PAY_TIME, "remark", "余额充值");
            b.table("order").put(id, o);
            return thirdPay(b, o, c.num("paytype", 2));
        });

        b.route("v3/order/cancel", c -> {
            JSONObject o = party(b, c, false);
            need(o, 1, -1, "订单不能取消");
            cancel(b, o);
            return null;
        });

        b.route("v3/order/change-price", c -> {
            JSONObject o = party(b, c, false);
            if (isPayer(o, c.user())) throw new MainBackend.Fail(0, "只有卖家可以改价");
            need(o, 1, -1, "订单不是待支付状态");
            BigDecimal price = Data.money(c.need("price", "请输入价格"));
            if (price == null || price.signum() <= 0) throw new MainBackend.Fail(0, "请输入价格");
            o.put("pay_amount", Data.fmt(price));
            return null;
        });

        b.route("v3/order/send", c -> {
            JSONObject o = party(b, c, false);
            if (isPayer(o, c.user())) throw new MainBackend.Fail(0, "只有卖家可以发货");
            need(o, 2, 2, "订单不是待发货状态");
            o.put("order_status", 3).put("send_at", Data.now()).put("expiry_time", Data.now() + CONFIRM_TIME);
            return null;
        });

        b.route("v3/order/confirm", c -> {
            JSONObject o = party(b, c, true);
            need(o, 3, 2, "订单不是待确认状态");
            complete(b, o);
            return null;
        });

        b.route("v3/order/refund-apply", c -> {
            JSONObject o = party(b, c, true);
            int s = o.optInt("order_status");
            if ((s != 2 && s != 3) || o.optInt("pay_status") != 2) throw new MainBackend.Fail(0, "订单不能申请退款");
            o.put("pay_status", s == 2 ? 4 : 3);
            return null;
        });

        b.route("v3/order/refund-cancel", c -> {
            JSONObject o = party(b, c, true);
            if (!refunding(o)) throw new MainBackend.Fail(0, "没有退款申请");
            o.put("pay_status", 2);
            return null;
        });

        b.route("v3/order/refund-audit", c -> {
            JSONObject o = party(b, c, false);
            if (isPayer(o, c.user())) throw new MainBackend.Fail(0, "只有卖家可以同意退款");
            if (!refunding(o)) throw new MainBackend.Fail(0, "没有退款申请");
            if (o.optInt("pay_type") == 1)
                Data.addBalance(b, payer(b, o), Data.money(o.optString("pay_amount")), "标的退款", "refund", o.optString("order_sn"));
            o.put("order_status", 2).put("pay_status", 7);
            return null;
        });

        // cash-back is a campaign no order of this backend takes part in (can_dc is 0)
        b.route("v3/order/dc", c -> {
            party(b, c, true);
            throw new MainBackend.Fail(0, "该订单不支持返现");
        });

        // car insurance: tab 0 all, 1 quoting (1-3), 4 paying (4-9), 10 issued
        b.route("v4/order/vehicle-list", c -> {
            JSONObject u = c.user();
            int tab = c.num("status", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : Data.newestFirst(b.table("car_order").values())) {
                int s = o.optInt("car_status");
                boolean in = tab == 0 || (tab == 1 && s <= 3) || (tab == 4 && s >= 4 && s <= 9) || (tab == 10 && s == 10);
                if (o.optString("uid").equals(u.optString("mid")) && in) rows.add(carView(b, o));
            }
            return Data.page(c, rows);
        });

        b.route("v4/order/upd-car-status", c -> {
            JSONObject u = c.user();
            JSONObject o = b.table("car_order").get(c.need("order_id", "订单不存在"));
            if (o == null || !o.optString("uid").equals(u.optString("mid"))) throw new MainBackend.Fail(0, "订单不存在");
            String action = c.need("action", "操作不存在");
            int s = o.optInt("car_status");
            if (action.equals("alert_request") && s == 2) setCarStatus(b, o.optString("order_id"), 4);
            else if (action.equals("alert_afresh") && (s == 3 || s == 5)) setCarStatus(b, o.optString("order_id"), 1);
            else if ((action.equals("alert_afreshPay") && s == 9) || (action.equals("alert_error_afresh") && s == 8))
                setCarStatus(b, o.optString("order_id"), 6);
            else if (action.equals("alert_ok") && (s == 3 || s == 5 || s == 9)) setCarStatus(b, o.optString("order_id"), 0);
            else throw new MainBackend.Fail(0, "订单状态已变化，请刷新");
            return null;
        });
    }

    /** A car-insurance order asked for on the insurer's pages (quoting: car_status 1). */
    public static JSONObject addCarOrder(MainBackend b, JSONObject acc, String plateNo, String applicant, String insured) throws Exception {
        String id = String.valueOf(b.nextId());
        JSONObject o = Data.obj("order_id", id, "uid", acc.optString("mid"), "plate_no", plateNo, "applicantName", applicant,
                "insureName", insured, "title", "机动车辆保险", "company_name", "众联财险", "create_at", Data.now(),
                "pay_amount", "0.00", "commission", "0.00", "tax", "0.00", "biz_date", "", "force_date", "", "car_status", 1);
        b.table("car_order").put(id, o);
        return o;
    }

    /**
     * Moves a car order to a status (what the insurer's side does: 2 quoted with a price, 3 quote
     * failed, 5 underwriting failed, 6 to pay, 7 paid being checked, 8 check failed, 9 payment
     * expired, 10 issued); 0 closes it (it leaves the lists).
     */
    public static void setCarStatus(MainBackend b, String orderId, int status) throws Exception {
        JSONObject o = b.table("car_order").get(orderId);
        if (status == 0) {
            b.table("car_order").remove(orderId);
            return;
        }
        o.put("car_status", status);
        if (status == 2 && Data.money(o.optString("pay_amount")).signum() == 0)
            o.put("pay_amount", "2850.00").put("commission", "285.00").put("biz_date", day(Data.now() + 86400)).put("force_date", day(Data.now() + 86400));
    }

    private static JSONObject carView(MainBackend b, JSONObject o) throws Exception {
        String id = o.optString("order_id");
        int s = o.optInt("car_status");
        JSONArray buttons = new JSONArray();
        if (s == 2) buttons.put(button(b, o, "申请付款", "alert_request", "确认按此报价申请付款？"));
        if (s == 3 || s == 5) buttons.put(button(b, o, "重新报价", "alert_afresh", "确认重新报价？"));
        if (s == 5) buttons.put(button(b, o, "修改信息", "alert_error_update", "核保未通过，请修改投保信息"));
        if (s == 6) buttons.put(button(b, o, "去支付", "url_pay", ""));
        if (s == 8) buttons.put(button(b, o, "重新支付", "alert_error_afresh", "付款核对失败，是否重新支付？"));
        if (s == 9) buttons.put(button(b, o, "重新支付", "alert_afreshPay", "付款已过期，是否重新支付？"));
        JSONObject v = Data.copy(o);
        v.put("order_status", s == 10 ? 2 : 1).put("pay_status", s == 10 || s == 7 ? 1 : 0).put("iself", 1)
                .put("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.optLong("create_at") * 1000)))
                .put("logo", Data.fileUrl(b, "seed/company-3.png")).put("avatar", "").put("reason", s == 3 || s == 5 || s == 8 ? "信息有误" : "")
                .put("url", b.baseUrl + "h5/car/" + id).put("detail_url", b.baseUrl + "h5/car/" + id)
                .put("pay_url", b.baseUrl + "h5/car/" + id + "?pay=1").put("update_url", b.baseUrl + "h5/car/" + id + "?edit=1")
                .put("act_url", "").put("button", buttons);
        v.remove("uid");
        return v;
    }

    private static JSONObject button(MainBackend b, JSONObject o, String text, String action, String alert) {
        String id = o.optString("order_id");
        return Data.obj("btn_text", text, "action", action, "order_id", id, "alert_text", alert,
                "pay_url", b.baseUrl + "h5/car/" + id + "?pay=1", "update_url", b.baseUrl + "h5/car/" + id + "?edit=1");
    }

    /** The order a call names, after its timers ran; the caller must be a party (the payer if payer). */
    private static JSONObject party(MainBackend b, MainBackend.Call c, boolean payer) {
        JSONObject u = c.user();
        JSONObject o = b.table("order").get(c.need("order_id", "订单不存在"));
        if (o == null || !isParty(o, u)) throw new MainBackend.Fail(0, "订单不存在");
        refresh(b, o);
        if (payer && !isPayer(o, u)) throw new MainBackend.Fail(0, "只有付款方可以操作");
        return o;
    }

    private static void need(JSONObject o, int status, int payStatus, String msg) {
        if (o.optInt("order_status") != status || (payStatus >= 0 && o.optInt("pay_status") != payStatus))
            throw new MainBackend.Fail(0, msg);
    }

    static boolean isParty(JSONObject o, JSONObject u) {
        String mid = u.optString("mid");
        return mid.equals(o.optString("buyer_uid")) || mid.equals(o.optString("seller_uid"));
    }

    static boolean isPayer(JSONObject o, JSONObject u) {
        return u.optString("mid").equals(o.optInt("order_type") == 2 ? o.optString("seller_uid") : o.optString("buyer_uid"));
    }

    private static JSONObject payer(MainBackend b, JSONObject o) {
        return Data.byMid(b, o.optInt("order_type") == 2 ? o.optString("seller_uid") : o.optString("buyer_uid"));
    }

    private static boolean refunding(JSONObject o) {
        int s = o.optInt("order_status"), p = o.optInt("pay_status");
        return (s == 2 && p == 4) || (s == 3 && p == 3);
    }

    /** Runs the order's timers: an unpaid order past its time is cancelled, a sent one is confirmed. */
    static void refresh(MainBackend b, JSONObject o) {
        if (o.optLong("expiry_time") > Data.now()) return;
        try {
            if (o.optInt("order_status") == 1) cancel(b, o);
            else if (o.optInt("order_status") == 3 && o.optInt("pay_status") == 2) complete(b, o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void cancel(MainBackend b, JSONObject o) throws Exception {
        o.put("order_status", -1);
        JSONObject m = b.table("market").get(o.optString("market_id"));
        if (m != null) m.put("sellnum", Math.max(0, m.optInt("sellnum") - o.optInt("goods_num")));
    }

    /** Done: the held money goes to the side that sent. */
    private static void complete(MainBackend b, JSONObject o) throws Exception {
        o.put("order_status", 4).put("success_at", Data.now());
        JSONObject payee = Data.byMid(b, o.optInt("order_type") == 2 ? o.optString("buyer_uid") : o.optString("seller_uid"));
        if (o.optInt("pay_type") == 1 && payee != null)
            Data.addBalance(b, payee, Data.money(o.optString("pay_amount")), "标的收入", "income", o.optString("order_sn"));
    }

    /** The answer of a WeChat (2) or Alipay (3) payment request: the arguments for the payment app. */
    private static JSONObject thirdPay(MainBackend b, JSONObject o, int payType) throws Exception {
        if (payType != 2 && payType != 3) throw new MainBackend.Fail(0, "不支持的支付方式");
        JSONObject v = view(b, o);
        if (payType == 2)
            v.put("wxpayarg", Data.obj("appid", "wx0000000000000000", "partnerid", "1000000000", "prepayid", "wx" + o.optString("order_sn"),
                    "noncestr", Long.toHexString(b.random.nextLong()), "timestamp", String.valueOf(Data.now()),
                    "sign", Long.toHexString(b.random.nextLong()).toUpperCase(), "signType", "MD5"));
        return v;
    }

    /** An order as the app's Order. */
    static JSONObject view(MainBackend b, JSONObject o) throws Exception {
        JSONObject v = Data.copy(o);
        v.put("buyer", Data.brief(Data.byMid(b, o.optString("buyer_uid"))))
                .put("seller", Data.brief(o.optString("seller_uid").isEmpty() ? null : Data.byMid(b, o.optString("seller_uid"))))
                .put("can_dc", 0).put("allow_pay_type", new JSONArray().put(1).put(2).put(3));
        if (o.has("market")) v.put("market", MarketRoutes.view(b, o.getJSONObject("market"), null));
        return v;
    }

    private static String sn(String id, long now) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now * 1000)) + id;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }
}
