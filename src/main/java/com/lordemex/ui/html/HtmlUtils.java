package com.lordemex.ui.html;

import com.lordemex.ui.app.App;

public class HtmlUtils {

    /** 获取H5版权url */
    public static String getCopyRightUrl() {
        // Debug builds get the dev host over plain http, and other builds get the production host
        // over https.
        return   App.IS_DEBUG ? "http://m.shopstar-dev.example/copyright" : "https://h5.shopstar.example/copyright";
    }
    /** 注册协议 */
    public static final String REG_PACT = "https://app.shopstar.example/tpl/set/registerpact.html";
    /** 关于我们 */
    public static final String VERSION_ABOUT = "https://h5.shopstar.example/about/";
    /** 版本更新记录 */
    public static final String VERSION_RECORD = "https://app.shopstar.example/tpl/set/record.html";

    /**
     * Constant names do not always mirror their values; for example, JS_ACTION_GO_BACK holds the
     * all-lower-case goback and JS_ACTION_SET_WEB_VIEW holds setInitNew.
     */
    public static final String JS_ACTION_GET_LOCATION = "getLocation";
    public static final String JS_ACTION_GET_NET_WORK = "getNetwork";
    public static final String JS_ACTION_SAVE_PICTURE = "savePhoto";
    public static final String JS_ACTION_SHARE = "share";
    public static final String JS_ACTION_GO_TEAM = "goTeam";
    public static final String JS_ACTION_GO_LOGIN = "goLogin";
    public static final String JS_ACTION_GO_AUTH = "goAuth";
    public static final String JS_ACTION_GO_ORDER = "goOrder";
    public static final String JS_ACTION_GO_TAB = "goTabNav";
    public static final String JS_ACTION_GO_USER_PAGE = "goUserPage";
    public static final String JS_ACTION_GO_WALLET = "goWallet";
    public static final String JS_ACTION_GO_ORDER_LIST = "goOrderList";
    public static final String JS_ACTION_GO_GOODS_PAGE = "goGoodsPage";
    public static final String JS_ACTION_GO_GOODS_LIST = "goGoodsList";
    public static final String JS_ACTION_GET_USER_INFO = "getUserInfo";
    public static final String JS_ACTION_ADD_ORDER = "addOrder";
    public static final String JS_ACTION_GO_BACK = "goback";
    public static final String JS_ACTION_SET_WEB_VIEW = "setInitNew";
    public static final String JS_ACTION_IS_SHOW_PROMOTION = "isShowPromotion";
    public static final String JS_ACTION_UPDATE_WEB_TITLE = "setWebTitle";
    public static final String JS_ACTION_GO_TEAM_SHARE = "goTeamShare";
    public static final String JS_ACTION_SHARE_PRODUCT = "shareProduct";
    /**
     * JS_ACTION_GO_SCAN_CODE holds scanCode, without the go prefix its name suggests.
     */
    public static final String JS_ACTION_GO_SCAN_CODE = "scanCode";
    public static final String JS_ACTION_REFRESH_PAGE = "refreshPage";
    public static final String JS_ACTION_IS_GO_EXCLUSIVE = "exclusive";
    public static final String JS_ACTION_IM = "goChat";
    public static final String JS_ACTION_GO_QRCODE = "showQrcode";
    /**
     * JS_ACTION_MOBILE_VERSION and JS_ACTION_IS_GO_EXCLUSIVE hold the bare words version and
     * exclusive, unlike the verb-led values around them.
     */
    public static final String JS_ACTION_MOBILE_VERSION = "version";
    public static final String JS_ACTION_LOGOUT = "logout";
    public static final String JS_ACTION_GO_SHOW_PAY = "showPay";
    public static final String JS_ACTION_EXAM_SHARE = "examShare";
    //是否提供自定义标题
    public static final String JS_ACTION_GO_SHOW_TITLE = "titleBtn";
    //获取更新信息
    public static final String JS_ACTION_UPDATE_VER_INFO = "updateVerInfo";
    //选择图片
    public static final String JS_ACTION_GO_PICK_PIC = "pickPic";
    //显示提示
    public static final String JS_ACTION_SHOW_MAG = "showMsg";

}
