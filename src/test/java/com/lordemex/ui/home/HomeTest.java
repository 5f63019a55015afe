package com.lordemex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.green.dao.Areas;
import com.green.dao.AreasDao;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.customer.CustomerAct;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.login.LoginAct;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.activity.mall.MallListAct;
import com.lordemex.ui.activity.mall.city.CityListAct;
import com.lordemex.ui.activity.mall.insurance.GiveInsuranceListAct;
import com.lordemex.ui.activity.mall.order.OrderDetailAct;
import com.lordemex.ui.activity.money.InsCarAct;
import com.lordemex.ui.activity.money.InsuranceListAct;
import com.lordemex.ui.activity.news.NewsAct;
import com.lordemex.ui.activity.poster.PosterHomeAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.PDFReadAct;
import com.lordemex.ui.html.XWebView;
import com.lordemex.ui.utils.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** J09 home feed, J10 server-driven links, J11 web pages with the native bridge. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The account JSON returned by the login in setUp; its mid is compared with what the bridge
     * returns and is the receiver of the IM pushes.
     */
    private JSONObject me;

    /**
     * Runs before every test, so each test starts logged in again as the same account, whatever an
     * earlier test did to the login.
     */
    @Before
    public void setUp() throws Exception {
        me = AppRunner.loggedIn("13900000601", "abc123");
    }

    /**
     * Returns the MainAct only once the home feed shows the product title 安心综合意外险, which marks the
     * served feed as drawn, so callers can search the view tree right away.
     */
    private static MainAct main(Intent intent) {
        MainAct main = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        try {
            // If the wait fails, the catch replaces the bare AssertionError with one whose message
            // is every text on screen, so a failed run shows what the feed held instead.
            AppRunner.idleUntil(() -> AppRunner.texts(main.getWindow().getDecorView()).contains("安心综合意外险"), 10000);
        } catch (AssertionError e) {
            throw new AssertionError(AppRunner.texts(main.getWindow().getDecorView()).toString());
        }
        return main;
    }

    /** The first view under root whose AutoItem tag has an action of the type. */
    private static View cell(View root, String type) {
        // Depth-first and pre-order: the root is tested before its children, and children in index
        // order, so the first match in drawing order wins; a tag whose action is null is passed
        // over instead of throwing.
        if (root.getTag() instanceof AutoItem && ((AutoItem) root.getTag()).action != null
                && type.equals(((AutoItem) root.getTag()).action.type)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = cell(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        // Null tells the caller's loop that this subtree has no match, so the search moves on to
        // the next sibling.
        return null;
    }

    /** A hot-city cell of CityListAct (its tag is the Areas row). */
    private static View hotCity(View root, String name) {
        // Only a TextView tagged with an Areas row counts, so a search result or label with the
        // same name cannot match; contentEquals compares the CharSequence without copying it to a
        // String.
        if (root instanceof TextView && root.getTag() instanceof Areas && name.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = hotCity(((ViewGroup) root).getChildAt(i), name);
                if (v != null) return v;
            }
        return null;
    }

    @Test
    public void J09_homeFeedListsTheServedItemsShowsThePopUpOnceAndChoosesACity() {
        MainAct main = main(new Intent());
        List<String> texts = AppRunner.texts(main.getWindow().getDecorView());
        // The expected header contains a full-width space, so a plain space in its place would not
        // match.
        assertTrue(texts.toString(), texts.contains("热销保险　更多"));

        // the campaign pop-up comes 2 s after start; its button opens the campaign page
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        // getLatestDialog returns the newest dialog made in the process, so keeping this reference
        // lets the identity check further down tell whether a second one was created.
        Dialog pop = ShadowDialog.getLatestDialog();
        pop.findViewById(R.id.dialog_act_btn).performClick();
        // getNextStartedActivity hands back queued intents oldest first, so this is the one the
        // pop-up button fired.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(H5Act.class.getName(), page.getComponent().getClassName());
        // The url extra must be absolute: the backend's base URL followed by h5/page/campaign.
        assertEquals(AppRunner.backend.baseUrl + "h5/page/campaign", page.getStringExtra("url"));
        // once seen, the same campaign does not pop up again
        main(new Intent());
        // The pop-up is requested only after a delay, so the test has to wait past it before
        // concluding that none came.
        waitForPop();
        // Reference equality: had the second MainAct shown the campaign again, the latest dialog
        // would be a new object.
        assertTrue(ShadowDialog.getLatestDialog() == pop);

        // the city: the title's left side opens CityListAct, where a hot city (served by the backend) is chosen
        AppRunner.idleUntil(() -> DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder()
                .where(AreasDao.Properties.Level.eq(2)).count() > 40, 10000);
        // The click waits until more than 40 level-2 area rows are stored, so the city list has
        // data when it opens; the table fills while the test idles.
        main.findViewById(R.id.base_title_left_layout).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // AppRunner.start launches the intent MainAct fired and returns the CityListAct it made,
        // so its view tree can be searched.
        CityListAct city = (CityListAct) AppRunner.start(pick);
        AppRunner.idleUntil(() -> hotCity(city.getWindow().getDecorView(), "上海市") != null, 10000);
        hotCity(city.getWindow().getDecorView(), "上海市").performClick();
        // Picking a hot city finishes CityListAct with RESULT_OK. The result is then passed back
        // to MainAct by hand with null data, so MainAct must take the chosen city from somewhere
        // other than the result intent to update its title and App's cityId.
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("上海市", ((TextView) main.findViewById(R.id.base_title_left_tv)).getText().toString());
        assertEquals("310100", App.getsInstance().cityId);
    }

    @Test
    public void J10_feedItemsDeepLinksAndImNoticesOpenTheirScreens() throws Exception {
        MainAct main = main(new Intent());
        View feed = main.getWindow().getDecorView();
        // Each pair maps an action type found on a feed cell to the activity its click must start;
        // the type also serves as the assertion message, so a failure names the route.
        String[][] routes = {{"search", MallListAct.class.getName()}, {"giving", GiveInsuranceListAct.class.getName()},
                {"ins_list", InsuranceListAct.class.getName()}, {"ins_car", InsCarAct.class.getName()},
                {"poster", PosterHomeAct.class.getName()}, {"customer", CustomerAct.class.getName()},
                {"news_list", NewsAct.class.getName()}, {"friends", FriendListAct.class.getName()}, {"web", H5Act.class.getName()}};
        for (String[] r : routes) {
            // cell returns the first cell with that action type, so the served feed must hold at
            // least one cell for every type listed.
            cell(feed, r[0]).performClick();
            assertEquals(r[0], r[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // a product cell opens its web page in H5Act
        AutoItem ins = (AutoItem) cell(feed, "web").getTag();
        cell(feed, "web").performClick();
        // The started intent is launched for real, which gives an H5Act whose web view has loaded
        // the product page.
        H5Act page = (H5Act) AppRunner.start(shadowOf(main).getNextStartedActivity());
        assertEquals(ins.action.url, shadowOf(webView(page)).getLastLoadedUrl());

        // a deep link (lordemex://open?...) opens its screen through the same router
        MainAct linked = main(new Intent(Intent.ACTION_VIEW, Uri.parse("lordemex://open?type=orderDetail&id=77")));
        Intent order = shadowOf(linked).getNextStartedActivity();
        assertEquals(OrderDetailAct.class.getName(), order.getComponent().getClassName());
        assertEquals("77", order.getStringExtra("EXTRA_ORDER_ID"));

        // an IM notice (P2P custom push) is shown as a notification that opens its action's screen
        AppRunner.loggedIn("13900000601", "abc123"); // the login broadcast logs the running app into IM
        // The push payload is a JSON string: isnotify 1 makes it show as a notification, and ac
        // carries an action of the same shape as the feed cells, here type giving.
        YWAPI.receivePush(me.optString("mid"), "system", new JSONObject().put("title", "新的赠险上线了").put("isnotify", 1)
                .put("ac", new JSONObject().put("type", "giving")).toString());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification means this push made one and nothing else had been posted
        // before it.
        assertEquals(1, shown.size());
        assertEquals("新的赠险上线了", shadowOf(shown.get(0)).getContentText());
        // The notification's saved intent targets GiveInsuranceListAct, the same screen the giving
        // route opens from the feed.
        assertEquals(GiveInsuranceListAct.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // two more notices in the same second: none replaces another, and each opens its own page
        for (String path : new String[]{"a", "b"}) {
            // Both notices are sent right after each other, within the same second, each with a
            // web action of its own url.
            YWAPI.receivePush(me.optString("mid"), "system", new JSONObject().put("title", "页面" + path).put("isnotify", 1)
                    .put("ac", new JSONObject().put("type", "web").put("url", "https://example.com/" + path)).toString());
        }
        shown = shadowOf(nm).getAllNotifications();
        // With the first notice still posted, three notifications must be present; a notice that
        // reused an earlier notification id would leave fewer.
        assertEquals(3, shown.size());
        // findFirst().get() throws if no notification shows 页面a; its saved intent must carry its
        // own url, not that of the notice posted after it.
        Notification a = shown.stream().filter(n -> "页面a".contentEquals(shadowOf(n).getContentText())).findFirst().get();
        assertEquals("https://example.com/a", shadowOf(a.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    private static android.webkit.WebView webView(H5Act page) {
        // The XWebView is the first child of base_web_layout, and getWebView().getView() is cast
        // to the platform WebView so Robolectric's shadow can report loaded URLs and JavaScript
        // interfaces.
        XWebView x = (XWebView) ((ViewGroup) page.findViewById(R.id.base_web_layout)).getChildAt(0);
        return (android.webkit.WebView) x.getWebView().getView();
    }

    private static XWebView xWeb(H5Act page) {
        // Same lookup as webView, but it keeps the XWebView so tests can reach its javaScript
        // handler and loadUrl.
        return (XWebView) ((ViewGroup) page.findViewById(R.id.base_web_layout)).getChildAt(0);
    }

    /** What the app last answered the page: the JSON given to javascript:<callback>(...). */
    private static JSONObject answer(H5Act page, String callback) throws Exception {
        // Idling first lets the app finish its answer; only the last loaded URL is read, so any
        // later load would hide the answer.
        AppRunner.idleFor(100);
        String js = shadowOf(webView(page)).getLastLoadedUrl();
        // The message of a failed check is the whole loaded URL, so a mismatch shows what was
        // loaded instead.
        assertTrue(js, js.startsWith("javascript:" + callback + "("));
        // The JSON sits between the opening text and the final character, which must be the
        // closing parenthesis: javascript:onUser({...}) yields {...}.
        return new JSONObject(js.substring(("javascript:" + callback + "(").length(), js.length() - 1));
    }

    @Test
    public void J11_webPageOpensAndItsBridgeRunsTheAppsCode() throws Exception {
        String url = AppRunner.backend.baseUrl + "h5/page/campaign";
        H5Act page = (H5Act) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), H5Act.class).putExtra("url", url));
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        assertNotNull(shadowOf(webView(page)).getJavascriptInterface(XWebView.JS_NAME)); // window.app, as on a normal start

        // the page asks for the user: the account comes back without its password
        xWeb(page).javaScript.todo("{\"action\":\"getUserInfo\",\"callback\":\"onUser\"}");
        // The reply wraps the account in args; its mid must match the login and no pwd key may be
        // present.
        JSONObject user = answer(page, "onUser").getJSONObject("args");
        assertEquals(me.optString("mid"), user.optString("mid"));
        assertFalse(user.has("pwd"));

        // pickPic: the user picks a picture from the album, the app uploads it and answers its URL
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The bytes are a marker, not a real image: the last check reads the uploaded file back
        // and compares them.
        Files.write(picked.toPath(), "PNGDATA-1234".getBytes());
        IntentFilter album = new IntentFilter(Intent.ACTION_PICK);
        album.addCategory(Intent.CATEGORY_DEFAULT);
        album.addDataType("image/*");
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(gallery, album);
        xWeb(page).javaScript.todo("{\"action\":\"pickPic\",\"callback\":\"onPic\"}");
        AppRunner.idleFor(100);
        // The choice dialog is the newest one; the click goes to the parent of the matching text,
        // the row expected to carry the listener.
        Dialog choose = ShadowDialog.getLatestDialog();
        ((View) text(choose.getWindow().getDecorView(), "从手机相册选择").getParent()).performClick();
        // getNextStartedActivityForResult shows the album was opened for a result; the picked
        // file's URI then comes back as that result's data.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload runs only after the result arrives, so the test waits until the web view has
        // loaded the onPic callback before parsing it.
        AppRunner.idleUntil(() -> shadowOf(webView(page)).getLastLoadedUrl().startsWith("javascript:onPic("), 10000);
        String imgUrl = answer(page, "onPic").getJSONObject("args").getString("imgUrl");
        // Opening imgUrl fetches the stored file from the test backend; equal bytes show the
        // picked file was uploaded unchanged.
        try (InputStream in = new URL(imgUrl).openStream()) {
            assertEquals("PNGDATA-1234", new String(readAll(in)));
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks; read returns -1 at the end of the stream,
     * and the > 0 test stops there.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /**
     * Same depth-first search as hotCity, but it matches any TextView by its exact text.
     */
    private static View text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    @Test
    public void popUpShowsTheNewestShownCampaignAndNoneWhenHidden() throws Exception {
        // table returns the backend's live map of campaign rows, so edits here change what the
        // server serves; the finally block restores them so later tests see the usual campaign.
        Map<String, JSONObject> campaigns = AppRunner.backend.table("campaign");
        // With campaign 1 hidden and no other campaign, no dialog may appear; the null check also
        // relies on this test having made no dialog before.
        campaigns.get("1").put("hidden", 1);
        main(new Intent());
        waitForPop();
        assertNull(ShadowDialog.getLatestDialog());
        // a new campaign pops up even though the earlier one had been seen
        PreferencesUtil.putBoolean(MainAct.SP_POP_SHOW_KEY + "_1", true);
        // The new campaign row uses id 2, with hidden 0 so it can be served.
        campaigns.put("2", new JSONObject().put("id", "2").put("image", "seed/icon-7.png").put("url", "h5/page/spring").put("hidden", 0));
        try {
            main(new Intent());
            AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
            // The close button must dismiss the pop-up without starting anything the test then
            // reads.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_act_close_btn).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            campaigns.remove("2");
            campaigns.get("1").put("hidden", 0);
        }
    }

    /** The pop-up is asked for 2 s after start; waits for the answer. */
    private static void waitForPop() {
        // idleFor covers the 2 s delay before the pop-up is asked for; the second wait spins until
        // 1.5 s of real clock time has passed, giving the answer time to arrive even if it does
        // not follow the looper's clock.
        AppRunner.idleFor(2500);
        long end = System.currentTimeMillis() + 1500;
        AppRunner.idleUntil(() -> System.currentTimeMillis() > end, 5000);
    }

    /** The phone's geocoder: answers the address set here. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Static, so a value set in one test stays for later ones; it defaults to an empty list,
         * which is an answer with no address.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns whatever list the test stored.
            return answer;
        }
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void cityListSearchesTheAreaTableAndOffersTheLocatedCity() {
        main(new Intent());
        AppRunner.idleUntil(() -> DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder()
                .where(AreasDao.Properties.Level.eq(2)).count() > 40, 10000);
        // the phone knows where it is: Shenzhen
        Application app = RuntimeEnvironment.getApplication();
        // The permission, the enabled GPS provider and the last known location are all set before
        // CityListAct is built, so its location lookup at start-up finds a position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setLocality("深圳市");
        address.setAddressLine(0, "深圳市福田区");
        // The shadowed geocoder then turns that position into this address, whatever the
        // coordinates are.
        PhoneGeocoder.answer = Collections.singletonList(address);

        CityListAct city = Robolectric.buildActivity(CityListAct.class).setup().get();
        // The locality fills the GPS label, while the first address line is stored in App.address.
        assertEquals("定位城市：深圳市", ((TextView) city.findViewById(R.id.act_city_gps_tv)).getText().toString());
        assertEquals("深圳市福田区", App.getsInstance().address);
        // searching by pinyin keeps the matching cities of the area table
        ((EditText) city.findViewById(R.id.act_city_search_et)).setText("hangzhou");
        ListView list = city.findViewById(R.id.act_city_lv);
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount();
        assertEquals(1, rows);
        // Position getHeaderViewsCount() is the first data row, just past the headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(city.isFinishing());
        assertEquals("330100", App.getsInstance().cityId);
        // the located city is taken from its row
        CityListAct again = Robolectric.buildActivity(CityListAct.class).setup().get();
        again.findViewById(R.id.act_city_gps_layout).performClick();
        assertTrue(again.isFinishing());
        assertEquals("440300", App.getsInstance().cityId);
    }

    @Test
    public void routerSendsLoggedOutUsersToLoginAndCountsDatumPreviews() throws Exception {
        MainAct main = main(new Intent());
        // a document preview opens the PDF reader, counts a view and marks the document read
        JSONObject datum = AppRunner.backend.table("datum").get("1");
        // The view counter is read before the preview so the wait can check that it rose by
        // exactly one.
        int views = datum.optInt("real_views");
        // The preview action is built by hand, not taken from the feed; its url points at the
        // datum's file under the backend's files path.
        AutoItem.Action preview = new AutoItem.Action();
        preview.type = "preview";
        preview.id = "1";
        preview.title = datum.optString("name");
        preview.url = AppRunner.backend.baseUrl + "files/" + datum.optString("file");
        // AutoAdapter.toAction is the router the feed cells use, called here directly with MainAct
        // as the context.
        AutoAdapter.toAction(main, preview);
        PDFReadAct pdf = (PDFReadAct) AppRunner.start(shadowOf(main).getNextStartedActivity());
        // The datum row is watched in place; the news_read key is the user's mid, the word datum
        // and the id 1, joined by colons.
        AppRunner.idleUntil(() -> datum.optInt("real_views") == views + 1
                && AppRunner.backend.table("news_read").containsKey(me.optString("mid") + ":datum:1"), 10000);
        // A non-empty page label shows the PDF reader has opened the file.
        AppRunner.idleUntil(() -> ((TextView) pdf.findViewById(R.id.act_pdf_page)).getText().length() > 0, 10000);

        // after logging out, the login-only links open the login screen instead
        App.getsInstance().userLogout();
        // Clears the intents queued on main, so the null check further down sees only starts made
        // by these actions.
        shadowOf(main).clearNextStartedActivities();
        for (String type : new String[]{"poster", "team", "friends"}) {
            AutoItem.Action a = new AutoItem.Action();
            a.type = type;
            AutoAdapter.toAction(main, a);
            // The login start is read from the Application's shadow, while the null check shows
            // nothing was started on MainAct itself for these login-only types.
            Intent next = shadowOf(App.getsInstance()).getNextStartedActivity();
            assertEquals(type, LoginAct.class.getName(), next.getComponent().getClassName());
            assertNull(type, shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void bridgeIsGivenToWhitelistedPagesAndAnswersLoginAndErrors() throws Exception {
        DBManager.whiteUrl = new ArrayList<>(); // as in a new process
        String url = AppRunner.backend.baseUrl + "h5/page/campaign";
        H5Act page = (H5Act) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), H5Act.class).putExtra("url", url));
        // 127.0.0.1 is not on the built-in list; the server's version answer adds it
        assertNull(shadowOf(webView(page)).getJavascriptInterface(XWebView.JS_NAME));
        xWeb(page).javaScript.todo("{\"action\":\"updateVerInfo\",\"callback\":\"onVer\"}");
        assertEquals("1", answer(page, "onVer").getString("code"));
        AppRunner.idleUntil(() -> DBManager.whiteUrl.contains("127.0.0.1"), 10000);
        // Loading the same URL again, once the host is listed, attaches the interface.
        xWeb(page).loadUrl(url);
        assertNotNull(shadowOf(webView(page)).getJavascriptInterface(XWebView.JS_NAME));

        xWeb(page).javaScript.todo("{\"action\":\"flyAway\",\"callback\":\"cb\"}");
        // An unknown action is still answered through its callback, with a string code and a msg.
        JSONObject unknown = answer(page, "cb");
        assertEquals("-3", unknown.getString("code"));
        assertEquals("未知动作", unknown.getString("msg"));

        // goLogin: the login screen's OK answers the page
        xWeb(page).javaScript.todo("{\"action\":\"goLogin\",\"callback\":\"onLogin\"}");
        // goLogin starts LoginAct for a result, and the page is answered only when that result
        // comes back.
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("1", answer(page, "onLogin").getString("code"));

        // an order needs a login
        App.getsInstance().userLogout();
        // Logged out, addOrder for goods 1 is refused through its callback with code -1.
        xWeb(page).javaScript.todo("{\"action\":\"addOrder\",\"callback\":\"onOrder\",\"args\":{\"goodsId\":\"1\"}}");
        JSONObject order = answer(page, "onOrder");
        assertEquals("-1", order.getString("code"));
        assertEquals("please login", order.getString("msg"));
    }
}
