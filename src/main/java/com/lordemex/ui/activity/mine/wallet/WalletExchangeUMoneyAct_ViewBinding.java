/*
 * Connects a WalletExchangeUMoneyAct to the views of its layout, then undoes that link. The
 * constructor finds each required view by id under a root view, casts it and stores it in the
 * activity's field. For seven clickable views it installs a DebouncingOnClickListener that
 * forwards to the activity's one onClick method, and it keeps each of those views here so unbind
 * can detach them. unbind clears the activity's fields and the listeners, and it may run only once
 * per binding.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseTitle;

public class WalletExchangeUMoneyAct_ViewBinding implements Unbinder {
    /**
     * Activity being bound; it stays set until unbind, which sets it to null to mark the binding
     * as cleared.
     */
    private WalletExchangeUMoneyAct target;

    /**
     * These views are held only so unbind can remove their listeners. Continue, back, consume and
     * actual-cause have no activity field, so this is the only reference to them.
     */
    private View exchangeTvView;
    private View umoneyClearIvView;
    private View mExchangeBalanceView;
    private View continueTvView;
    private View backTvView;
    private View consumeTvView;
    private View actualCauseTvView;

    @UiThread
    public WalletExchangeUMoneyAct_ViewBinding(WalletExchangeUMoneyAct target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set, or every required lookup below fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WalletExchangeUMoneyAct_ViewBinding(final WalletExchangeUMoneyAct target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type. The
        // quoted text names the field in that error.
        target.baseTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'baseTitle'", BaseTitle.class);
        target.noConversonTv = Utils.findRequiredViewAsType(source, R.id.item_exchange_actual_no_converson_tv, "field 'noConversonTv'", TextView.class);
        target.actualMoneyTv = Utils.findRequiredViewAsType(source, R.id.item_exchange_actual_umoney_tv, "field 'actualMoneyTv'", TextView.class);
        target.umoneyTv = Utils.findRequiredViewAsType(source, R.id.item_exchange_umoney_tv, "field 'umoneyTv'", TextView.class);
        target.lineTv = Utils.findRequiredViewAsType(source, R.id.line, "field 'lineTv'", TextView.class);
        // A single lookup serves both the field and the click binding, so the description names
        // both for the error message.
        view = Utils.findRequiredView(source, R.id.item_exchange_tv, "field 'exchangeTv' and method 'onClick'");
        target.exchangeTv = Utils.castView(view, R.id.item_exchange_tv, "field 'exchangeTv'", TextView.class);
        exchangeTvView = view;
        // The debouncing listener drops a click that comes in quick succession after another, so
        // one tap cannot fire onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                // Every listener here calls the same onClick with the clicked view, so the
                // activity must tell the actions apart by the view's id.
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.act_exchange_umoney_clear_et, "field 'umoneyClearIv' and method 'onClick'");
        target.umoneyClearIv = Utils.castView(view, R.id.act_exchange_umoney_clear_et, "field 'umoneyClearIv'", ImageView.class);
        umoneyClearIvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        target.umoneyEt = Utils.findRequiredViewAsType(source, R.id.item_exchange_umoney_et, "field 'umoneyEt'", EditText.class);
        target.cashSuccessLayout = Utils.findRequiredViewAsType(source, R.id.item_exchange_cash_success_layout, "field 'cashSuccessLayout'", LinearLayout.class);
        target.conversonLayout = Utils.findRequiredViewAsType(source, R.id.act_exchange_converson_layout, "field 'conversonLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.act_exchange_all_balance_tv, "field 'mExchangeBalance' and method 'onClick'");
        target.mExchangeBalance = Utils.castView(view, R.id.act_exchange_all_balance_tv, "field 'mExchangeBalance'", TextView.class);
        mExchangeBalanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        // Bound for clicks only; the activity gets no field for this view.
        view = Utils.findRequiredView(source, R.id.item_exchange_continue_tv, "method 'onClick'");
        continueTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_exchange_back_tv, "method 'onClick'");
        backTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_exchange_consume_tv, "method 'onClick'");
        consumeTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_exchange_actual_cause_tv, "method 'onClick'");
        actualCauseTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WalletExchangeUMoneyAct target = this.target;
        // A second unbind call, or a call on a binding that is already cleared, ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the work below makes any later call hit the guard above.
        this.target = null;

        // Nulling the fields stops the activity from holding views after its layout is torn down.
        target.baseTitle = null;
        target.noConversonTv = null;
        target.actualMoneyTv = null;
        target.umoneyTv = null;
        target.lineTv = null;
        target.exchangeTv = null;
        target.umoneyClearIv = null;
        target.umoneyEt = null;
        target.cashSuccessLayout = null;
        target.conversonLayout = null;
        target.mExchangeBalance = null;

        // Each anonymous listener captures the activity, so removing it stops the views from
        // keeping the activity reachable. This would fail if the views were never bound.
        exchangeTvView.setOnClickListener(null);
        exchangeTvView = null;
        umoneyClearIvView.setOnClickListener(null);
        umoneyClearIvView = null;
        mExchangeBalanceView.setOnClickListener(null);
        mExchangeBalanceView = null;
        continueTvView.setOnClickListener(null);
        continueTvView = null;
        backTvView.setOnClickListener(null);
        backTvView = null;
        consumeTvView.setOnClickListener(null);
        consumeTvView = null;
        actualCauseTvView.setOnClickListener(null);
        actualCauseTvView = null;
    }
}
