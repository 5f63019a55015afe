package com.lordemex.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lordemex.ui.AppRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the user does on screens, for the mine and wallet tests: open, type, pick, wait for the answer. */
public final class Screens {
    /** A 1x1 PNG, the picture a gallery or the card scanner hands back. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    private Screens() {
    }

    public static void waitFor(BooleanSupplier cond) {
        try {
            AppRunner.idleUntil(cond, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static List<String> texts(Activity a) {
        return AppRunner.texts(a.getWindow().getDecorView());
    }

    public static void waitText(Activity a, String text) {
        try {
            waitFor(() -> texts(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(a));
        }
    }

    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    public static Activity start(Intent intent) {
        try {
            ActivityController<?> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view and starts what it started. */
    public static Activity open(Activity from, int id) {
        tap(from, id);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        return start(next);
    }

    public static Activity openForResult(Activity from, int id) {
        tap(from, id);
        return start(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /**
     * Clicks a view and lets the looper run: ButterKnife's click listeners take one click a frame
     * (a static flag that a posted runnable sets again).
     */
    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRunner.idleFor(10);
    }

    /** The user comes back to a screen (it stops, then restarts). */
    public static void comeBack(Activity a) {
        screens.get(a).pause().stop().restart().start().resume();
    }

    /** Hands a finished screen's result to the one that started it for a result. */
    public static void giveResult(Activity parent, Activity child) {
        ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static AbsListView listOf(View ptr) {
        return (AbsListView) ((PullToRefreshBase<?>) ptr).getRefreshableView();
    }

    public static int rows(View ptr) {
        AbsListView lv = listOf(ptr);
        if (lv.getAdapter() == null) return 0;
        int extra = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() + ((ListView) lv).getFooterViewsCount() : 0;
        return lv.getAdapter().getCount() - extra;
    }

    public static void clickRow(View ptr, int i) {
        AbsListView lv = listOf(ptr);
        int p = i + (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0);
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
    }

    /** Clicks the view with this text (or its clickable parent). */
    public static void clickText(View root, String text) {
        View v = AppRunner.viewWithText(root, text);
        assertNotNull("no view with text " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppRunner.idleFor(10);
    }

    /** Chooses "from the album" in the photo dialog and answers the gallery the screen opened with a picture. */
    public static void pickPicture(Activity host) throws Exception {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "test.gallery";
        ri.activityInfo.name = "test.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), ri);
        Dialog d = ShadowDialog.getLatestDialog();
        clickText(d.getWindow().getDecorView(), "从手机相册选择");
        ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
        }
        shadowOf(host).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

}
