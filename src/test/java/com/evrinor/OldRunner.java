package com.evrinor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evrinor.activity.LoginActivity;
import com.evrinor.business.AccountManager;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.network.request.RequestQueueManger;
import com.evrinor.util.SharedPreferencesManager;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.AppStartActivity;
import com.lordemex.ui.R;
import com.lordemex.ui.WQXApplication;
import com.lordemex.ui.utils.PreferencesUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import oldbackend.OldBackend;

/**
 * Runs the older version against its replacement server: one OldBackend for the whole test JVM, its
 * address in old.api.host before any old class loads (NetWorkConfig builds its addresses then).
 */
public final class OldRunner {
    public static OldBackend old;
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    private OldRunner() {
    }

    public static synchronized OldBackend start() throws Exception {
        if (old == null) {
            old = new OldBackend();
            System.setProperty("old.api.host", old.start(0));
        }
        AppRunner.startBackend();
        // each test is a fresh process: the old set-up runs again, against this test's Application
        fresh(WQXApplication.class, "instance");
        fresh(WQXApplication.class, "context");
        fresh(AccountManager.class, "instance");
        Field q = RequestQueueManger.class.getDeclaredField("mRequestQueue");
        q.setAccessible(true);
        if (q.get(null) != null) ((RequestQueue) q.get(null)).stop();
        fresh(RequestQueueManger.class, "mRequestQueue");
        fresh(RequestQueueManger.class, "instance");
        return old;
    }

    private static void fresh(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The old start chain, as its launcher ran it: AppStartActivity, then (not the first run) the tabs. */
    public static MainSlideFragmentActivity tabs() {
        PreferencesUtil.putBoolean("first_login", false);
        Activity startAct = Robolectric.buildActivity(AppStartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)).setup().get();
        until(() -> shadowOf(startAct).peekNextStartedActivity() != null);
        return open(MainSlideFragmentActivity.class);
    }

    /** Logs in through the Me tab's avatar and LoginActivity; returns the tabs with the Me tab showing. */
    public static MainSlideFragmentActivity loggedIn(String mobile, String pwd) throws Exception {
        member(mobile, pwd);
        MainSlideFragmentActivity tabs = tabs();
        click(tabs, R.id.tab_me);
        click(tabs, R.id.img_user);
        Activity login = open(LoginActivity.class);
        type(login, R.id.edittext_phone, mobile);
        type(login, R.id.edittext_pwd, pwd);
        click(login, R.id.login_comfirm_button);
        until(() -> login.isFinishing() && SharedPreferencesManager.getInstance().getString("access_token") != null);
        back(tabs);
        return tabs;
    }

    /** A member registered as the server does it, with the SMS code the phone got. */
    public static void member(String mobile, String pwd) throws Exception {
        if (old.members.containsKey(mobile)) return;
        post("user/register", "action=send&member_id=" + mobile);
        post("user/register", "action=register&member_id=" + mobile + "&member_pass=" + pwd + "&check_code=" + old.lastCode(mobile));
    }

    /** A member's access token, as its own phone would get it from api/user/auth. */
    public static String token(String mobile, String pwd) throws Exception {
        member(mobile, pwd);
        return new JSONObject(post("user/auth", "username=" + mobile + "&password=" + pwd))
                .getJSONObject("result_data").getString("access_token");
    }

    /** Goods released by another member's phone (api/goods/prodIssue, no photos); its goods_id. */
    public static String issue(String token, String title, int price, int num, int type) throws Exception {
        JSONObject r = new JSONObject(post("goods/prodIssue", "access_token=" + token + "&tasktitle=" + enc(title)
                + "&expprice=" + price + "&tasknum=" + num + "&tasktype=" + type + "&taskdesc=" + enc(title + "，当面交易")
                + "&goods_validity=7&city=" + enc("上海")));
        return r.getJSONObject("result_data").getString("goods_id");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The fragment of that class that the tabs host, with its view. */
    public static <T extends Fragment> T tab(FragmentActivity tabs, Class<T> cls) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The texts of one view of each data row of a list (headers skipped), rendered through its adapter. */
    public static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
            out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
        return out;
    }

    /** The first view of that class in a view tree (depth first), or null. */
    public static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    /** The rendered row (through the list's adapter) whose text view textId shows that text. */
    public static View row(ListView list, String text, int textId) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            View t = v.findViewById(textId);
            if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no row " + text);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A file the old server serves (a path under its base URL). */
    public static byte[] get(String path) throws Exception {
        return readAll(new URL(System.getProperty("old.api.host") + path).openStream());
    }

    /** A form POST to the old server, as a second phone would send it; the answer's text. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("old.api.host") + "api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(readAll(c.getInputStream()), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** Starts the activity of that class that the app started (waiting for it), as the system would; skips others. */
    public static <T extends Activity> T open(Class<T> cls) {
        Intent[] found = {null};
        until(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        T screen = cls.cast(start(found[0]));
        settle();
        return screen;
    }

    /** Waits until every request the old screens sent through volley has been answered and delivered. */
    public static void settle() {
        until(() -> {
            try {
                Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
                f.setAccessible(true);
                Set<?> inFlight = (Set<?>) f.get(RequestQueueManger.getInstance().getRequestQueue());
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Starts an activity from its intent and keeps its controller, so the test can bring it back later. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user comes back to a screen from the ones above it: it pauses, stops and resumes. */
    public static void back(Activity a) {
        controllers.get(a).pause().stop().restart().start().resume();
        idle();
    }

    /** Taps an item of the Me tab's grid (0 orders, 1 my goods, 2 wallet, 3 settings). */
    public static void meItem(MainSlideFragmentActivity tabs, int position) {
        click(tabs, R.id.tab_me);
        GridView grid = (GridView) tabs.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        idle();
    }

    /** The message of the latest alert dialog. */
    public static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Taps a button of the latest alert dialog. */
    public static void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** Gives the child's result back to the screen that started it for a result, as the system would. */
    public static void finishTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Runs the main looper (and the worker threads' answers) until cond holds, in bounded steps. */
    public static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting (last toast: " + toast() + ", last dialog: " + dialogMessage() + ")");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
        idle(10);
    }

    /** Lets the main looper's clock run ms ahead (bounded: the old chat-login loop re-posts itself). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        assertTrue(v.performClick());
        idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
