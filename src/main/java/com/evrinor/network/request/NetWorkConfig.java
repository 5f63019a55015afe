/*
 * Holds the server base address and the full URL of each API endpoint, most built as HOST + "api/"
 * + a type segment such as "user/" or "order/" + an action name. HOST starts from the system
 * property or the public host, can be switched with setTest, and is read through getHost. The
 * endpoint strings are plain static fields, so their values are fixed once the class is
 * initialised. A few skip the type segment ("mobile/", "weixin/"), and marketProductDetailH5 ends
 * in "?id=", so it is complete only once an id is appended.
 */
package com.evrinor.network.request;

public class NetWorkConfig
{

    /**
     * Base address for the test server; like HOST_PUBLIC it ends in a slash because API is
     * appended directly after it.
     */
    public static final String HOST_TEST = "http://api.test.example/";

    /**
     * Default base address when old.api.host is not set.
     */
    public static final String HOST_PUBLIC = "http://api.prod.example/";

    // The system property old.api.host (e.g. "http://127.0.0.1:8091/", with the trailing slash)
    // points the app at another server; every address below is built from HOST when the class loads.
    public static String HOST = System.getProperty("old.api.host", HOST_PUBLIC);

    /**
     * Changes only HOST and therefore getHost; the endpoint fields keep the host they were built
     * with. E.g. with no property set, after setTest(true) getHost() returns HOST_TEST while login
     * still starts with HOST_PUBLIC.
     */
    public static void setTest(boolean isTest) {
        if (isTest) {
            HOST = HOST_TEST;
        } else {
            HOST = HOST_PUBLIC;
        }
    }

    /**
     * Returns the current HOST, which after setTest can differ from the host inside the endpoint
     * strings.
     */
    public static String getHost() {
        return HOST;
    }

    /**
     * Segments are joined without separators, so each carries its own trailing slash; e.g. login
     * is HOST + "api/" + "user/" + "login".
     */
    private static final String API = "api/";

    /**
     * Segment for the user/ endpoints, such as login, register and withdraw.
     */
    private static final String TYPE_USER = "user/";

    /**
     * Segment for order endpoints such as myOrder, delay and receipt, and also for the alipay
     * recharge address.
     */
    private static final String TYPE_ORDER = "order/";

    /**
     * Segment for the three chat/ endpoints.
     */
    private static final String TYPE_CHAT = "chat/";

    /**
     * Segment for goods endpoints such as prodIssue, goodsBuy and show.
     */
    private static final String TYPE_GOODS = "goods/";

    /**
     * Used only by adv, which resolves to HOST + "api/banner/index".
     */
    private static final String TYPE_BANNER = "banner/";

    /**
     * Used only by address.
     */
    private static final String TYPE_ADDRESS = "address/";

    // 用户认证
    public static String auth = HOST + API + TYPE_USER + "auth";

    // 用户登录
    public static String login = HOST + API + TYPE_USER + "login";

    // 用户登出
    public static String logout = HOST + API + TYPE_USER + "logout";

    // 用户注册
    public static String register = HOST + API + TYPE_USER + "register";

    // 获取用户信息
    public static String memberinfo = HOST + API + TYPE_USER + "memberInfo";

    // 获取用户绑取的银行卡
    public static String get_bank = HOST + API + TYPE_USER + "getBank";

    // 银行卡绑定
    public static String bind_card = HOST + API + TYPE_USER + "bankBind";

    // 修改密码
    public static String modify_password = HOST + API + TYPE_USER + "modifyPassword";

    // 设置支付密码
    public static String set_pay_pass = HOST + API + TYPE_USER + "setPayPass";

    // 是否已设置支付密码
    public static String get_is_set_pay = HOST + API + TYPE_USER + "getIsSetPay";

    // 提现
    public static String withdraw = HOST + API + TYPE_USER + "withdraw";

    // 资金明细
    public static String funds_detail = HOST + API + TYPE_USER + "fundsDetail";

    // 意见反馈
    public static String feedback = HOST + API + TYPE_USER + "feedback";

    // 解绑银行卡
    public static String bank_unbind = HOST + API + TYPE_USER + "bankUnbind";

    //充值方式列表
    public static String pay_list = HOST + API + TYPE_USER + "payList";

    //我的信息
    public static String member_detail = HOST + API + TYPE_USER + "memberDetail";

    ///首页获取任务单列表
    public static String rep_order = HOST + API + TYPE_ORDER + "repOrder";

    // 我的订单
    public static String my_order = HOST + API + TYPE_ORDER + "myOrder";

    // 任务单详情
    public static String order_detail = HOST + API + TYPE_ORDER + "detail";

    ///花费
    public static String spend = HOST + API + TYPE_ORDER + "spend";

    // 申请延期
    public static String delay = HOST + API + TYPE_ORDER + "delay";

    // 修改
    public static String change = HOST + API + TYPE_ORDER + "change";

    // 删除
    public static String delete = HOST + API + TYPE_ORDER + "delete";

    // 申诉
    public static String order_appeal = HOST + API + TYPE_ORDER + "appeal";

    //获取延期详情
    public static String getDelayDetail = HOST + API + TYPE_ORDER + "getDelayDetail";

    //延期回复
    public static String delayReply = HOST + API + TYPE_ORDER + "delayReply";

    //客户确认收到物品
    public static String receipt = HOST + API + TYPE_ORDER + "receipt";

    //发货
    public static String send = HOST + API + TYPE_ORDER + "send";

    // 发布任务单
    public static String release_task = HOST + API + TYPE_GOODS + "prodIssue";

    // 重新发布任务单
    public static String prod_re_issue = HOST + API + TYPE_GOODS + "reProdIssue";

    // 删除我的商品
    public static String delMyGoods = HOST + API + TYPE_GOODS + "delMyGoods";

    // 获取我的商品
    public static String getMyGoods = HOST + API + TYPE_GOODS + "getMyGoods";

    // 任务大厅刷单
    public static String prod_flush = HOST + API + TYPE_GOODS + "prodFlush";

    // 商品列表
    public static String market_list = HOST + API + TYPE_GOODS + "show";

    // 购买任务单
    public static String goods_buy = HOST + API + TYPE_GOODS + "goodsBuy";

    // 商品删除
    public static String prod_del = HOST + API + TYPE_GOODS + "del";

    // 环信好友接入  get
    public static String chat = HOST + API + TYPE_CHAT + "chat";

    //通过环信ID get会员id
    public static String getMemberIDByHXID = HOST + API + TYPE_CHAT + "getMemberIDByHxID";

    //通过会员id get 环信ID
    public static String getHXIDByMemberID = HOST + API + TYPE_CHAT + "getHXIDByMemberID";

    //广告位请求地址
    public static String adv = HOST + API + TYPE_BANNER + "index";

    //地址
    public static String address = HOST + API + TYPE_ADDRESS + "address";

    //市场里商品展示的H5地址
    public static String marketProductDetailH5 = HOST + API + "mobile/goodsDetail?id=";

    //微信充值
    public static String rechargeByWeixin = HOST + API + "weixin/unifiedorder";
    //支付宝充值
    public static String rechargeByAlipay = HOST + API + TYPE_ORDER + "alipay";

    //帮助-》问答H5地址
    public static String qa = HOST + API + "mobile/qaCat";
}
