/*
 * Binds the twelve @BindView fields of WalletBalanceDetail02Act by finding each view by id under a
 * source view, and unbind sets them all back to null. ButterKnife.bind(this) in the activity
 * reaches this class through its name suffix.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordemex.ui.R;

public class WalletBalanceDetail02Act_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are bound; set to null by unbind to mark the bindings as cleared.
     */
    private WalletBalanceDetail02Act target;

    @UiThread
    public WalletBalanceDetail02Act_ViewBinding(WalletBalanceDetail02Act target) {
        // Uses the window's decor view as the root, so every view in the activity's layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WalletBalanceDetail02Act_ViewBinding(WalletBalanceDetail02Act target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if an id is missing or its view has the wrong type; the
        // quoted field name labels that error.
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_title_tv, "field 'titleTv'", TextView.class);
        target.moneyTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_money_tv, "field 'moneyTv'", TextView.class);
        target.statusTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_status_tv, "field 'statusTv'", TextView.class);
        target.typeTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_type_tv, "field 'typeTv'", TextView.class);
        target.accountTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_account_tv, "field 'accountTv'", TextView.class);
        target.timeTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_time_tv, "field 'timeTv'", TextView.class);
        target.actualTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_procedure_actual_tv, "field 'actualTv'", TextView.class);
        target.taxTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_tax_tv, "field 'taxTv'", TextView.class);
        target.procedureTaxTv = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_procedure_tax_tv, "field 'procedureTaxTv'", TextView.class);
        target.taxView = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_tax_layout, "field 'taxView'", RelativeLayout.class);
        target.procedureTaxView = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_procedure_tax_layout, "field 'procedureTaxView'", RelativeLayout.class);
        target.procedureActualView = Utils.findRequiredViewAsType(source, R.id.act_wallet_detail_procedure_actual_layout, "field 'procedureActualView'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WalletBalanceDetail02Act target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so any later unbind hits the
        // check above.
        this.target = null;

        // Nulling the fields stops the activity from holding its views after unbinding.
        target.titleTv = null;
        target.moneyTv = null;
        target.statusTv = null;
        target.typeTv = null;
        target.accountTv = null;
        target.timeTv = null;
        target.actualTv = null;
        target.taxTv = null;
        target.procedureTaxTv = null;
        target.taxView = null;
        target.procedureTaxView = null;
        target.procedureActualView = null;
    }
}
