/*
 * Wires the withdraw screen's views into WalletWithdrawAct in the constructor and undoes it in
 * unbind. Each required view is looked up from source and cast into an activity field. Each
 * clickable view gets a DebouncingOnClickListener that forwards to the single target.onClick,
 * which has to tell views apart by id. The binding keeps its own reference to every clickable
 * view, so unbind can still detach listeners after the activity's fields are nulled. The layout
 * must already be inflated when the constructor runs, because any missing id throws.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lordemex.ui.R;

/**
 * Binds WalletWithdrawAct's fields and sends the clicks of its @OnClick ids to target.onClick.
 * The method-only views are looked up by the literal ids written in @OnClick; values/public.xml
 * keeps those numbers on the names onClick compares (view_wallet_recharge_item, cancle_tv, …).
 * unbind() undoes both and may run only once.
 */
public class WalletWithdrawAct_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used there as the "already unbound" flag.
     */
    private WalletWithdrawAct target;

    /**
     * Held apart from target.bankCardView because unbind clears the activity field before it
     * removes this listener.
     */
    private View bankCardViewView;
    private View passwordEditTextView;
    /**
     * Kept only so unbind can remove its listener; the name is the literal id it was found by.
     */
    private View view2131626313;
    private View view2131626322;
    private View view2131626315;
    private View view2131626314;
    private View view2131625697;
    private View view2131624164;
    private View view2131624169;
    private View view2131624167;

    /**
     * Call this only after setContentView; otherwise the required lookups below find nothing and
     * throw.
     */
    @UiThread
    public WalletWithdrawAct_ViewBinding(WalletWithdrawAct target) {
        // Searches from the window's decor view, so any id in the activity's content layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WalletWithdrawAct_ViewBinding(final WalletWithdrawAct target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view is of another type. The quoted text names the
        // field in that error.
        target.balanceMoneyTv = Utils.findRequiredViewAsType(source, R.id.view_wallet_balance_money_tv, "field 'balanceMoneyTv'", TextView.class);
        target.bankCardIcon = Utils.findRequiredViewAsType(source, R.id.view_wallet_bank_card_icon, "field 'bankCardIcon'", ImageView.class);
        target.bankCardNameTv = Utils.findRequiredViewAsType(source, R.id.view_wallet_bank_card_tv, "field 'bankCardNameTv'", TextView.class);
        target.bankCardNumberTv = Utils.findRequiredViewAsType(source, R.id.view_wallet_bank_card_number_tv, "field 'bankCardNumberTv'", TextView.class);
        target.bankCardTypeTv = Utils.findRequiredViewAsType(source, R.id.view_wallet_bank_card_type_tv, "field 'bankCardTypeTv'", TextView.class);
        // Lookup and cast happen in two steps because the same view also needs a listener. The
        // message names both usages, so an error for a missing id reports the field and the
        // method.
        view = Utils.findRequiredView(source, R.id.view_wallet_withdraw_bank_card_layout, "field 'bankCardView' and method 'onClick'");
        target.bankCardView = Utils.castView(view, R.id.view_wallet_withdraw_bank_card_layout, "field 'bankCardView'", RelativeLayout.class);
        bankCardViewView = view;
        // A DebouncingOnClickListener ignores further clicks until the main thread re-enables it,
        // so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                // p1 is the clicked view; every listener here calls the same onClick, which
                // branches on p1's id.
                target.onClick(p1);
            }
        });
        // The password field is clickable too, so a tap on it reaches onClick like the other ids.
        view = Utils.findRequiredView(source, R.id.act_pay_pwd_view, "field 'passwordEditText' and method 'onClick'");
        target.passwordEditText = Utils.castView(view, R.id.act_pay_pwd_view, "field 'passwordEditText'", PasswordEditText.class);
        passwordEditTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        // These views are only assigned to fields and get no listener.
        target.addCardTv = Utils.findRequiredViewAsType(source, R.id.view_wallet_add_balance_tv, "field 'addCardTv'", TextView.class);
        target.floatView = Utils.findRequiredViewAsType(source, R.id.act_bank_cards_follow_layout, "field 'floatView'", RelativeLayout.class);
        target.moreCardTv = Utils.findRequiredViewAsType(source, R.id.view_wallet_more_balance_tv, "field 'moreCardTv'", TextView.class);
        target.balanceHintTv = Utils.findRequiredViewAsType(source, R.id.act_account_hint_tv, "field 'balanceHintTv'", TextView.class);
        target.bankCardBgIcon = Utils.findRequiredViewAsType(source, R.id.item_bank_view_bg_iv, "field 'bankCardBgIcon'", ImageView.class);
        // Click-only views: no field on target.
        view = Utils.findRequiredView(source, 2131626313, "method 'onClick'");
        view2131626313 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, 2131626322, "method 'onClick'");
        view2131626322 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, 2131626315, "method 'onClick'");
        view2131626315 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, 2131626314, "method 'onClick'");
        view2131626314 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        // The same pattern continues for the remaining click-only ids: find, remember, attach a
        // forwarding listener.
        view = Utils.findRequiredView(source, 2131625697, "method 'onClick'");
        view2131625697 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, 2131624164, "method 'onClick'");
        view2131624164 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, 2131624169, "method 'onClick'");
        view2131624169 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
        view = Utils.findRequiredView(source, 2131624167, "method 'onClick'");
        view2131624167 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onClick(p1);
            }
        });
    }

    /**
     * Subclasses that override unbind must call this implementation.
     */
    @Override
    @CallSuper
    public void unbind() {
        WalletWithdrawAct target = this.target;
        // A second call throws instead of doing nothing, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any other work, so a repeated call fails at the check above.
        this.target = null;

        // The activity fields are nulled, so any code that reads them after unbind sees null.
        target.balanceMoneyTv = null;
        target.bankCardIcon = null;
        target.bankCardNameTv = null;
        target.bankCardNumberTv = null;
        target.bankCardTypeTv = null;
        target.bankCardView = null;
        target.passwordEditText = null;
        target.addCardTv = null;
        target.floatView = null;
        target.moreCardTv = null;
        target.balanceHintTv = null;
        target.bankCardBgIcon = null;

        // Listeners are detached so the views no longer hold the activity through target.
        bankCardViewView.setOnClickListener(null);
        bankCardViewView = null;
        passwordEditTextView.setOnClickListener(null);
        passwordEditTextView = null;
        // Each stored click-only view is detached and released in the same way.
        view2131626313.setOnClickListener(null);
        view2131626313 = null;
        view2131626322.setOnClickListener(null);
        view2131626322 = null;
        view2131626315.setOnClickListener(null);
        view2131626315 = null;
        view2131626314.setOnClickListener(null);
        view2131626314 = null;
        view2131625697.setOnClickListener(null);
        view2131625697 = null;
        view2131624164.setOnClickListener(null);
        view2131624164 = null;
        view2131624169.setOnClickListener(null);
        view2131624169 = null;
        view2131624167.setOnClickListener(null);
        view2131624167 = null;
    }
}
