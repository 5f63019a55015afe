/*
 * Connects TeamApplyStatusAct to its layout. The constructor finds each required view in the
 * source view, stores it in the activity's fields, and sends clicks on the speed and phone views
 * to the activity's onClick. unbind reverses all of this and can run only once per binding.
 */
package com.lordemex.ui.activity.team;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lordemex.ui.R;

public class TeamApplyStatusAct_ViewBinding implements Unbinder {

    private TeamApplyStatusAct target;

    private View addSpeedView;
    private View phoneView;

    @UiThread
    public TeamApplyStatusAct_ViewBinding(TeamApplyStatusAct target) {
        // With no source given, the activity's decor view is used, so lookups cover the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TeamApplyStatusAct_ViewBinding(final TeamApplyStatusAct target, View source) {
        this.target = target;

        // A missing view or a view of the wrong type throws. The quoted field name is used in that
        // error message.
        target.applyMessage01Tv = Utils.findRequiredViewAsType(source, R.id.act_team_apply_message01_tv, "field 'applyMessage01Tv'", TextView.class);
        target.applyMessage02Tv = Utils.findRequiredViewAsType(source, R.id.act_team_apply_message02_tv, "field 'applyMessage02Tv'", TextView.class);
        target.applyContextLayout = Utils.findRequiredViewAsType(source, R.id.act_team_apply_context_layout, "field 'applyContextLayout'", LinearLayout.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.act_team_apply_dialog_title_tv, "field 'titleTv'", TextView.class);
        target.contextTv = Utils.findRequiredViewAsType(source, R.id.act_team_apply_dialog_context_tv, "field 'contextTv'", TextView.class);

        addSpeedView = Utils.findRequiredView(source, R.id.act_team_apply_add_speed_tv, "method 'onClick'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not send two
        // speed requests.
        addSpeedView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        phoneView = Utils.findRequiredView(source, R.id.act_team_apply_phone_tv, "method 'onClick'");
        phoneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TeamApplyStatusAct target = this.target;
        // A null target means unbind already ran, so a second call fails instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.applyMessage01Tv = null;
        target.applyMessage02Tv = null;
        target.applyContextLayout = null;
        target.titleTv = null;
        target.contextTv = null;

        // Listeners are removed before the view references are dropped, so the views no longer
        // hold callbacks into the activity.
        addSpeedView.setOnClickListener(null);
        addSpeedView = null;
        phoneView.setOnClickListener(null);
        phoneView = null;
    }
}
