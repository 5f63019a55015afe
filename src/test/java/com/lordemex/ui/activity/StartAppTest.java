/*
 * Starts the app from the manifest's launcher intent, with a backend whose version row announces a
 * higher versioncode, and follows splash, guide and MainAct through AppRunner.next. On the tabs it
 * waits for the served home feed and for the update dialog, then clicks the four tabs and checks
 * which fragment is visible after each. Last, it builds the splash again in the same application
 * to check that the guide is skipped. Every wait goes through AppRunner.idleUntil, which fails
 * after 10 s.
 */
package com.lordemex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.login.SplashAct;
import com.lordemex.ui.activity.login.userguide.UserGuideAct;
import com.lordemex.ui.activity.mall.MallFragment;
import com.lordemex.ui.activity.mine.MineFragment;
import com.lordemex.ui.activity.money.MakeMoneyFragment;
import com.lordemex.ui.activity.team.TeamHomeFragment;
import com.lordemex.ui.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** J01: the app starts from its launcher, shows the guide once, then the main tabs with the home feed (and the update prompt). */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Before
    public void setUp() throws Exception {
        // Each test's Application gets a backend of its own from startBackend unless api.home is
        // set, so the version row changed below affects only this test.
        AppRunner.startBackend();
    }

    @Test
    public void J01_launcherShowsGuideThenMainTabsWithTheServedFeed() throws Exception {
        // the backend announces a newer version than the installed 315
        AppRunner.backend.table("version").get("android").put("versioncode", 322).put("title", "发现新版本 3.2.2")
                .put("url", AppRunner.backend.baseUrl + "files/app-3.2.2.apk");
        Context ctx = RuntimeEnvironment.getApplication();
        // Granted before the splash starts, because the update prompt's download needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the prompt's download
        assertTrue(ctx instanceof App);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The launcher has to resolve to SplashAct, the class built just below.
        assertEquals(SplashAct.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashAct.class, launch).setup().get();
        // A non-null peek means the splash has started its next screen; next() then builds that
        // screen through setup and fails if nothing was started.
        AppRunner.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Activity guide = AppRunner.next(splash);
        assertTrue(guide instanceof UserGuideAct);

        // The skip button ends the guide and starts the main tabs.
        guide.findViewById(R.id.fragment_user_guide_skip_img).performClick();
        FragmentActivity main = (FragmentActivity) AppRunner.next(guide);
        assertTrue(main instanceof MainAct);
        // the home feed lists what the backend served for v5/index/index
        AppRunner.idleUntil(() -> AppRunner.texts(main.getWindow().getDecorView()).contains("安心综合意外险"), 10000);
        // the update prompt the splash prepared shows on the home tab
        AppRunner.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && AppRunner.texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("发现新版本 3.2.2", "立即升级"))), 10000);

        // Each click is followed by 100 ms of looper time so the fragment switch has run before
        // visible() looks.
        main.findViewById(R.id.tab_ll_02).performClick();
        AppRunner.idleFor(100);
        assertTrue(visible(main) instanceof MakeMoneyFragment);
        main.findViewById(R.id.tab_ll_03).performClick();
        AppRunner.idleFor(100);
        assertTrue(visible(main) instanceof TeamHomeFragment);
        main.findViewById(R.id.tab_ll_04).performClick();
        AppRunner.idleFor(100);
        assertTrue(visible(main) instanceof MineFragment);
        main.findViewById(R.id.tab_ll_01).performClick();
        AppRunner.idleFor(100);
        // Clicking the first tab brings MallFragment back, after the other three.
        assertTrue(visible(main) instanceof MallFragment);

        // a second start goes straight to the tabs: the guide shows once per version
        Activity again = Robolectric.buildActivity(SplashAct.class, launch).setup().get();
        // Built in the same application as the first run, so what the first run stored is still
        // there and the splash goes to MainAct with no guide.
        AppRunner.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 10000);
        assertEquals(MainAct.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first visible fragment in the manager's order, or null if none is visible.
     */
    private static Fragment visible(FragmentActivity a) {
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        for (Fragment f : fs) if (f.isVisible()) return f;
        return null;
    }
}
