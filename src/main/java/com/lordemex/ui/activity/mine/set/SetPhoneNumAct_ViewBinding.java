/*
 * Connects SetPhoneNumAct's bound fields and its onClick handler to views in its layout, and
 * undoes this in unbind. The constructor finds each view by id, casts it to the field's type and
 * assigns it. The three clickable views get a listener that forwards to target.onClick, and are
 * also kept in view2131624631, view2131624633 and view2131624637 so that unbind can detach them.
 * unbind may run only once; a second call throws.
 */
package com.lordemex.ui.activity.mine.set;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lordemex.ui.R;
import com.lordemex.ui.view.ClearEditText;

public class SetPhoneNumAct_ViewBinding implements Unbinder {
  private SetPhoneNumAct target;

  private View view2131624631;

  private View view2131624633;

  private View view2131624637;

  @UiThread
  public SetPhoneNumAct_ViewBinding(SetPhoneNumAct target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetPhoneNumAct_ViewBinding(final SetPhoneNumAct target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error raised when the id is missing from the
    // layout.
    target.mView01 = Utils.findRequiredViewAsType(source, R.id.act_set_phone_view01, "field 'mView01'", LinearLayout.class);
    target.mChangeEt = Utils.findRequiredViewAsType(source, R.id.act_set_phone_change_et, "field 'mChangeEt'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.act_set_phone_change_submit_tv, "field 'mSubmitTv' and method 'onClick'");
    target.mSubmitTv = Utils.castView(view, R.id.act_set_phone_change_submit_tv, "field 'mSubmitTv'", TextView.class);
    view2131624631 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, which passes the
    // clicked view so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mView02 = Utils.findRequiredViewAsType(source, R.id.act_set_phone_view02, "field 'mView02'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.act_set_phone_send_code_tv, "field 'mCodeTv' and method 'onClick'");
    target.mCodeTv = Utils.castView(view, R.id.act_set_phone_send_code_tv, "field 'mCodeTv'", TextView.class);
    view2131624633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.act_set_phone_send_code_et, "field 'mCodeEt'", ClearEditText.class);
    target.mView03 = Utils.findRequiredViewAsType(source, R.id.act_set_phone_view03, "field 'mView03'", LinearLayout.class);
    // This view has only a click binding and no field, so it is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.act_set_phone_change_success_tv, "method 'onClick'");
    view2131624637 = view;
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
    SetPhoneNumAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind call fail the check above.
    this.target = null;

    target.mView01 = null;
    target.mChangeEt = null;
    target.mSubmitTv = null;
    target.mView02 = null;
    target.mCodeTv = null;
    target.mCodeEt = null;
    target.mView03 = null;

    // Listeners are removed so the views no longer hold a reference back to the activity.
    view2131624631.setOnClickListener(null);
    view2131624631 = null;
    view2131624633.setOnClickListener(null);
    view2131624633 = null;
    view2131624637.setOnClickListener(null);
    view2131624637 = null;
  }
}
