/*
 * Replacement backend of the older version's server, part two (see OldBackend): goods (sell offers,
 * goods_type 1, and buy requests, goods_type 2) with photos, validity and shelf state; orders and their
 * states (1 placed, 2 cancelled, 3 paid, 4 sent, 5 done; delay_status -1 none, 0 asked, 1 agreed,
 * 2 refused); the wallet (balance moved by orders and withdrawals, funds log, bank card, pay list,
 * recharge orders that stay unpaid).
 */
package oldbackend;

import oldbackend.OldBackend.Call;
import oldbackend.OldBackend.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OldTrade {
    private final OldBackend b;
    /** goods_id -> goods; orders: ordersn -> order. Keys starting with "_" are kept from the answers. */
    public final Map<String, JSONObject> goods = new LinkedHashMap<>();
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** funds log, newest first, each with its member in "_uid" */
    final List<JSONObject> funds = new ArrayList<>();
    final Map<String, JSONObject> cards = new HashMap<>();
    private final Map<String, JSONObject> pendingCards = new HashMap<>();
    private final Map<String, Integer> searches = new HashMap<>();
    public final List<JSONObject> appeals = new ArrayList<>();
    /** recharge orders handed to the payment SDKs; nothing here ever marks them paid */
    public final List<JSONObject> recharges = new ArrayList<>();

    OldTrade(OldBackend backend) {
        b = backend;
        b.route("goods/prodIssue", this::issue);
        b.route("goods/reProdIssue", this::issue);
        b.route("goods/show", this::show);
        b.route("goods/goodsBuy", this::buy);
        b.route("goods/getMyGoods", c -> {
            String id = c.me().getString("member_id");
            if (c.str("action").equals("del")) {
                mine(c, id).put("goods_status", "1");
                c.say("下架成功");
                return null;
            }
            refresh();
            JSONArray a = new JSONArray();
            for (JSONObject g : sorted(id, null, 0, "")) a.put(row(g));
            return a;
        });
        OldBackend.Handler del = c -> {
            mine(c, c.me().getString("member_id")).put("_deleted", true);
            c.say("删除成功");
            return null;
        };
        b.route("goods/del", del);
        b.route("goods/delMyGoods", del);
        b.route("goods/prodFlush", c -> {
            refresh();
            JSONObject g = mine(c, c.me().getString("member_id"));
            if (!g.getString("goods_status").equals("0")) throw new Fail("-1", "商品已下架");
            g.put("_flush", b.now()).put("register_date", String.valueOf(b.now() / 1000));
            c.say("刷新成功");
            return null;
        });
        b.route("user/memberDetail", c -> memberDetail(b.member(c.str("member_id"))));
        b.page("mobile/goodsDetail", q -> {
            JSONObject g = goods.get(q.get("id"));
            if (g == null || g.optBoolean("_deleted")) return "<p>商品不存在</p>";
            StringBuilder s = new StringBuilder("<h3>" + esc(g.optString("goods_name")) + "</h3><p>￥"
                    + g.optString("goods_sale_price") + " · 库存" + g.optString("goods_stock") + " · " + esc(g.optString("city"))
                    + "</p><p>" + esc(g.optString("goods_main")) + "</p>");
            for (int i = 1; i <= 3; i++)
                if (!g.optString("goods_file" + i).isEmpty()) s.append("<img src=\"/").append(g.optString("goods_file" + i)).append("\"/>");
            return s.toString();
        });
        orderRoutes();
        walletRoutes();
    }

    // ---- goods ----

    private Object issue(Call c) throws Exception {
        String id = c.me().getString("member_id");
        boolean again = c.path.equals("goods/reProdIssue");
        JSONObject g = again ? mine(c, id) : new JSONObject();
        String title = c.need("tasktitle", "请输入标题");
        String price = c.str("expprice"), num = c.str("tasknum"), type = c.str("tasktype");
        if (!price.matches("[1-9]\\d{0,7}")) throw new Fail("-1", "请输入正确的价格");
        if (!num.matches("[1-9]\\d{0,5}")) throw new Fail("-1", "请输入正确的数量");
        if (!type.matches("[12]")) throw new Fail("-1", "请选择任务类型");
        String desc = c.need("taskdesc", "请输入描述");
        int days = c.str("goods_validity").matches("\\d{1,3}") ? Integer.parseInt(c.str("goods_validity")) : 7;
        if (!again) {
            g.put("goods_id", String.valueOf(b.nextId())).put("member_phone", id).put("goods_hit", "0")
                    .put("goods_file1", "").put("goods_file2", "").put("goods_file3", "");
            goods.put(g.getString("goods_id"), g);
        }
        g.put("goods_name", title).put("goods_sale_price", price).put("goods_stock", num).put("goods_type", type)
                .put("goods_main", desc).put("city", c.str("city").isEmpty() ? "全国" : c.str("city"))
                .put("goods_validity", String.valueOf(days)).put("dateline", c.str("dateline")).put("goods_status", "0")
                .put("register_date", String.valueOf(b.now() / 1000)).put("_flush", b.now())
                .put("_expires", b.now() + days * 86400000L);
        for (int i = 1; i <= 3; i++) {
            byte[] f = c.parts == null ? null : c.parts.files.get("taskfile" + i);
            if (f != null && f.length > 0)
                g.put("goods_file" + i, b.saveFile("goods", g.getString("goods_id") + "_" + i + "_" + b.nextId() + ".jpg", f));
        }
        c.say(again ? "重新上架成功" : "发布成功");
        return new JSONObject().put("goods_id", g.getString("goods_id"));
    }

    private Object show(Call c) throws Exception {
        String action = c.str("action");
        if (action.equals("keyword")) {
            String hot = "手机";
            int most = 0;
            for (Map.Entry<String, Integer> e : searches.entrySet())
                if (e.getValue() > most) {
                    most = e.getValue();
                    hot = e.getKey();
                }
            return hot;
        }
        refresh();
        if (action.equals("single")) {
            JSONObject g = goods.get(c.str("goods_id"));
            if (g == null || g.optBoolean("_deleted")) throw new Fail("-1", "商品不存在");
            g.put("goods_hit", String.valueOf(Integer.parseInt(g.getString("goods_hit")) + 1));
            // the detail's register_date is its member's (the market rows' is the release time, in seconds)
            return new JSONArray().put(row(g).put("register_date", b.members.get(g.getString("member_phone")).getString("register_date")));
        }
        String kw = c.str("keyword");
        if (!kw.isEmpty() && action.equals("show")) searches.merge(kw, 1, Integer::sum);
        int type = c.str("goods_type").matches("[12]") ? Integer.parseInt(c.str("goods_type")) : 0;
        JSONArray a = new JSONArray();
        for (JSONObject g : sorted(null, c.str("order"), type, kw)) a.put(row(g));
        if (a.length() == 0) throw new Fail("-1", "暂无相关商品");
        return a;
    }

    /** Goods of one owner (any shelf state), or else those on the shelf; filtered and sorted. */
    private List<JSONObject> sorted(String owner, String order, int type, String kw) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            if (g.optBoolean("_deleted")) continue;
            if (owner != null ? !owner.equals(g.optString("member_phone")) : !g.optString("goods_status").equals("0")) continue;
            if (type != 0 && !g.optString("goods_type").equals(String.valueOf(type))) continue;
            if (!kw.isEmpty() && !g.optString("goods_name").contains(kw) && !g.optString("goods_main").contains(kw)) continue;
            list.add(g);
        }
        Comparator<JSONObject> cmp = Comparator.comparingLong(g -> -g.optLong("_flush"));
        if (order != null && order.startsWith("price")) cmp = Comparator.comparingLong(g -> g.optLong("goods_sale_price"));
        if (order != null && order.startsWith("popularity")) cmp = Comparator.comparingLong(g -> g.optLong("goods_hit"));
        if (order != null && order.endsWith("Desc")) cmp = cmp.reversed();
        list.sort(cmp);
        return list;
    }

    /** Takes goods whose validity ran out off the shelf. */
    private void refresh() throws JSONException {
        for (JSONObject g : goods.values())
            if (g.getString("goods_status").equals("0") && g.getLong("_expires") < b.now()) g.put("goods_status", "1");
    }

    private JSONObject mine(Call c, String id) {
        JSONObject g = goods.get(c.str("goods_id"));
        if (g == null || g.optBoolean("_deleted") || !id.equals(g.optString("member_phone"))) throw new Fail("-1", "商品不存在");
        return g;
    }

    /** One goods as the market, detail, my-goods and member beans read it. */
    private JSONObject row(JSONObject g) throws JSONException {
        JSONObject o = pub(g), m = b.members.get(g.getString("member_phone"));
        int sold = 0;
        for (JSONObject x : orders.values())
            if (x.getString("goods_id").equals(g.getString("goods_id")) && x.getString("status").equals("5"))
                sold += x.getInt("buy_number");
        return o.put("member_image", m.getString("member_image")).put("member_username", m.getString("member_name"))
                .put("member_deal_num", String.valueOf(deals(m.getString("member_id"))))
                .put("goods_deal_num", String.valueOf(sold)).put("deal_num", String.valueOf(sold));
    }

    private int deals(String memberId) throws JSONException {
        int n = 0;
        for (JSONObject o : orders.values())
            if (o.getString("status").equals("5") && (memberId.equals(o.getString("maker_id")) || memberId.equals(o.getString("receiver_id")))) n++;
        return n;
    }

    JSONObject memberDetail(JSONObject m) throws JSONException {
        refresh();
        String id = m.getString("member_id");
        JSONArray sale = new JSONArray(), wanted = new JSONArray();
        for (JSONObject g : sorted(null, null, 0, ""))
            if (g.getString("member_phone").equals(id)) (g.getString("goods_type").equals("1") ? sale : wanted).put(row(g));
        return new JSONObject().put("member_image", m.getString("member_image")).put("member_nickname", m.getString("member_name"))
                .put("register_date", m.getString("register_date")).put("deal_num", String.valueOf(deals(id)))
                .put("onSaleData", sale).put("onSellCount", String.valueOf(sale.length()))
                .put("onBuyData", wanted).put("onBuyCount", String.valueOf(wanted.length()));
    }

    // ---- orders ----

    private Object buy(Call c) throws Exception {
        String id = c.me().getString("member_id");
        refresh();
        JSONObject g = goods.get(c.str("goods_id"));
        if (g == null || g.optBoolean("_deleted") || !g.getString("goods_status").equals("0")) throw new Fail("-1", "商品已下架");
        if (g.getString("member_phone").equals(id)) throw new Fail("-1", "不能购买自己发布的商品");
        if (!c.str("goods_num").matches("[1-9]\\d{0,5}")) throw new Fail("-1", "请输入正确的数量");
        int n = Integer.parseInt(c.str("goods_num")), stock = Integer.parseInt(g.getString("goods_stock"));
        if (n > stock) throw new Fail("-1", "库存不足");
        g.put("goods_stock", String.valueOf(stock - n));
        JSONObject o = new JSONObject().put("ordersn", b.date("yyyyMMddHHmmss") + b.nextId())
                .put("goods_id", g.getString("goods_id")).put("goods_name", g.getString("goods_name"))
                .put("goods_type", g.getString("goods_type")).put("maker_id", g.getString("member_phone")).put("receiver_id", id)
                .put("buy_number", String.valueOf(n)).put("goods_amount", String.valueOf(n * Long.parseLong(g.getString("goods_sale_price"))))
                .put("change_price", "-1").put("status", "1").put("delay_status", "-1").put("addtime", b.date("yyyy-MM-dd HH:mm:ss"))
                .put("_hidden", new JSONArray());
        orders.put(o.getString("ordersn"), o);
        b.push(g.getString("member_phone"), "您发布的“" + g.getString("goods_name") + "”有新订单", o.getString("ordersn"));
        c.say("下单成功");
        return new JSONArray().put(orderRow(o));
    }

    private JSONObject order(Call c, String me) throws JSONException {
        JSONObject o = orders.get(c.str("oid"));
        if (o == null || !me.equals(o.getString("maker_id")) && !me.equals(o.getString("receiver_id")) || hidden(o, me))
            throw new Fail("-1", "订单不存在");
        return o;
    }

    private static boolean hidden(JSONObject o, String me) throws JSONException {
        return o.getJSONArray("_hidden").toString().contains("\"" + me + "\"");
    }

    /** Sell offers: the receiver buys; buy requests: the maker buys. */
    private static String buyer(JSONObject o) throws JSONException {
        return o.getString(o.getString("goods_type").equals("1") ? "receiver_id" : "maker_id");
    }

    private static String seller(JSONObject o) throws JSONException {
        return o.getString(o.getString("goods_type").equals("1") ? "maker_id" : "receiver_id");
    }

    private static String other(JSONObject o, String me) throws JSONException {
        return o.getString(me.equals(o.getString("maker_id")) ? "receiver_id" : "maker_id");
    }

    private static long amount(JSONObject o) throws JSONException {
        return OldBackend.cents(o.getString("change_price").equals("-1") ? o.getString("goods_amount") : o.getString("change_price"));
    }

    private static void state(JSONObject o, String... allowed) throws JSONException {
        for (String s : allowed) if (o.getString("status").equals(s)) return;
        throw new Fail("-1", "订单状态已改变，请刷新");
    }

    private JSONObject orderRow(JSONObject o) throws JSONException {
        JSONObject maker = b.members.get(o.getString("maker_id")), receiver = b.members.get(o.getString("receiver_id"));
        return pub(o).put("maker_name", maker.getString("member_name")).put("maker_image", maker.getString("member_image"))
                .put("receiver_name", receiver.getString("member_name")).put("receiver_image", receiver.getString("member_image"));
    }

    private void orderRoutes() {
        OldBackend.Handler list = c -> {
            String me = c.me().getString("member_id");
            if (c.str("action").equals("remind")) {
                JSONObject o = order(c, me);
                b.push(other(o, me), "对方提醒您尽快" + (o.getString("status").equals("1") ? "付款" : "发货"), o.getString("ordersn"));
                c.say("已提醒对方");
                return null;
            }
            String side = c.path.equals("order/repOrder") ? "maker_id" : "receiver_id";
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject o : orders.values()) if (o.getString(side).equals(me) && !hidden(o, me)) mine.add(0, o);
            JSONArray a = new JSONArray();
            for (JSONObject o : mine) a.put(orderRow(o));
            return a;
        };
        b.route("order/repOrder", list);
        b.route("order/myOrder", list);
        b.route("order/detail", c -> new JSONArray().put(orderRow(order(c, c.me().getString("member_id")))));
        b.route("order/spend", c -> {
            String me = c.me().getString("member_id");
            JSONObject o = order(c, me);
            if (c.str("action").equals("quit")) {
                state(o, "1", "3");
                if (o.getString("status").equals("3")) credit(buyer(o), amount(o), "订单退款 " + o.getString("ordersn"), "2");
                JSONObject g = goods.get(o.getString("goods_id"));
                g.put("goods_stock", String.valueOf(Integer.parseInt(g.getString("goods_stock")) + o.getInt("buy_number")));
                o.put("status", "2").put("_quit_reason", c.str("quit_reason"));
                b.push(other(o, me), "订单" + o.getString("ordersn") + "已被对方取消", o.getString("ordersn"));
                c.say("订单已取消");
                return null;
            }
            state(o, "1");
            if (!me.equals(buyer(o))) throw new Fail("-1", "只有买家可以付款");
            b.checkPay(me, c.str("pay_password"), "-6");
            long a = amount(o);
            if (b.balances.getOrDefault(me, 0L) < a) throw new Fail("-3", "您的余额不足，请先充值");
            credit(me, -a, "支付订单 " + o.getString("ordersn"), "0");
            o.put("status", "3");
            b.push(seller(o), "买家已付款，请尽快发货", o.getString("ordersn"));
            c.say("付款成功");
            return null;
        });
        b.route("order/send", c -> {
            String me = c.me().getString("member_id");
            JSONObject o = order(c, me);
            state(o, "3");
            if (!me.equals(seller(o))) throw new Fail("-1", "只有卖家可以发货");
            o.put("status", "4");
            b.push(buyer(o), "卖家已发货", o.getString("ordersn"));
            c.say("发货成功");
            return null;
        });
        b.route("order/receipt", c -> {
            String me = c.me().getString("member_id");
            JSONObject o = order(c, me);
            state(o, "4");
            if (!me.equals(buyer(o))) throw new Fail("-1", "只有买家可以确认收货");
            b.checkPay(me, c.str("pay_pass"), "-6");
            credit(seller(o), amount(o), "订单收入 " + o.getString("ordersn"), "0");
            o.put("status", "5");
            b.push(seller(o), "买家已确认收货，货款已到账", o.getString("ordersn"));
            c.say("确认收货成功");
            return null;
        });
        b.route("order/delete", c -> {
            String me = c.me().getString("member_id");
            JSONObject o = order(c, me);
            if (!o.getString("status").matches("[25]")) throw new Fail("-1", "交易进行中的订单不能删除");
            o.getJSONArray("_hidden").put(me);
            c.say("删除成功");
            return null;
        });
        b.route("order/change", c -> {
            String me = c.me().getString("member_id");
            JSONObject o = order(c, me);
            state(o, "1");
            if (!me.equals(seller(o))) throw new Fail("-1", "只有卖家可以改价");
            o.put("change_price", OldBackend.yuan(OldBackend.cents(c.str("price"))).replaceAll("\\.00$", ""));
            b.push(buyer(o), "卖家已修改订单价格", o.getString("ordersn"));
            c.say("改价成功");
            return null;
        });
        b.route("order/delay", c -> {
            String me = c.me().getString("member_id");
            JSONObject o = order(c, me);
            state(o, "4");
            if (!me.equals(buyer(o))) throw new Fail("-1", "只有买家可以申请延期");
            if (o.getString("delay_status").matches("[01]")) throw new Fail("-1", "已申请过延期");
            o.put("_delay", new JSONObject().put("reason", c.need("delay_reason", "请输入理由"))
                    .put("day", c.need("delay_days", "请选择延期天数")).put("register_date", b.date("yyyy-MM-dd HH:mm:ss")))
                    .put("delay_status", "0");
            b.push(seller(o), "买家申请延期收货", o.getString("ordersn"));
            c.say("延期申请已提交");
            return null;
        });
        b.route("order/getDelayDetail", c -> {
            JSONObject o = order(c, c.me().getString("member_id")), d = o.optJSONObject("_delay");
            if (d == null) throw new Fail("-1", "暂无延期申请");
            return new JSONObject(d.toString()).put("maker_id", o.getString("maker_id")).put("receiver_id", o.getString("receiver_id"))
                    .put("ordersn", o.getString("ordersn")).put("delay_status", o.getString("delay_status"));
        });
        b.route("order/delayReply", c -> {
            String me = c.me().getString("member_id");
            JSONObject o = order(c, me);
            if (!me.equals(seller(o)) || !o.getString("delay_status").equals("0")) throw new Fail("-1", "没有待处理的延期申请");
            boolean agree = c.str("is_agree").equals("agree");
            o.put("delay_status", agree ? "1" : "2");
            b.push(buyer(o), agree ? "卖家已同意延期" : "卖家拒绝了延期", o.getString("ordersn"));
            c.say(agree ? "已同意延期" : "已拒绝延期");
            return null;
        });
        b.route("order/appeal", c -> {
            String me = c.me().getString("member_id");
            JSONObject o = order(c, me);
            JSONObject a = new JSONObject().put("oid", o.getString("ordersn")).put("member_id", me)
                    .put("receiver_id", c.str("receiver_id")).put("reason", c.need("reason", "请输入理由"))
                    .put("register_date", b.date("yyyy-MM-dd HH:mm:ss"));
            byte[] f = c.parts == null ? null : c.parts.files.get("image1");
            if (f != null && f.length > 0) a.put("image1", b.saveFile("appeal", o.getString("ordersn") + "_" + b.nextId() + ".jpg", f));
            appeals.add(a);
            c.say("申诉已提交，我们将在3个工作日内处理");
            return null;
        });
        b.route("order/alipay", c -> {
            JSONObject r = recharge(c.me().getString("member_id"), c.str("money"));
            // Alipay's mobile payment order string also carries the partner and seller ids and an
            // RSA sign. This one has only the trade number, subject and amount, unsigned.
            c.top("order", "out_trade_no=\"" + r.getString("trade_no") + "\"&subject=\"余额充值\"&total_fee=\"" + r.getString("money") + "\"");
            return null;
        });
        b.route("weixin/unifiedorder", c -> {
            // PayResult reads the prepaid order beside the envelope
            JSONObject r = recharge(c.me().getString("member_id"), c.str("amount"));
            // Unlike WeChat Pay, the appid and partnerid are constants, and sign is only the MD5
            // of the trade number. WeChat Pay's sign is built over the sorted payment fields plus
            // the merchant key.
            c.top("appid", "oldbackend");
            c.top("partnerid", "0");
            c.top("prepayid", r.getString("trade_no"));
            c.top("noncestr", Long.toHexString(b.random.nextLong()));
            c.top("timestamp", String.valueOf(b.now() / 1000));
            c.top("sign", OldBackend.payHash(r.getString("trade_no")));
            return null;
        });
    }

    private JSONObject recharge(String me, String money) throws JSONException {
        JSONObject r = new JSONObject().put("trade_no", "R" + b.date("yyyyMMddHHmmss") + b.nextId()).put("member_id", me)
                .put("money", OldBackend.yuan(OldBackend.cents(money))).put("paid", false);
        // The recharge is only listed. No payment provider is asked, and no route adds its money
        // to the balance.
        recharges.add(r);
        return r;
    }

    // ---- wallet ----

    private void credit(String id, long cents, String reason, String status) throws JSONException {
        b.balances.put(id, b.balances.getOrDefault(id, 0L) + cents);
        fund(id, cents, reason, status);
    }

    void fund(String id, long cents, String reason, String status) {
        try {
            funds.add(0, new JSONObject().put("_uid", id).put("money_add", OldBackend.yuan(cents)).put("money_reason", reason)
                    .put("deal_status", status).put("register_date", b.date("yyyy-MM-dd HH:mm")).put("times", b.date("HH:mm"))
                    .put("_month", b.date("yyyy-MM")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void walletRoutes() {
        b.route("user/getBank", c -> {
            JSONObject card = cards.get(c.me().getString("member_id"));
            if (card == null) throw new Fail("-2", "未绑定银行卡");
            return new JSONArray().put(card);
        });
        b.route("user/bankBind", c -> {
            String id = c.me().getString("member_id"), action = c.str("action");
            if (action.equals("bind") || action.equals("re_bind")) {
                if (action.equals("bind") && cards.containsKey(id)) throw new Fail("-10", "您已绑定银行卡");
                String name = c.need("username", "请输入持卡人姓名"), num = c.str("card_num"), phone = c.str("rev_phone");
                if (!num.matches("\\d{12,19}")) throw new Fail("-1", "请输入正确的银行卡号");
                String style = c.need("card_style", "请选择银行");
                if (!OldBackend.isMobile(phone)) throw new Fail("-1", "请输入正确的11位银行预留手机号码");
                pendingCards.put(id, new JSONObject().put("username", name).put("card_num", num).put("card_style", style)
                        .put("rev_phone", phone).put("bank_detail", style + " 尾号" + num.substring(num.length() - 4)));
                b.sendCode("bank", phone);
                c.say("验证码已发送至" + phone);
                return null;
            }
            JSONObject card = pendingCards.get(id);
            if (!action.equals("check") || card == null) throw new Fail("-1", "请先填写银行卡信息");
            if (c.str("step").equals("1")) {
                b.sendCode("bank", card.getString("rev_phone"));
                c.say("验证码已发送");
                return null;
            }
            if (!c.str("card_num").equals(card.getString("card_num"))) throw new Fail("-1", "银行卡号不一致");
            b.checkCode("bank", card.getString("rev_phone"), c.str("check_code"), true);
            cards.put(id, card);
            pendingCards.remove(id);
            c.say("绑定成功");
            return null;
        });
        b.route("user/bankUnbind", c -> {
            String id = c.me().getString("member_id");
            if (!cards.containsKey(id)) throw new Fail("-2", "未绑定银行卡");
            b.checkPay(id, c.str("pay_pass"), "-1");
            cards.remove(id);
            c.say("解绑成功");
            return null;
        });
        b.route("user/withdraw", c -> {
            String id = c.me().getString("member_id");
            JSONObject card = cards.get(id);
            if (card == null) throw new Fail("-2", "请先绑定银行卡");
            long a = OldBackend.cents(c.str("money"));
            b.checkPay(id, c.str("pay_password"), "-6");
            if (b.balances.getOrDefault(id, 0L) < a) throw new Fail("-3", "余额不足");
            // The withdrawal only lowers the balance and logs it with deal_status 1. No money
            // reaches the bound card.
            credit(id, -a, "提现到" + card.getString("bank_detail"), "1");
            c.say("提现申请已提交");
            return null;
        });
        b.route("user/fundsDetail", c -> {
            String id = c.me().getString("member_id"), step = c.str("step");
            JSONArray groups = new JSONArray();
            JSONObject group = null;
            for (JSONObject f : funds) {
                boolean out = f.getString("money_add").startsWith("-");
                if (!f.getString("_uid").equals(id) || step.equals("2") && out || step.equals("3") && !out) continue;
                if (group == null || !group.getString("mouth").equals(f.getString("_month")))
                    groups.put(group = new JSONObject().put("mouth", f.getString("_month")).put("data", new JSONArray()));
                group.getJSONArray("data").put(pub(f));
            }
            if (groups.length() == 0) groups.put(new JSONObject().put("mouth", b.date("yyyy-MM")).put("data", new JSONArray()));
            return groups;
        });
        b.route("user/payList", c -> new JSONArray()
                .put(new JSONObject().put("id", "1").put("name", "支付宝").put("description", "支付宝快捷支付"))
                .put(new JSONObject().put("id", "2").put("name", "微信支付").put("description", "微信客户端支付")));
    }

    /** A copy without the keys that start with "_". */
    static JSONObject pub(JSONObject src) throws JSONException {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) o.put(k, src.get(k));
        }
        return o;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
