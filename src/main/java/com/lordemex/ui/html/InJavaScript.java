package com.lordemex.ui.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.base.BaseWebActivity;
import com.lordemex.ui.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.ui.activity.friend.newfriend.QrCodeScanAct;
import com.lordemex.ui.activity.login.LoginAct;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.activity.mall.MallListAct;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.activity.mall.insurance.BabyInsuranceListAct;
import com.lordemex.ui.activity.mall.insurance.SelectInsuranceAct;
import com.lordemex.ui.activity.mall.order.ConfirmOrderAct;
import com.lordemex.ui.activity.mall.order.OrderDetailAct;
import com.lordemex.ui.activity.mall.order.OrderListAct;
import com.lordemex.ui.activity.mall.pay.PayAct;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.activity.mine.ShareAppAct;
import com.lordemex.ui.activity.mine.auth.AuthAct;
import com.lordemex.ui.activity.mine.auth.AuthNameAct;
import com.lordemex.ui.activity.mine.auth.AuthProfessionAct;
import com.lordemex.ui.activity.mine.wallet.WalletWithdrawAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.VersionManager;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.VersionInfo;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.http.api.FileApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.ScreenUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.util.AsyncCallback;
import com.lordemex.util.MobileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class InJavaScript implements DialogBuilder.OnItemOptionListener, CImageManager.OnImageBackListener {

    /**
     * Prefix for every log line written from this bridge.
     */
    private final String TAG = "[InJavaScript]";
    private Context context;
    /**
     * Success value put in the reply's code field. Other codes sent back are -1 for failure, -2
     * for a cancel by the user, -3 for an unknown action, and 2 when the user confirms leaving in
     * a goBackConfirm dialog.
     */
    public static String JS_OK = "1";
    private HtmlMethod backHtmlMethod;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Every
     * result, whatever its code, is also handed to cImageManager first.
     */
    private final int REQUEST_LOGIN_CODE = 5;
    private final int REQUEST_PAY_CODE = 1;
    private final int REQUEST_AUTH_CODE = 6;
    private final int REQUEST_CHIOCE_PRODUCT = 7;

    /**
     * Web view the replies are loaded into and whose history goback and the title buttons walk.
     */
    private XWebView uaborWebView;
    /**
     * Single-select dialog built once in the constructor with this object as listener, so the
     * photo choice made in it arrives in itemOption.
     */
    private DialogBuilder dialogBuilder;
    /**
     * Option labels for the photo dialog ("take photo", "choose from phone album"). Their order
     * matters: itemOption treats position 0 as camera and position 1 as album.
     */
    private final String[] photoStr = new String[]{"拍照", "从手机相册选择"};
    /**
     * Stays null until the first photo pick, which is why onActivityResult checks it before
     * forwarding. A fresh manager is built for each pick.
     */
    private CImageManager cImageManager;

    /**
     * Group id given to addOptionArray for the photo options; itemOption switches on this value to
     * know which dialog answered.
     */
    protected final int OPTION_FILE_GROUP = 3;// 文件选择


    /**
     * The context must be an activity, since almost every action casts it to Activity and some to
     * H5Act or BaseWebActivity.
     */
    public InJavaScript(Context context, XWebView uaborWebView) {
        this.uaborWebView = uaborWebView;
        this.context = context;
        dialogBuilder = DialogBuilder.start(context, DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);
    }

    /**
     * Methods marked for the JavaScript bridge are called by WebView on its own background thread,
     * not the UI thread. That is why view work and every reply is posted with runOnUiThread.
     */
    @JavascriptInterface
    public void todo(String method) {
        XLog.d(TAG, method);
        // A new object per call keeps a request that is still waiting in pubBackHtmlMethod or
        // pickHtmlMethod from being changed by this one.
        backHtmlMethod = new HtmlMethod();
        try {
            // Absent keys give an empty string through optString and null through opt. If the text
            // is not valid JSON, the fields keep the defaults HtmlMethod sets.
            JSONObject methodJS = new JSONObject(method);
            backHtmlMethod.code = methodJS.optString("code");
            backHtmlMethod.action = methodJS.optString("action");
            backHtmlMethod.callback = methodJS.optString("callback");
            // args stays a raw Object because its type depends on the action: a String, an Integer
            // or a JSONObject. Each case casts it to the type it expects.
            backHtmlMethod.args = methodJS.opt("args");
            // Cleared so a msg the page sent is not echoed back in the reply.
            backHtmlMethod.msg = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each case either replies at once through callBackH5 or stores the request and replies
        // when a screen, share or upload finishes.
        switch (backHtmlMethod.action) {
            // With args null, the web view steps back one page, or the activity finishes when
            // there is no history. With args -1 the activity finishes. With args n > 0, goBack is
            // tried n times and the activity is finished on any step that finds no history; for
            // example, 3 with two pages of history means back, back, finish. Zero or other
            // negative numbers do nothing.
            case "goback":
                backHtmlMethod.code = JS_OK;
                // The UI Runnable reads args through this field rather than through the local.
                pubBackHtmlMethod = backHtmlMethod;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pubBackHtmlMethod.args == null) {
                                if (uaborWebView.getWebView().canGoBack()) {
                                    uaborWebView.getWebView().goBack();
                                } else {
                                    ((Activity) context).finish();
                                }
                            } else if ((Integer) pubBackHtmlMethod.args == -1) {
                                ((Activity) context).finish();
                            } else if ((Integer) pubBackHtmlMethod.args > 0) {
                                for (int i = 0; i < (Integer) pubBackHtmlMethod.args; i++) {
                                    if (uaborWebView.getWebView().canGoBack()) {
                                        uaborWebView.getWebView().goBack();
                                    } else {
                                        ((Activity) context).finish();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (uaborWebView.getWebView().canGoBack()) {
                                uaborWebView.getWebView().goBack();
                            } else {
                                ((Activity) context).finish();
                            }
                            e.printStackTrace();
                        }
                    }
                });
                // The reply Runnable is queued on the UI thread after the navigation Runnable, so
                // the page's callback runs after goBack or finish has been issued.
                callBackH5(backHtmlMethod);
                break;
            case "setInitNew":
                // args must be a String here: "1" sets the flag and any other string clears it.
                if (((String) backHtmlMethod.args).equals("1")) {
                    uaborWebView.isNewLoadPage = true;
                } else {
                    uaborWebView.isNewLoadPage = false;
                }
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            // reload must run on the UI thread, so it is posted there; the reply is queued behind
            // it.
            case "refreshPage":
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uaborWebView.getWebView().reload();
                    }
                });
                callBackH5(backHtmlMethod);
                break;
            case "goTabNav":
                // args is parsed as a decimal byte, so "2" selects the same tab value that goTeam
                // passes directly.
                context.startActivity(new Intent(context, MainAct.class).putExtra("type", Byte.valueOf((String) backHtmlMethod.args)));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;


            // Logged-in users get their own Account with pwd cleared before it is sent. Guests get
            // an empty Account whose nickname is set to 游客 ("guest").
            case "getUserInfo":
                Account account;
                if (App.getsInstance().isLogin()) {
                    account = App.getsInstance().getUser_2();
                    account.pwd = null;
                } else {
                    account = new Account();
                    account.pwd = null;
                    account.nick_name = "游客";
                }
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = account;
                callBackH5(backHtmlMethod);
                break;
            case "goLogin":
                // No reply is sent now. onActivityResult answers under REQUEST_LOGIN_CODE, and
                // only when login ends with RESULT_OK.
                pubBackHtmlMethod = backHtmlMethod;
                ((H5Act) context).startActivityForResult(new Intent(context, LoginAct.class).putExtra("reLogin", true), REQUEST_LOGIN_CODE);
                break;
            case "logout":
                App.getsInstance().userLogout();
                // The broadcast lets other screens listening for this action react to the logout.
                context.sendBroadcast(new Intent().setAction("com.lordemex.ui.user_logout_action"));// 用户退出广播
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goUserPage":
                // args is the user id string; the team extra is always sent empty from here.
                context.startActivity(new Intent(context, HomePageV2Act.class).putExtra("EXTRA_USER_ID", (String) backHtmlMethod.args).putExtra("EXTRA_TEAM_JS", ""));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goGoodsPage":
                // args is the goods id string, wrapped in a Goods for the goods screen.
                context.startActivity(new Intent(context, GoodsAct.class).putExtra("goods", new Goods((String) backHtmlMethod.args)));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "addOrder":
                // Actions that need an account reply -1 with "please login" when there is none;
                // break inside the if leaves the switch.
                if (!App.getsInstance().isLogin()) {
                    backHtmlMethod.code = "-1";
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "please login";
                    callBackH5(backHtmlMethod);
                    break;
                }
                String goodsId = null;
                int buyNum = 0;
                try {
                    // args must be a JSONObject with goodsId and buyNum. If it is anything else,
                    // the cast throws, goodsId stays null, and the page gets -1 "goods id is
                    // null".
                    JSONObject ragJS = (JSONObject) backHtmlMethod.args;
                    goodsId = ragJS.optString("goodsId");
                    buyNum = ragJS.optInt("buyNum");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (BaseActivity.isNotNull(goodsId)) {
                    Intent intent = new Intent(context, ConfirmOrderAct.class);
                    intent.putExtra(ConfirmOrderAct.EXTRA_GOODS_ID, goodsId);
                    // The count is passed only when positive, so {"goodsId":"g1","buyNum":0} opens
                    // the order screen without a buy-number extra.
                    if (buyNum > 0) {
                        intent.putExtra(ConfirmOrderAct.EXTRA_GOODS_BUY_NUM, buyNum);
                    }
                    context.startActivity(intent);
                    backHtmlMethod.code = JS_OK;
                    backHtmlMethod.args = null;
                    callBackH5(backHtmlMethod);
                } else {
                    backHtmlMethod.code = "-1";
                    backHtmlMethod.msg = "goods id is null";
                    callBackH5(backHtmlMethod);
                }
                break;
            case "goChat":
                if (!App.getsInstance().isLogin()) {
                    backHtmlMethod.code = "-1";
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "please login";
                    callBackH5(backHtmlMethod);
                    break;
                }
                // args is the chat target id string handed to the IM layer.
                IMControl.getInstance().gotoChat(context, (String) backHtmlMethod.args);
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "examShare":
                // Kept in pubBackHtmlMethod because the answer comes from the share listener, not
                // from this call.
                pubBackHtmlMethod = backHtmlMethod;
                // Reset first so a failed parse is caught by the title check below instead of
                // reusing the title from an earlier share.
                shareTitle = null;
                try {
                    JSONObject ragJS = (JSONObject) backHtmlMethod.args;
                    shareTitle = ragJS.optString("title");
                    shareContent = ragJS.optString("content");
                    shareUrl = ragJS.optString("url");
                    sharePic = ragJS.optString("pic");
                    // The display value is passed as is to shareExam as its share type.
                    shareType = ragJS.optString("display");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!BaseActivity.isNotNull(shareTitle)) {
                    backHtmlMethod.code = "-1";
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "share title is null";
                    callBackH5(backHtmlMethod);
                    break;
                }
                XLog.d(TAG, sharePic);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The share text falls back to the title when content is empty. The
                        // listener replies 1 on a finished share and -2 on cancel.
                        new ShareUtils.Builder().setTitle(shareTitle).setShareText(BaseActivity.isNotNull(shareContent) ? shareContent : shareTitle).setUrl(shareUrl).setImageUrl(sharePic).setListener(new ShareUtils.ShareListener() {
                            @Override
                            public void onResult() {
                                pubBackHtmlMethod.code = JS_OK;
                                pubBackHtmlMethod.args = null;
                                callBackH5(pubBackHtmlMethod);
                            }

                            @Override
                            public void onCancel() {
                                pubBackHtmlMethod.code = "-2";
                                pubBackHtmlMethod.args = null;
                                callBackH5(pubBackHtmlMethod);
                            }
                        }).build().shareExam((Activity) context, shareType);
                    }
                });
                break;
            case "share":

                // Reply is deferred to the share listener, as with examShare.
                pubBackHtmlMethod = backHtmlMethod;
                shareTitle = null;
                try {
                    JSONObject ragJS = (JSONObject) backHtmlMethod.args;
                    shareTitle = ragJS.optString("title");
                    shareContent = ragJS.optString("content");
                    // content falls back to subtitle and pic falls back to img, so pages may use
                    // either key.
                    if (TextUtils.isEmpty(shareContent)) {
                        shareContent = ragJS.optString("subtitle");
                    }
                    shareUrl = ragJS.optString("url");
                    sharePic = ragJS.optString("pic");
                    if (TextUtils.isEmpty(sharePic)) {
                        sharePic = ragJS.optString("img");
                    }
                    // Channel codes are appended to shareList, which is emptied after each share
                    // and on the title failure below, so it starts empty for the next request.
                    JSONArray jsonArra = ragJS.optJSONArray("channels");
                    if (jsonArra != null && jsonArra.length() > 0) {
                        for (int i = 0; i < jsonArra.length(); i++) {
                            shareList.add((String) jsonArra.get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A share needs a title. The collected channels are dropped here so they don't
                // leak into the next share.
                if (!BaseActivity.isNotNull(shareTitle)) {
                    shareList.clear();
                    backHtmlMethod.code = "-1";
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "share title is null";
                    callBackH5(backHtmlMethod);
                    break;
                }
                XLog.d(TAG, sharePic);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Channel strings map to share-type numbers: "1" → 1, "2" → 2, "3" → 16.
                        // Any other string leaves 0 in that slot. For example, ["1","3"] gives
                        // {1,16}, and no channels gives the default {1,2}.
                        int shareType[];
                        if (shareList.size() == 0) {
                            shareType = new int[]{1, 2};
                        } else {
                            shareType = new int[shareList.size()];
                            for (int i = 0; i < shareList.size(); i++) {
                                if (shareList.get(i).equals("1")) {
                                    shareType[i] = 1;
                                }
                                if (shareList.get(i).equals("2")) {
                                    shareType[i] = 2;
                                }
                                if (shareList.get(i).equals("3")) {
                                    shareType[i] = 16;
                                }
                            }
                        }
                        new ShareUtils.Builder().setTitle(shareTitle).setShareText(BaseActivity.isNotNull(shareContent) ? shareContent : shareTitle).setUrl(shareUrl).setImageUrl(sharePic).setListener(new ShareUtils.ShareListener() {
                            @Override
                            public void onResult() {
                                pubBackHtmlMethod.code = JS_OK;
                                pubBackHtmlMethod.args = null;
                                callBackH5(pubBackHtmlMethod);
                            }

                            @Override
                            public void onCancel() {
                                pubBackHtmlMethod.code = "-2";
                                pubBackHtmlMethod.args = null;
                                callBackH5(pubBackHtmlMethod);
                            }
                        }).build().share((Activity) context, shareType);
                        // Cleared only after share has been called with the array built from it.
                        shareList.clear();
                    }
                });
                break;
            case "shareProduct":
                // The share data in args stays in pubBackHtmlMethod. When the product screen
                // returns, onActivityResult reads it and appends the chosen product to the URL.
                pubBackHtmlMethod = backHtmlMethod;
                ((H5Act) context).startActivityForResult(new Intent(context, SelectInsuranceAct.class), REQUEST_CHIOCE_PRODUCT);
                break;
            case "goOrderList":
                if (!App.getsInstance().isLogin()) {
                    backHtmlMethod.code = "-1";
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "please login";
                    callBackH5(backHtmlMethod);
                    break;
                }
                // Opens the order list on item 4, only for logged-in users.
                context.startActivity(new Intent(context, OrderListAct.class).putExtra("EXTRA_CURR_ITEM", 4));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goOrder":
                // args is the order id string.
                context.startActivity(new Intent(context, OrderDetailAct.class).putExtra("EXTRA_ORDER_ID", (String) backHtmlMethod.args));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goAuth":
                if (!App.getsInstance().isLogin()) {
                    backHtmlMethod.code = "-1";
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "please login";
                    callBackH5(backHtmlMethod);
                    break;
                }
                // No reply now. onActivityResult answers under REQUEST_AUTH_CODE on RESULT_OK, and
                // it leaves args as the page sent it.
                pubBackHtmlMethod = backHtmlMethod;
                try {
                    // args must be an Integer: 1 opens name verification, 2 profession
                    // verification, 3 the general auth screen. Other numbers start nothing and
                    // send no reply. A String args throws and is caught here.
                    switch (Integer.valueOf((Integer) pubBackHtmlMethod.args)) {
                        case 1:
                            ((Activity) context).startActivityForResult(new Intent(context, AuthNameAct.class), REQUEST_AUTH_CODE);//姓名认证
                            break;
                        case 2:
                            ((Activity) context).startActivityForResult(new Intent(context, AuthProfessionAct.class), REQUEST_AUTH_CODE);//职业认证
                            break;
                        case 3:
                            ((Activity) context).startActivityForResult(new Intent(context, AuthAct.class), REQUEST_AUTH_CODE);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "getNetwork":
                // args becomes 2 on WiFi, 1 when isCMWAP is true, and 0 with no network. Other
                // connected types leave args as the page sent it.
                backHtmlMethod.code = JS_OK;
                if (MobileUtil.hasNetwork()) {
                    if (MobileUtil.isWIFI()) {
                        backHtmlMethod.args = 2;
                    } else if (MobileUtil.isCMWAP()) {
                        backHtmlMethod.args = 1;
                    }
                } else {
                    backHtmlMethod.args = 0;
                }
                callBackH5(backHtmlMethod);
                break;
            case "getLocation":
                // Coordinates and address are read from the App singleton and sent as strings.
                Map<String, String> object = new HashMap<>();
                object.put("lng", String.valueOf(App.getsInstance().lng));
                object.put("lat", String.valueOf(App.getsInstance().lat));
                object.put("address", String.valueOf(App.getsInstance().address));
                backHtmlMethod.args = object;
                backHtmlMethod.code = JS_OK;
                callBackH5(backHtmlMethod);
                break;
            case "showMsg":
                // args must be the message String; it is logged and shown as a short toast.
                XLog.d(TAG, (String) backHtmlMethod.args);
                UIUtils.toastShort((String) backHtmlMethod.args);
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "scanCode":
                // Replies as soon as the screen starts; nothing from the scan comes back to the
                // page through this call.
                context.startActivity(new Intent(context, QrCodeScanAct.class));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "showQrcode":
                context.startActivity(new Intent(context, MyQrCodeAct.class));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "pickPic":
                // Held in its own field so a pick waiting on camera, crop and upload isn't
                // replaced by login, pay or share requests that use pubBackHtmlMethod.
                pickHtmlMethod = backHtmlMethod;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built and shown on the UI thread; the user's choice
                        // arrives in itemOption and the reply comes from backFile.
                        dialogBuilder.addOptionArray(OPTION_FILE_GROUP, photoStr).done().show();
                    }
                });
                break;
            case "goGoodsList":
                // args is the filter string passed to the mall list unchanged.
                context.startActivity(new Intent(context, MallListAct.class).putExtra("EXTRA_FILTERS", (String) backHtmlMethod.args));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "showPay":
                // args is the order id. The reply comes from onActivityResult under
                // REQUEST_PAY_CODE.
                pubBackHtmlMethod = backHtmlMethod;
                ((H5Act) context).startActivityForResult(new Intent(context, PayAct.class).putExtra("EXTRA_ORDER_ID", (String) backHtmlMethod.args), REQUEST_PAY_CODE);
                break;
            case "titleBtn":
                final HtmlMethod titleHtmlMethod = backHtmlMethod;
                // args is a JSONObject with optional left and right entries, each with title,
                // cover and action. This action sends no reply of its own; only a goBackConfirm
                // tap does.
                final JSONObject ragJS = (JSONObject) backHtmlMethod.args;
                // The title bar is looked up in H5Act's layout and may be null; the null checks
                // guard only some of the later calls.
                final BaseTitle baseTitle = (BaseTitle) ((H5Act) context).findViewById(R.id.title);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseTitle != null) {
                            // Called first so the left button has its default back behaviour
                            // before the left entry overrides it.
                            baseTitle.registerLeftBack();
                        }
                        try {
                            if (ragJS.has("left")) {
                                baseTitle.getLeftText02().setVisibility(View.GONE);
                                JSONObject liftJS = ragJS.getJSONObject("left");
                                String title = liftJS.optString("title");
                                String cover = liftJS.optString("cover");

                                // A cover URL wins over a title: the image is bound into the left
                                // image view, and the text is used only when no cover is given.
                                if (BaseActivity.isNotNull(cover) && baseTitle != null) {
                                    x.image().bind(baseTitle.getLeftImage(), cover, ImageUtils.getImageOptions(-1));
                                } else if (BaseActivity.isNotNull(title) && baseTitle != null) {
                                    baseTitle.getLeftText().setText(title);
                                }

                                // An object under action is parsed into the action field, and the
                                // click listener reads that field at tap time. A later titleBtn
                                // therefore replaces the behaviour of this button too.
                                JSONObject o = liftJS.optJSONObject("action");
                                if (o != null) {
                                    action = AutoItem.fromJson(liftJS.getJSONObject("action").toString(), AutoItem.Action.class);
                                    baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // With no action type, the left button acts as back:
                                            // one web history step, or finish when there is none.
                                            if (action == null || action.type == null) {
                                                if (uaborWebView.getWebView().canGoBack()) {
                                                    uaborWebView.getWebView().goBack();
                                                } else {
                                                    ((Activity) context).finish();
                                                }
                                                return;
                                            }
                                            if (action.type.equals("goBackConfirm")) {
                                                baseTitle.getLeftText02().setVisibility(View.GONE);
                                                // The dialog needs exactly two labels; any other
                                                // count is replaced with 取消 ("cancel") and 确定
                                                // ("confirm").
                                                if (action.buttonText.size() != 2) {
                                                    action.buttonText.clear();
                                                    action.buttonText.add("取消");
                                                    action.buttonText.add("确定");
                                                }
                                                // The first listener replies 1 and closes the
                                                // dialog. The second replies 2 to the page and then
                                                // finishes the activity.
                                                UIUtils.alert(context, action.title, action.msg, action.buttonText.get(0), action.buttonText.get(1), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        titleHtmlMethod.code = JS_OK;
                                                        titleHtmlMethod.args = null;
                                                        callBackH5(titleHtmlMethod);
                                                        UIUtils.dismissAlertDialog();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        titleHtmlMethod.code = "2";
                                                        titleHtmlMethod.args = null;
                                                        callBackH5(titleHtmlMethod);
                                                        ((Activity) context).finish();
                                                    }
                                                });
                                            } else {
                                                // Any other action type is handed to the shared
                                                // action router used by list items.
                                                AutoAdapter.toAction(context, action);
                                            }
                                        }
                                    });
                                } else {
                                    // When action is a plain string, only "goback" is handled.
                                    // With args "-1" a tap finishes the activity; any other args
                                    // makes a tap step back once in web history.
                                    String type = liftJS.optString("action");
                                    if (type != null && type.equals("goback")) {
                                        if (liftJS.optString("args").equals("-1")) {
                                            baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ((Activity) context).finish();
                                                }
                                            });
                                        } else {
                                            baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    uaborWebView.getWebView().goBack();
                                                }
                                            });
                                        }

                                    }
                                }
                            }

                            if (ragJS.has("right")) {
                                if (baseTitle != null) {
                                    // The right button is registered empty and disabled, so a
                                    // right entry without an action shows its label or image but
                                    // does nothing when tapped.
                                    baseTitle.registerRight("");
                                    baseTitle.getRightLayout().setEnabled(false);
                                }
                                final JSONObject rightJS = ragJS.getJSONObject("right");

                                String title = rightJS.optString("title");
                                String cover = rightJS.optString("cover");
                                // As on the left, a cover image is used in place of the title
                                // text.
                                if (BaseActivity.isNotNull(cover) && baseTitle != null) {
                                    x.image().bind(baseTitle.getRightImage(), cover, ImageUtils.getImageOptions(-1));
                                } else if (BaseActivity.isNotNull(title) && baseTitle != null) {
                                    baseTitle.registerRight(title);
                                }
                                if (rightJS.has("action")) {
                                    baseTitle.getRightLayout().setEnabled(true);
                                    // Parsed once here. The examShare branch passes the type
                                    // string itself, "examShare", to shareExam as the display
                                    // type.
                                    final AutoItem.Action action1 = AutoItem.fromJson(rightJS.getJSONObject("action").toString(), AutoItem.Action.class);
                                    if (action1.type.equals("examShare")) {
                                        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new ShareUtils.Builder().setTitle(action1.title).setShareText(action1.content != null ? action1.content : action1.title).setUrl(action1.url).setImageUrl(action1.pic).setListener(new ShareUtils.ShareListener() {
                                                    @Override
                                                    public void onResult() {
                                                        // These replies go through pubBackHtmlMethod as it
                                                        // stands at tap time, which is the last deferred
                                                        // request, not titleHtmlMethod.
                                                        pubBackHtmlMethod.code = JS_OK;
                                                        pubBackHtmlMethod.args = null;
                                                        callBackH5(pubBackHtmlMethod);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        pubBackHtmlMethod.code = "-2";
                                                        pubBackHtmlMethod.args = null;
                                                        callBackH5(pubBackHtmlMethod);
                                                    }
                                                }).build().shareExam((Activity) context, action1.type);
                                            }
                                        });
                                    } else {
                                        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Other right actions re-parse the action JSON on
                                                // every tap and pass the result to the action
                                                // router.
                                                AutoItem.Action action = null;
                                                try {
                                                    action = AutoItem.fromJson(rightJS.getJSONObject("action").toString(), AutoItem.Action.class);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                AutoAdapter.toAction(context, action);
                                            }
                                        });
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "version":
                // versionCode and versionName come from this app's own package info. If that
                // lookup fails, those two keys are missing, while device model, Android release
                // and screen size are always sent.
                PackageManager manager = context.getPackageManager();
                Map<String, String> versionJSON = new HashMap<>();
                try {
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    versionJSON.put("versionCode", String.valueOf(info.versionCode));
                    versionJSON.put("versionName", info.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                versionJSON.put("phoneName", Build.MODEL);
                versionJSON.put("sdkVersion", Build.VERSION.RELEASE);
                versionJSON.put("screenWidth", String.valueOf(App.getsInstance().getScreenWidth()));
                versionJSON.put("screenHeight", String.valueOf(App.getsInstance().getScreenHeight()));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = versionJSON;
                callBackH5(backHtmlMethod);
                break;
            case "updateVerInfo":
                // The reply below goes out at once, before the server answers. On success, the
                // fetched VersionInfo goes to showDiss and then initVersion on this activity.
                BaseApi.getVersion(new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        VersionInfo info = (VersionInfo) obj;
                        VersionManager.showDiss();
                        VersionManager.initVersion((Activity) context, info);
                    }
                });

                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "setWebTitle":
                // The UI Runnable reads the title String through this field. The reply keeps args,
                // so the page gets its title back.
                pubBackHtmlMethod = backHtmlMethod;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseWebActivity) context).setTitleContent((String) pubBackHtmlMethod.args);
                    }
                });
                backHtmlMethod.code = JS_OK;
                callBackH5(backHtmlMethod);
                break;
            case "goWallet":
                context.startActivity(new Intent(context, WalletWithdrawAct.class));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goTeamShare":
                // Opens the share screen in its team-share mode.
                context.startActivity(new Intent(context, ShareAppAct.class).putExtra(ShareAppAct.EXTRA_IS_TEMA_SHARE, true));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goTeam":
                // Always opens the main screen on tab 2. args "2" also finishes this screen, and
                // args must be a String.
                context.startActivity(new Intent(context, MainAct.class).putExtra("type", (byte) 2));
                if (((String) backHtmlMethod.args).equals("2")) {
                    ((Activity)context).finish();
                }
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "isShowPromotion":
                // The answer is carried only in code: 1 when the stored SP_PRICE_CB flag is true,
                // -1 when it is false or was never stored.
                if (PreferencesUtil.getBoolean("SP_PRICE_CB", false)) {
                    backHtmlMethod.code = JS_OK;
                } else {
                    backHtmlMethod.code = "-1";
                }
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "exclusive":// 打开独家渠道
                // args must be a JSONObject; its title and key are passed to the insurance list
                // screen.
                JSONObject rag = (JSONObject) backHtmlMethod.args;
                String title = rag.optString("title");
                String key = rag.optString("key");
                context.startActivity(new Intent(context, BabyInsuranceListAct.class).putExtra("ACT_TITLE", title).putExtra("ACT_KEY", key));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "savePhoto":// 截屏保存图片
                // The screenshot is taken straight from this call, not posted to the UI thread;
                // its boolean result maps to 1 or -1.
                if (ScreenUtil.takeScreenShot((Activity) context)) {
                    backHtmlMethod.code = JS_OK;
                } else {
                    backHtmlMethod.code = "-1";
                }
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            default:
                // Unknown actions reply -3 with the message 未知动作 ("unknown action") and leave args
                // as the page sent it.
                backHtmlMethod.code = "-3";
                backHtmlMethod.msg = "未知动作";
                callBackH5(backHtmlMethod);
                XLog.e("未知动作");
                break;
        }

    }


    /**
     * The one request waiting on a screen result or share listener. Only one can wait at a time,
     * so a newer deferred action replaces it.
     */
    private HtmlMethod pubBackHtmlMethod = new HtmlMethod();
    /**
     * The request waiting on the photo dialog, crop and upload chain; it is answered only from
     * backFile.
     */
    private HtmlMethod pickHtmlMethod = new HtmlMethod();

    /**
     * Share fields shared by share, examShare and the product-choice result. They are read later
     * by Runnables on the UI thread, so they are fields rather than locals.
     */
    private String shareTitle = null;
    private String shareContent = null;
    private String shareUrl = null;
    private String sharePic = null;
    private String shareType = null;
    /**
     * Channel codes from the page's channels array for the next share; emptied after each share or
     * failed title check.
     */
    private List<String> shareList = new ArrayList<>();
    /**
     * Action for the left title button, read at tap time by the listener set in titleBtn.
     */
    private AutoItem.Action action;

    /**
     * Width of one picked image: screen width minus 30dp, split three ways. For example, a 1080 px
     * screen where 30dp is 90 px gives (1080 − 90) / 3 = 330, and itemOption then asks for 330 ×
     * 495. As a field initializer it runs at construction time, so App must already exist.
     */
    private int fileViewW = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(30.0F)) / 3;

    /**
     * The host activity must call this from its own onActivityResult. Camera and album results
     * reach cImageManager first, then this bridge's own request codes are answered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XLog.d(TAG, requestCode + "----" + resultCode);
        if (cImageManager != null) {
            cImageManager.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            // RESULT_OK gives code 1, RESULT_CANCELED gives -2 and a result code of -2 gives -1.
            // Any other code still sends a reply, with the request's fields as they were.
            case REQUEST_PAY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    pubBackHtmlMethod.action = "showPay";
                    pubBackHtmlMethod.code = "1";
                    pubBackHtmlMethod.args = null;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    pubBackHtmlMethod.action = "showPay";
                    pubBackHtmlMethod.code = "-2";
                    pubBackHtmlMethod.args = null;
                } else if (resultCode == -2) {
                    pubBackHtmlMethod.action = "showPay";
                    pubBackHtmlMethod.code = "-1";
                    pubBackHtmlMethod.args = null;
                }
                callBackH5(pubBackHtmlMethod);
                break;

            case REQUEST_LOGIN_CODE:
                // Only a successful login replies. Backing out of the login screen sends nothing
                // to the page.
                if (resultCode == Activity.RESULT_OK) {
                    pubBackHtmlMethod.code = JS_OK;
                    pubBackHtmlMethod.args = null;
                    callBackH5(pubBackHtmlMethod);
                }
                break;

            case REQUEST_AUTH_CODE:
                // Only success replies, and args is left as the page's original value.
                if (resultCode == Activity.RESULT_OK) {
                    pubBackHtmlMethod.code = JS_OK;
                    callBackH5(pubBackHtmlMethod);
                }
                break;

            case REQUEST_CHIOCE_PRODUCT:
                // The share data is the args stored by shareProduct. It is parsed exactly as in
                // the share action, with the same fallbacks and channel collection.
                if (resultCode == Activity.RESULT_OK) {
                    JSONObject ragJS;
                    shareTitle = null;
                    try {
                        ragJS = (JSONObject) pubBackHtmlMethod.args;
                        shareTitle = ragJS.optString("title");
                        shareContent = ragJS.optString("content");
                        if (TextUtils.isEmpty(shareContent)) {
                            shareContent = ragJS.optString("subtitle");
                        }
                        shareUrl = ragJS.optString("url");
                        sharePic = ragJS.optString("pic");
                        if (TextUtils.isEmpty(sharePic)) {
                            sharePic = ragJS.optString("img");
                        }
                        JSONArray jsonArra = ragJS.optJSONArray("channels");
                        if (jsonArra != null && jsonArra.length() > 0) {
                            for (int i = 0; i < jsonArra.length(); i++) {
                                shareList.add((String) jsonArra.get(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing title ends here with -1 and clears the channels, as in share.
                    if (!BaseActivity.isNotNull(shareTitle)) {
                        shareList.clear();
                        pubBackHtmlMethod.code = "-1";
                        pubBackHtmlMethod.args = null;
                        pubBackHtmlMethod.msg = "share title is null";
                        callBackH5(pubBackHtmlMethod);
                        break;
                    }
                    XLog.d(TAG, sharePic);
                    String urlSub = "";
                    // The chosen product comes back as the ins extra and is appended to the share
                    // URL. For example, a URL ending in ?x=1 with ins &y=2 ends in ?x=1&y=2. With
                    // no data or no extra the URL is shared unchanged.
                    if (data != null) {
                        if (data.hasExtra("ins")) {
                            urlSub = data.getStringExtra("ins");
                            XLog.d(TAG, urlSub);
                            XLog.d(TAG, shareUrl + urlSub);
                        }
                    }
                    final String finalUrlSub = urlSub;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same channel mapping as in share: "1" → 1, "2" → 2, "3" → 16, and an
                            // empty list gives {1,2}.
                            int shareType[];
                            if (shareList.size() == 0) {
                                shareType = new int[]{1, 2};
                            } else {
                                shareType = new int[shareList.size()];
                                for (int i = 0; i < shareList.size(); i++) {
                                    if (shareList.get(i).equals("1")) {
                                        shareType[i] = 1;
                                    }
                                    if (shareList.get(i).equals("2")) {
                                        shareType[i] = 2;
                                    }
                                    if (shareList.get(i).equals("3")) {
                                        shareType[i] = 16;
                                    }
                                }
                            }
                            new ShareUtils.Builder()
                                    .setTitle(shareTitle)
                                    .setShareText(BaseActivity.isNotNull(shareContent) ? shareContent : shareTitle)
                                    .setUrl(shareUrl + finalUrlSub)
                                    .setImageUrl(sharePic)
                                    .setListener(new ShareUtils.ShareListener() {
                                @Override
                                public void onResult() {
                                    pubBackHtmlMethod.code = JS_OK;
                                    pubBackHtmlMethod.args = null;
                                    callBackH5(pubBackHtmlMethod);
                                }

                                @Override
                                public void onCancel() {
                                    pubBackHtmlMethod.code = "-2";
                                    pubBackHtmlMethod.args = null;
                                    callBackH5(pubBackHtmlMethod);
                                }
                            }).build().share((Activity) context, shareType);
                            shareList.clear();
                        }
                    });

                }
                break;
        }
    }

    /**
     * Replies by loading a javascript: URL whose argument is response.toString() placed as is. The
     * page's own callback name is used when given; otherwise the page must define a global appCall
     * function. The call is posted to the UI thread because the web view must be used there, and
     * this may run from the bridge thread or a network callback.
     */
    private void callBackH5(final HtmlMethod response) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.isNotNull(response.callback)) {
                    XLog.d(TAG, "javascript:" + response.callback + "(" + response.toString() + ")");
                    uaborWebView.loadUrl("javascript:" + response.callback + "(" + response.toString() + ")");
                } else {
                    XLog.d(TAG, "javascript:appCall(" + response.toString() + ")");
                    uaborWebView.loadUrl("javascript:appCall(" + response.toString() + ")");
                }
            }
        });

    }

    /**
     * Builds a new image manager per pick with a 2:3 crop and an output size of fileViewW by
     * fileViewW × 3 / 2. It then starts the camera for position 0 or the album for position 1,
     * following photoStr's order. Other groups and positions do nothing.
     */
    @Override
    public void itemOption(int optionGroup, String title, int position) {
        switch (optionGroup) {
            case OPTION_FILE_GROUP:
                cImageManager = new CImageManager.Builder().
                        setAspectX(2).
                        setAspectY(3).
                        setOutputX(fileViewW).
                        setOutputY(fileViewW * 3 / 2).
                        setImageType(3).
                        build((Activity) context);
                cImageManager.setOnImageBackListener(this);
                if (position == 0) {
                    cImageManager.start(CImageManager.REQUEST_CAMERA);
                } else if (position == 1) {
                    cImageManager.start(CImageManager.REQUEST_ALBUM);
                }
                break;
        }
    }

    /**
     * Called by the image manager with the cropped local file. It fetches an upload token for type
     * "image", uploads file.path with that token, and answers the waiting pickPic request with the
     * returned URL.
     */
    @Override
    public void backFile(final CImageManager.LocalFile file) {
        if (cImageManager.imageType == 3) {
            // The loading dialog stays up through the token request and the upload; both outcomes
            // of the upload close it.
            UIUtils.showLoadingDialog(context);
            FileApi.getUploadToken("image", new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // No key of its own is given with the upload, so the stored key is read back
                    // from the response and kept on the file.
                    App.getsInstance().uploadManager.put(file.path, null, (String) obj,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        UIUtils.dismissLoadingDialog();
                                        try {
                                            file.key = response.getString("key");
                                            final String url = response.getString("url");
                                            try {
                                                Map<String, String> map = new HashMap<>();
                                                // The page receives the uploaded image as {"imgUrl":
                                                // url} in args with code 1.
                                                map.put("imgUrl", url);

                                                pickHtmlMethod.args = map;
                                                pickHtmlMethod.code = JS_OK;
                                                callBackH5(pickHtmlMethod);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A failed upload shows the toast 图片上传失败 ("image upload
                                        // failed"), logs the error and replies -1 with no args.
                                        UIUtils.dismissLoadingDialog();
                                        UIUtils.toastShort("图片上传失败");
                                        XLog.e("upload err :" + info.error);
                                        pickHtmlMethod.code = "-1";
                                        pickHtmlMethod.args = null;
                                        callBackH5(pickHtmlMethod);
                                    }
                                }
                            }, null);
                }

                @Override
                public void onFail(int ret, String msg) {
                    super.onFail(ret, msg);
                    pickHtmlMethod.code = "-1";
                    pickHtmlMethod.args = null;
                    callBackH5(pickHtmlMethod);
                }
            });
        }
    }

    @Override
    public void getFileErr(String errMsg) {
    }
}
