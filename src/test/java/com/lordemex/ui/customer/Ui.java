package com.lordemex.ui.customer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.customer.EditAct;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens of the customer and friend areas: taps, typing, lists. */
public final class Ui {
    private Ui() {
    }

    public static BaseTitle title(Activity a) {
        return (BaseTitle) a.findViewById(R.id.title);
    }

    /** Taps the title bar's right-hand action, where the screen put its listener. */
    public static void right(Activity a) {
        BaseTitle t = title(a);
        if (t.getRightText().hasOnClickListeners()) t.getRightText().performClick();
        else t.getRightLayout().performClick();
    }

    /** Taps the view showing exactly this text (or its nearest clickable parent). */
    public static void tap(View root, String text) {
        View v = AppRunner.viewWithText(root, text);
        assertNotNull("no \"" + text + "\" in " + AppRunner.texts(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d.getWindow().getDecorView();
    }

    /** The activity that the given one started last (for a result or not). */
    public static Activity child(Activity parent) {
        return AppRunner.next(parent);
    }

    /** Finishes a child started for a result and hands its result to the parent, as the system does. */
    public static void back(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps a row that opens EditAct, types the text and saves (or picks the choice with that text), and hands the result back. */
    public static void edit(Activity parent, int row, String text) {
        parent.findViewById(row).performClick();
        Activity e = child(parent);
        assertTrue(e instanceof EditAct);
        if (e.findViewById(R.id.act_edit_list).getVisibility() == View.VISIBLE) {
            tapRow((ListView) e.findViewById(R.id.act_edit_list), text);
            back(parent, e);
            return;
        }
        ((EditText) e.findViewById(R.id.act_edit_et)).setText(text);
        right(e);
        back(parent, e);
    }

    public static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The texts of every row of a list (rows drawn off screen too), one string per row. */
    public static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++)
            out.add(String.join(" ", AppRunner.texts(ad.getView(i, null, lv))));
        return out;
    }

    /** The texts of the first row that contains the given text. */
    public static String row(ListView lv, String text) {
        for (String r : rows(lv)) if (r.contains(text)) return r;
        throw new AssertionError("no row with " + text + " in " + rows(lv));
    }

    /** A fresh view of the first row that contains the given text, as the list's adapter draws it. */
    public static View rowView(ListView lv, String text) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + rows(lv).indexOf(row(lv, text)), null, lv);
    }

    /** Taps the row whose texts contain the given text. */
    public static void tapRow(ListView lv, String text) {
        List<String> rows = rows(lv);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(text)) {
                shadowOf(lv).performItemClick(i + lv.getHeaderViewsCount());
                return;
            }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /** Waits (the app's HTTP answers arrive on the main looper) until the list has a row with the text. */
    public static void awaitRow(ListView lv, String text) {
        AppRunner.idleUntil(() -> String.join("|", rows(lv)).contains(text), 10000);
    }
}
