/*
 * Wraps the user-account HTTP endpoints as static methods. Each method builds a URL from
 * HOME_PATH, getHomePath() or getBasePath() plus an endpoint path, and fills a string-to-string
 * parameter map. It then passes both to the inherited request together with an anonymous
 * AsyncCallback that relays the outcome to the caller's callback. Some methods pass the raw
 * response through, while others first parse it into Account, Auth, QrCode, Areas or WheelItem
 * lists. getUserInfo also pushes the fetched Account into the local greenDAO friend and new-friend
 * tables. Nothing is kept between calls, because the only fields are constants.
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.green.dao.Areas;
import com.green.dao.Friends;
import com.green.dao.FriendsDao;
import com.green.dao.NewFriend;
import com.green.dao.NewFriendDao;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.friend.newfriend.NewFriendAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Auth;
import com.lordemex.ui.bean.entity.QrCode;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.citywheel.WheelViewBuilder;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserApi extends BaseApi {

    /**
     * Parses the response into an Account. An exception thrown by callback.onSuccess is only
     * logged, so the caller never gets onFail(-1, "err") after onSuccess has already run.
     */
    public static void login(String mobile, String pwd, String code,
                             final AsyncCallback callback) {
        // Built on HOME_PATH with a v4 path; the password goes under the key "pwd", unlike
        // resetPwd and setPwd, which use "password".
        String url = HOME_PATH + "v4/user/login";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        params.put("code", code);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // An unparsable body throws here and falls to the outer catch, which logs the
                    // raw response and reports onFail(-1, "err").
                    Account user = Account.fromJson((String) obj, Account.class);
                    // With a null callback the response is still parsed, but nothing is reported,
                    // and a parse failure only prints a stack trace.
                    if (callback != null)    try {
                        callback.onSuccess(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        XLog.e((String) obj);
                        callback.onFail(-1, "err");
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // Server failures are forwarded with their original code and message.
                if (callback != null)    callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Only success is relayed. The anonymous callback doesn't override onFail, so a failed request
     * never reaches the caller's callback from this method. callback is dereferenced without a
     * check, so it must be non-null.
     */
    public static void register(String mobile, String password, final AsyncCallback callback) {
        String url = getHomePath() + "v6/user/user-register";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

        });
    }

    /**
     * Same success-only relay as register, but the response is parsed into an Auth before it is
     * handed on.
     */
    public static void isRegister(String mobile, final AsyncCallback callback) {
        String url = getHomePath() + "v6/user/user-is-exist";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Auth auth = Auth.fromJson((String) obj, Auth.class);
                callback.onSuccess(auth);
            }

        });
    }

    /**
     * Success-only relay like register; callback must be non-null.
     */
    public static void updateMobile(String mobile, String code, final AsyncCallback callback) {
        String url = getHomePath() + "v6/user/update-mobile";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

        });
    }

    /**
     * Success-only relay like register; the order of the put calls has no effect because the
     * parameters go into a HashMap.
     */
    public static void authCode(String mobile, String code, final AsyncCallback callback) {
        String url = getHomePath() + "v6/user/check-code";
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("mobile", mobile);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
        });
    }

    /**
     * Forwards both outcomes unchanged. type is sent as a plain String and isn't checked against
     * the CAPTCHA_TYPE_ constants below.
     */
    public static void reqCode(String mobile, String type, final AsyncCallback callback) {
        String url = getBasePath() + "/user/send-code";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * pwd is sent under the key "password", and the code is included so the server can pair it
     * with the mobile.
     */
    public static void resetPwd(String mobile, String pwd, String code, final AsyncCallback callback) {
        String url = getBasePath() + "/user/reset-password";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", pwd);
        params.put("code", code);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Code-type strings; reqCode takes its type argument as a free String, so nothing here
     * enforces these values.
     */
    public static final String CAPTCHA_TYPE_REGISTER = "register";
    public static final String CAPTCHA_TYPE_REPLACE = "replace";
    public static final String CAPTCHA_TYPE_LOGIN = "login";
    public static final String CAPTCHA_TYPE_FIND_PWD = "resetpwd";
    public static final String CAPTCHA_TYPE_PAY_PWD = "resetpaypwd";
    public static final String CAPTCHA_TYPE_BIND_CARD = "bindcard";
    public static final byte LOGIN_TYPE_PWD = 1;
    public static final byte LOGIN_TYPE_CODE = 2;
    public static final byte LOGIN_TYPE_WX = 3;

    /**
     * The alias argument is sent under the key "alias".
     */
    public static void gerenCard(String mid, String alias, final AsyncCallback callback) {
        // Both outcomes are forwarded without null checks, so callback must be non-null.
        String url = HOME_PATH + "v6/user/add-alias";
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("alias", alias);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }

    public static void getUserInfo(final String mid, final AsyncCallback callback) {
        // This path keeps a trailing slash; mid is still sent in the parameter map rather than
        // appended to the path.
        String url = HOME_PATH + "v4/user/info/";
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // Parsed before anything else, so a bad body skips both the caller's onSuccess
                    // and the database sync.
                    final Account user = Account.fromJson((String) obj, Account.class);
                    // The caller gets the Account before the local sync runs. An exception thrown
                    // from this onSuccess is caught by the outer handler, which then also calls
                    // onFail(-1, ...).
                    if (callback != null)    callback.onSuccess(user);
                    // The inner try keeps database errors from turning a delivered success into an
                    // onFail.
                    try {
                    // The sync runs only for another user's profile while logged in. The test uses
                    // the requested mid argument, but the queries below key on the parsed
                    // user.mid.
                    if (App.getsInstance().isLogin() && mid != null && !mid.equals(App.getsInstance().getUser_2().mid)) {
                        // Collects every NewFriend row whose AuthorId equals the fetched user's
                        // mid; any hit makes the new-friend entry update with the server's
                        // friend_status.
                        List<NewFriend> newFriends = DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder().where(NewFriendDao.Properties.AuthorId.eq(user.mid)).list();
                        if (newFriends.size() > 0) {
                            //区分新朋友要否更新
                            NewFriendAct.updateNewFriendDB(user, user.friend_status, -1);
                        }
                        // Looks for a Friends row that both belongs to the logged-in user (UserId)
                        // and points at the fetched user (MId).
                        Query<Friends> friendsQueryOne = DBManager.getInstance().getDaoSession()
                                .getFriendsDao()
                                .queryBuilder().where(
                                        FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)
                                        , FriendsDao.Properties.MId.eq(user.mid))
                                .build();
                        // list() runs the query; any matching row means the user is a stored
                        // friend, so the cached friend entry is refreshed from the new Account.
                        if (friendsQueryOne.list().size() > 0) {
                            XLog.d("friendsQueryOne.list().size()");
                            FriendListAct.updateFriendDB(user);
                        }
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // A parse failure lands here; database sync errors are caught above.
                    e.printStackTrace();
                    // Reported with code -1 and a fixed message instead of the server's text.
                    if (callback != null)    callback.onFail(-1, "数据异常");
                }

            }

            @Override
            public void onFail(int ret, String msg) {
                // Unlike the success path, this forwards without a null check.
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Copies every editable field of account into the map, nulls included, so account must be
     * non-null. The whole profile is sent on each call, not only the changed fields.
     */
    public static void updateUserInfo(Account account, final AsyncCallback callback) {
        String url = getBasePath() + "/user/modify";
        Map<String, String> params = new HashMap<>();
        params.put("mid", account.mid);
        params.put("nick_name", account.nick_name);
        params.put("self_sign", account.self_sign);
        // sex is converted with String.valueOf, so a value of 1 is sent as "1".
        params.put("sex", String.valueOf(account.sex));
        params.put("avatar", account.avatar);
        params.put("company", account.company);
        params.put("member_position", account.member_position);
        params.put("company_province", account.company_province);
        params.put("company_city", account.company_city);
        params.put("company_region", account.company_region);
        params.put("company_address", account.company_address);
        params.put("join_at", account.join_at);
        // Two keys differ from their field names: miens goes out as "mien" and rec_products as
        // "rec_product".
        params.put("mien", account.miens);
        params.put("rec_product", account.rec_products);
        params.put("mail", account.mail);
        params.put("province", account.province);
        params.put("city", account.city);
        params.put("county", account.county);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }


    /**
     * The arguments are ordered marketId then userId, while the map keys are "userId" and
     * "marketId".
     */
    public static void updateIns(final String marketId, final String userId, final AsyncCallback callback) {
        String url = HOME_PATH + "v6/user/modify-rec-product";
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("marketId", marketId);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Only the marketId is sent; no user id is included, unlike updateIns.
     */
    public static void delIns(String marketId, final AsyncCallback callback) {
        String url = HOME_PATH + "v6/user/del-rec-product";
        Map<String, String> params = new HashMap<>();
        params.put("marketId", marketId);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Passes null rather than an empty map as params. The anonymous TypeToken subclass keeps the
     * generic List<WheelItem> type for parsing. Parsing isn't wrapped in a try, so an exception
     * from fromJson propagates out of onSuccess.
     */
    public static void positions(final AsyncCallback callback) {
        String url = getBasePath() + "/user/positions";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<WheelViewBuilder.WheelItem> wheelItems = WheelViewBuilder.WheelItem.fromJson((String) obj
                        , new TypeToken<List<WheelViewBuilder.WheelItem>>() {
                        });
                callback.onSuccess(wheelItems);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Same flow as positions against the companies endpoint, with the same WheelItem list result.
     */
    public static void companies(final AsyncCallback callback) {
        String url = getBasePath() + "/user/companies";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<WheelViewBuilder.WheelItem> wheelItems = WheelViewBuilder.WheelItem.fromJson((String) obj
                        , new TypeToken<List<WheelViewBuilder.WheelItem>>() {
                        });
                callback.onSuccess(wheelItems);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * On failure, AsyncCallback's own onFail runs first through super, then the caller's callback
     * gets the same code and message.
     */
    public static void delCollect(String aid, final AsyncCallback callback) {
        String url = HOME_PATH + "v5/collect/cancel";
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Success-only: the response becomes a QrCode; failures aren't relayed to the caller.
     */
    public static void qrCode(final AsyncCallback callback) {
        String url = getBasePath() + "/user/qrcode";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                QrCode qrCode = QrCode.fromJson((String) obj, QrCode.class);
                callback.onSuccess(qrCode);
            }
        });
    }

    /**
     * Success-only: the response is parsed into an Auth.
     */
    public static void authInfo(final AsyncCallback callback) {
        String url = HOME_PATH + "v4/user/auth-status";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Auth auth = Auth.fromJson((String) obj, Auth.class);
                callback.onSuccess(auth);
            }
        });
    }

    /**
     * The token is sent under "device_token"; success-only relay with the raw response.
     */
    public static void upToken(String token, final AsyncCallback callback) {
        String url = HOME_PATH + "v3/common/up-device-token";
        Map<String, String> params = new HashMap<>();
        params.put("device_token", token);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
        });
    }

    /**
     * The real name and ID number go as "realname" and "idcard". Failure runs super.onFail before
     * forwarding, like delCollect.
     */
    public static void auth(String realname, String idcard, final AsyncCallback callback) {
        String url = getBasePath() + "/user/auth";
        Map<String, String> params = new HashMap<>();
        params.put("realname", realname);
        params.put("idcard", idcard);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * The card value goes under "card"; failure is handled like delCollect.
     */
    public static void authCard(String card, final AsyncCallback callback) {
        String url = getBasePath() + "/user/auth-certify";
        Map<String, String> params = new HashMap<>();
        params.put("card", card);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Uses a v4 HOME_PATH endpoint with key "id_card"; failure is handled like delCollect.
     */
    public static void authIdCard(String id_card, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/user/verify-card";
        Map<String, String> params = new HashMap<>();
        params.put("id_card", id_card);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * The Auth fields are renamed on the wire: idcard_front_img becomes "card_front_img",
     * idcard_back_img becomes "card_back_img", and zhiye_no becomes "zhiye". Success-only relay.
     */
    public static void uploadAuthInfo(Auth auth, final AsyncCallback callback) {
        String url = getBasePath() + "/user/upload-auth";
        Map<String, String> params = new HashMap<>();
        params.put("card_front_img", auth.idcard_front_img);
        params.put("card_back_img", auth.idcard_back_img);
        params.put("zhiye", auth.zhiye_no);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
        });
    }

    /**
     * Sends the new password under "password"; success-only, and callback must be non-null.
     */
    public static void setPwd(String pwd, final AsyncCallback callback) {
        String url = getBasePath() + "/user/set-password";
        Map<String, String> params = new HashMap<>();
        params.put("password", pwd);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
        });
    }


    /**
     * userIds is sent as one string under the key "to", unchanged; success-only relay.
     */
    public static void shareTeam(String userIds, final AsyncCallback callback) {
        String url = getBasePath() + "/sns/req-team";
        Map<String, String> params = new HashMap<>();
        params.put("to", userIds);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
        });
    }

    /**
     * Unlike most methods here, both paths are null-guarded, so a null callback is allowed.
     */
    public static void setPayPwd(String pwd, final AsyncCallback callback) {
        String url = getBasePath() + "/user/set-pay-pwd";
        Map<String, String> params = new HashMap<>();
        params.put("pay_pwd", pwd);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * Sends both the old and the new pay password; both paths are null-guarded.
     */
    public static void resetPayPwd(String oldPayPwd, String newPayPwd, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/user/reset-pay-pwd";
        Map<String, String> params = new HashMap<>();
        params.put("old_pay_pwd", oldPayPwd);
        params.put("new_pay_pwd", newPayPwd);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    public static void resetHotCity(final AsyncCallback callback) {
        // Sends an empty map rather than null. Parsing into an Areas list happens only when a
        // callback is present, so a null callback skips it.
        String url = getBasePath() + "/index/hot-city";
        Map<String, String> params = new HashMap<>();

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    List<Areas> areas = Areas.fromJson((String) obj, new TypeToken<List<Areas>>() {});
                    callback.onSuccess(areas);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });

    }

    /**
     * Sends an empty map; success-only, and callback must be non-null.
     */
    public static void authProfession(final AsyncCallback callback) {
        String url = getBasePath() + "/user/skip-auth-card";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }
        });
    }

    /**
     * Relationship codes 0 to 3; SELF is written in hex but equals 3, so the four values are
     * consecutive.
     */
    public static final int USER_RELATIONSHIP_DEF = 0;
    public static final int USER_RELATIONSHIP_ONE = 1;
    public static final int USER_RELATIONSHIP_FRIEND = 2;
    public static final int USER_RELATIONSHIP_SELF = 0x00000003;
    /**
     * Auth-state codes 0 to 3, a separate set that reuses the same numbers as the relationship
     * codes.
     */
    public static final int AUTH_TYPE_NOT_APPLY = 0;
    public static final int AUTH_TYPE_APPLYING = 1;
    public static final int AUTH_TYPE_SUCCESS = 2;
    public static final int AUTH_TYPE_REJECT = 3;
}
