package com.lordemex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordemex.ui.http.api.BaseApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.db.DBManager;
import com.lordemex.util.AsyncCallback;

import org.json.JSONObject;

import backend.AllRoutes;
import backend.MainBackend;
import backend.UserRoutes;

/**
 * Runs the app against the replacement backend, as the phone would against the real one:
 * the backend starts in-process on 127.0.0.1 (or -Dapi.home points at one already running), and
 * BaseApi.HOME_PATH, the web pages' home (h5/), the bridge's host list and the upload host are set from that setting.
 */
public final class AppRunner {
    public static MainBackend backend;
    private static Object backendApp;

    private AppRunner() {
    }

    /**
     * Points the app at the backend. Each test (each Application Robolectric makes, a fresh phone) gets a
     * fresh in-process backend, unless -Dapi.home names one already running (the start command's option).
     */
    public static synchronized MainBackend startBackend() throws Exception {
        String home = System.getProperty("api.home");
        if (home == null) {
            if (backend == null || backendApp != RuntimeEnvironment.getApplication()) {
                if (backend != null) backend.stop();
                backend = AllRoutes.create();
                backend.start(0);
                backendApp = RuntimeEnvironment.getApplication();
            }
            home = backend.baseUrl;
        }
        BaseApi.HOME_PATH = home;
        BaseApi.setWebHomePath(home + "h5/");
        DBManager.whiteUrl.add(java.net.URI.create(home).getHost());
        System.setProperty("upload.host", home);
        // each test has an application (and data folders) of its own, while classes keep their statics
        Constant.initCachePaths();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // ButterKnife lets one click through per frame; a test that ended mid-frame leaves it shut
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        return backend;
    }

    /**
     * An account in the backend (made as registering would, without the SMS round), logged in through
     * the app's own App.userLogin: the session cookie and the stored user are then the app's.
     */
    public static JSONObject loggedIn(String mobile, String password) throws Exception {
        startBackend();
        JSONObject account = backend.accounts.get(mobile);
        if (account == null) account = UserRoutes.newAccount(backend, mobile, password);
        final boolean[] done = {false};
        App.getsInstance().userLogin(mobile, password, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0], 10000);
        return account;
    }

    /**
     * Runs the main looper (and its clock) until the condition holds: the app's HTTP answers arrive on
     * it. Then lets the app settle: until the backend has answered everything and been quiet a moment,
     * so that answers still on their way don't land after the test moved on.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            step();
        }
        long settle = System.currentTimeMillis() + 2000;
        while (backend != null && System.currentTimeMillis() < settle
                && (backend.inFlight.get() > 0 || System.currentTimeMillis() - backend.lastAnswered < 150)) {
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets posted work and delays of up to ms run. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the activity the given one started last, as the system would. */
    public static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        return start(next);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first TextView of a view tree that shows exactly this text, or null. */
    public static View viewWithText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Every visible text of a view tree. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
