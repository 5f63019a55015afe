/*
 * Connects the views of a RegisterActivity to its fields and routes clicks on the auth-code text
 * and the submit button to its onClick, then undoes all of it in unbind. The two-argument
 * constructor does the lookups against a given root view, and the one-argument form passes the
 * activity window's decor view as that root. The two clickable views are also kept in fields of
 * this class so unbind can detach their listeners after clearing the target's fields. unbind works
 * once per instance; a second call throws.
 */
package com.lordemex.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseTitle;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private RegisterActivity target;

  /**
   * Kept only so unbind can remove the click listener set on the auth-code text view.
   */
  private View view2131624600;

  private View view2131624604;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the decor view as the lookup root, so any id in the activity's whole window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view is not of the given class; the
    // quoted text names the field in that error.
    target.mRegistLl = Utils.findRequiredViewAsType(source, R.id.activity_register_regist_ll, "field 'mRegistLl'", LinearLayout.class);
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.act_register_phone_et, "field 'mPhoneEt'", EditText.class);
    target.mAuthCodeLl = Utils.findRequiredViewAsType(source, R.id.activity_register_auth_code_ll, "field 'mAuthCodeLl'", LinearLayout.class);
    target.mCodeSendTv = Utils.findRequiredViewAsType(source, R.id.activity_register_auth_code_send_tv, "field 'mCodeSendTv'", TextView.class);
    // Looked up as a plain View first so the same reference serves both the typed field and the
    // listener registration.
    view = Utils.findRequiredView(source, R.id.activity_register_auth_code_code_tv, "field 'mCodeTv' and method 'onClick'");
    target.mCodeTv = Utils.castView(view, R.id.activity_register_auth_code_code_tv, "field 'mCodeTv'", TextView.class);
    view2131624600 = view;
    // The debouncing listener drops repeated clicks that follow too quickly, so a double tap does
    // not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.activity_register_auth_code_code_et, "field 'mCodeEt'", EditText.class);
    target.mSetPaswordLl = Utils.findRequiredViewAsType(source, R.id.activity_register_set_pasword_ll, "field 'mSetPaswordLl'", LinearLayout.class);
    target.mSetPaswordEt = Utils.findRequiredViewAsType(source, R.id.activity_register_set_pasword_et, "field 'mSetPaswordEt'", EditText.class);
    target.mBaseTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mBaseTitle'", BaseTitle.class);
    view = Utils.findRequiredView(source, R.id.activity_register_submit_btn, "field 'mSubmitBtn' and method 'onClick'");
    target.mSubmitBtn = Utils.castView(view, R.id.activity_register_submit_btn, "field 'mSubmitBtn'", Button.class);
    view2131624604 = view;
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
    RegisterActivity target = this.target;
    // The target reference is the only record of whether bindings are live, so a second unbind
    // fails here instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRegistLl = null;
    target.mPhoneEt = null;
    target.mAuthCodeLl = null;
    target.mCodeSendTv = null;
    target.mCodeTv = null;
    target.mCodeEt = null;
    target.mSetPaswordLl = null;
    target.mSetPaswordEt = null;
    target.mBaseTitle = null;
    target.mSubmitBtn = null;

    // Removing the listeners lets go of the anonymous listeners, which capture target.
    view2131624600.setOnClickListener(null);
    view2131624600 = null;
    view2131624604.setOnClickListener(null);
    view2131624604 = null;
  }
}
