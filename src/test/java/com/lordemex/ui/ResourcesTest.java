/*
 * Checks, under a plain Application, that the R constants of the libraries in use (the wheel view,
 * zxing, the mvp module) resolve through the app's Resources to resources of the same names. It
 * also checks that two integer literals resolve to the entry names the click handling compares
 * them with.
 */
package com.lordemex.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numbers that the code writes as literals resolve to the resources of those names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void libraryRConstantsResolveThroughTheAppResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(Color.WHITE, res.getColor(com.nordatec.wheelview.R.color.white));
        assertEquals("close_btn", res.getResourceEntryName(com.nordatec.wheelview.R.id.close_btn));
        assertEquals("dialog_date_choose", res.getResourceEntryName(com.nordatec.wheelview.R.layout.dialog_date_choose));
        assertEquals("scan_laser", res.getResourceEntryName(com.zxing.support.library.R.mipmap.scan_laser));
        // The mvp module's app_name must give the same string as the app's own app_name.
        assertEquals(res.getString(R.string.app_name), res.getString(com.mellatix.mvp.R.string.app_name));
        // the literal ids of WalletWithdrawAct's @OnClick carry the names its onClick compares
        assertEquals("view_wallet_recharge_item", res.getResourceEntryName(2131626313));
        // A raw literal like the one above; if the resource ids are numbered differently, this
        // line and the one before it fail.
        assertEquals("submit_tv", res.getResourceEntryName(2131624169));
    }
}
