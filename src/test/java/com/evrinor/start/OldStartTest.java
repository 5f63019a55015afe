/*
 * Runs the app's launch path twice on one backend. The first launch leads through the user guide
 * to the two-tab screen, and the second goes straight to the tabs. Each step waits with
 * OldRunner.until for the start screen to launch its next activity before OldRunner.open picks
 * that activity up, so the order of screens is checked by what gets started rather than by timers.
 */
package com.evrinor.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.easemob.chatui.widget.photoview.UserGuideActivity;
import com.evrinor.OldRunner;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.fragment.MeFragment;
import com.lordemex.ui.AppStartActivity;
import com.lordemex.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** O1-O3: the old start chain. */
@RunWith(RobolectricTestRunner.class)
public class OldStartTest {

    @Before
    public void setUp() throws Exception {
        // The returned backend is not needed here; starting it is enough for the app's requests.
        OldRunner.start();
    }

    @Test
    public void O1_O2_O3_startShowsGuideOnceThenTheTwoTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class);
        Activity start = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        OldRunner.until(() -> shadowOf(start).peekNextStartedActivity() != null);
        Activity guide = OldRunner.open(UserGuideActivity.class);
        OldRunner.click(guide, R.id.btn_skip);
        MainSlideFragmentActivity tabs = OldRunner.open(MainSlideFragmentActivity.class);
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
        // Page 0 is the market tab and page 1 the Me tab; clicking each tab moves the pager there.
        assertEquals(0, pager.getCurrentItem());
        OldRunner.click(tabs, R.id.tab_me);
        assertEquals(1, pager.getCurrentItem());
        // The Me tab's grid holds four entries.
        assertEquals(4, ((GridView) OldRunner.tab(tabs, MeFragment.class).getView().findViewById(R.id.gridview)).getCount());
        OldRunner.click(tabs, R.id.tab_market);
        assertEquals(0, pager.getCurrentItem());

        // the second start goes straight to the tabs
        Activity again = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        // On this second launch the next started activity is the tabs screen itself, not the
        // guide.
        OldRunner.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainSlideFragmentActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
