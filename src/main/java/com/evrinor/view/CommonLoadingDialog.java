/*
 * The constructor builds the whole view in code and turns touch-outside closing off; only the text
 * and the back-key flag change later, and setCancelable mirrors that flag into a field that
 * canCancelable reads.
 */
package com.evrinor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 菊花加载框：a spinner with one line of text, owned by the activity that shows it.
 */
public class CommonLoadingDialog extends ModelDialog {

	private TextView mMessageView;
	private boolean mCancelable = true;

	public CommonLoadingDialog(Activity context) {
		super(context);
		setOwnerActivity(context);
		// The title feature has to be requested before setContentView below, as Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);

		// 16 dp in pixels: at density 2 this is 32 px around the box and 16 px above the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xcc000000);
		layout.addView(new ProgressBar(context));
		mMessageView = new TextView(context);
		mMessageView.setTextColor(Color.WHITE);
		mMessageView.setPadding(0, padding / 2, 0, 0);
		layout.addView(mMessageView);
		setContentView(layout);
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}

	/** Whether the back key may close the dialog (true unless setCancelable(false) was called). */
	public boolean canCancelable() {
		return mCancelable;
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		// The flag is copied here so canCancelable can report it.
		mCancelable = flag;
	}
}
