/*
 * Connects the three annotated view fields of MineInsuranceListSearchActivity to their views, and
 * clears them again. Each lookup by ID throws if the view is missing or has another type. unbind
 * may run only once: it drops the target and nulls the fields, and a second call throws
 * IllegalStateException.
 */
package com.lordemex.ui.activity.mine.insorder.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordemex.ui.R;
import com.lordemex.ui.view.ClearEditText;

public class MineInsuranceListSearchActivity_ViewBinding implements Unbinder {
    private MineInsuranceListSearchActivity target;

    @UiThread
    public MineInsuranceListSearchActivity_ViewBinding(MineInsuranceListSearchActivity target) {
        // Searches the whole window's decor view, so views anywhere in the content layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MineInsuranceListSearchActivity_ViewBinding(MineInsuranceListSearchActivity target, View source) {
        this.target = target;

        target.etSearch = Utils.findRequiredViewAsType(source, R.id.act_insurance_search_et, "field 'etSearch'", ClearEditText.class);
        target.tvGoBack = Utils.findRequiredViewAsType(source, R.id.title_left_image, "field 'tvGoBack'", ImageView.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.act_insurance_close_tv, "field 'tvCancel'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MineInsuranceListSearchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etSearch = null;
        target.tvGoBack = null;
        target.tvCancel = null;
    }
}
