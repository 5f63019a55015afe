/*
 * Connects the views of WithdrawActV2's layout to that activity's fields and wires their clicks.
 * The two-argument constructor looks each view up by id, casting where the field type needs it.
 * Clicks on the clear icon, WeChat item, card item, submit button and all-balance text all go to
 * target.onClick. unbind may run once after binding; it nulls the target's fields, removes the
 * listeners and drops the stored views.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lordemex.ui.R;

public class WithdrawActV2_ViewBinding implements Unbinder {
  /**
   * Set while bound; unbind sets it to null, and that null marks the bindings as already cleared.
   */
  private WithdrawActV2 target;

  /**
   * Views that received listeners are kept so unbind can remove those listeners later.
   */
  private View clearEtView;
  private View itemWXView;
  private View itemCardView;
  private View withdrawBtnView;
  private View allBalanceView;

  @UiThread
  public WithdrawActV2_ViewBinding(WithdrawActV2 target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawActV2_ViewBinding(final WithdrawActV2 target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // description string names the field in that error.
    target.withdrawMoneyEt = Utils.findRequiredViewAsType(source, R.id.act_withdraw_money_et, "field 'withdrawMoneyEt'", EditText.class);
    target.promptTextIv = Utils.findRequiredViewAsType(source, R.id.act_withdraw_prompt_tv, "field 'promptTextIv'", TextView.class);
    target.cardViewLayout = Utils.findRequiredViewAsType(source, R.id.act_withdraw_card_view_layout, "field 'cardViewLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.act_withdraw_clear_et, "field 'clearEt' and method 'onClick'");
    target.clearEt = Utils.castView(view, R.id.act_withdraw_clear_et, "field 'clearEt'", ImageView.class);
    clearEtView = view;
    // DebouncingOnClickListener drops clicks that arrive right after an earlier click, so a quick
    // double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_withdraw_wx_layout, "field 'itemWX' and method 'onClick'");
    target.itemWX = view;
    itemWXView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_withdraw_card_layout, "field 'itemCard' and method 'onClick'");
    target.itemCard = view;
    itemCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.act_withdraw_submit_btn, "field 'withdrawBtn' and method 'onClick'");
    target.withdrawBtn = Utils.castView(view, R.id.act_withdraw_submit_btn, "field 'withdrawBtn'", Button.class);
    withdrawBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.realityMoneyTv = Utils.findRequiredViewAsType(source, R.id.act_withdraw_reality_tv, "field 'realityMoneyTv'", TextView.class);
    target.withdrawTaxeTv = Utils.findRequiredViewAsType(source, R.id.act_withdraw_taxes_tv, "field 'withdrawTaxeTv'", TextView.class);
    target.promptView = Utils.findRequiredViewAsType(source, R.id.act_withdraw_prompt_layout, "field 'promptView'", LinearLayout.class);
    target.beyondLayout = Utils.findRequiredViewAsType(source, R.id.act_withdraw_money_beyond_layout, "field 'beyondLayout'", RelativeLayout.class);
    // This view is bound only for its click, so the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.act_withdraw_all_balance_tv, "method 'onClick'");
    allBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawActV2 target = this.target;
    // A second call throws here, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.withdrawMoneyEt = null;
    target.promptTextIv = null;
    target.cardViewLayout = null;
    target.clearEt = null;
    target.itemWX = null;
    target.itemCard = null;
    target.withdrawBtn = null;
    target.realityMoneyTv = null;
    target.withdrawTaxeTv = null;
    target.promptView = null;
    target.beyondLayout = null;

    // Removing each listener stops these views from keeping a reference to the activity through
    // target.
    clearEtView.setOnClickListener(null);
    clearEtView = null;
    itemWXView.setOnClickListener(null);
    itemWXView = null;
    itemCardView.setOnClickListener(null);
    itemCardView = null;
    withdrawBtnView.setOnClickListener(null);
    withdrawBtnView = null;
    allBalanceView.setOnClickListener(null);
    allBalanceView = null;
  }
}
