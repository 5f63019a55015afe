/*
 * Compound title bar built from the view_title layout, with child views exposed through getters
 * and setters. Three styled attributes are read by position: center text, right text and a
 * hide-back flag. A back click hides the soft keyboard, finishes the host activity and plays a
 * slide transition. A right-text click casts the context to TitleRightOnClickInterface. The
 * context must be an Activity, because init and onClick cast it.
 */
package com.evrinor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;

@SuppressLint("InflateParams")
public class TitleBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Kept for the Activity and interface casts in onClick.
	 */
	private Context context;
	private View view;
	private RelativeLayout topLayout;
	private ImageView rightImageView2;
	private ImageView rightImageView;
	private ImageView backImageView;
	private TextView titleTextView;
	private TextView categoryTextView;
	private TextView leftTextView;
	private TextView rightTextView;
	private FrameLayout frame_back;
	private String m_center_text;
	private String m_right_text;
	/**
	 * Hide-back flag from attribute index 2; false by default.
	 */
	private boolean m_back_hide;

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		// Must follow init, because it writes into the views init looks up.
		setCustomAttrs(context, attrs);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setCustomAttrs(context, attrs);
	}

	public TitleBar(Context context) {
		super(context);
		// Without attrs, the right text keeps its layout visibility and gets no click listener.
		init(context);
	}

	private void setCustomAttrs(Context mContext, AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.title);
		// Indices 0, 1 and 2 must match the attribute order declared in R.styleable.title.
		m_center_text = a.getString(0);
		m_right_text = a.getString(1);
		m_back_hide = a.getBoolean(2, false);
		a.recycle();

		titleTextView.setText(m_center_text);
		
		// The right text is clickable only when an attribute gave it text; null and "" both hide
		// it.
		if(!TextUtils.isEmpty(m_right_text))
		{
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setText(m_right_text);
			rightTextView.setOnClickListener(this);
		}
		else
		{
			rightTextView.setVisibility(View.GONE);
		}
		
		// Hides the arrow and stops frame_back from being clickable.
		if(m_back_hide){
			setBackImgHide();
		}
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null root drops the inflated root's layout_ attributes; addView below gives it default
		// params.
		view = inflater.inflate(R.layout.view_title, null);
		if (view != null) {
			topLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_top);
			backImageView = (ImageView) view.findViewById(R.id.back);
			titleTextView = (TextView) view.findViewById(R.id.title);
			rightTextView = (TextView) view.findViewById(R.id.right_textview);
			categoryTextView = (TextView) view.findViewById(R.id.textview_category);
			rightImageView = (ImageView) view.findViewById(R.id.right_imageview);
			rightImageView2 = (ImageView) view.findViewById(R.id.right_imageview2);
			leftTextView = (TextView) view.findViewById(R.id.left_textview);
			frame_back = (FrameLayout) view.findViewById(R.id.frame_back);
			addView(view);

			// Forces the top layout to the full screen width in pixels, for example 1080 on a
			// 1080-px-wide display.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// Assumes relativelayout_top's parent in view_title is a RelativeLayout.
			RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
			topLayoutParams.width = width;
			topLayout.setLayoutParams(topLayoutParams);

			// Both the arrow and its surrounding frame trigger the back path in onClick.
			backImageView.setOnClickListener(this);
			frame_back.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_textview:
			// Throws ClassCastException if the hosting context does not implement
			// TitleRightOnClickInterface.
			mOnClickInterface = (TitleRightOnClickInterface) context;
			mOnClickInterface.onRightClick();
			break;
		case R.id.back:
		case R.id.frame_back:
			// Hides the keyboard before finishing so it does not stay up over the previous screen.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}

	/**
	 * Set on each right-text click from the context; not settable from outside.
	 */
	private TitleRightOnClickInterface mOnClickInterface;

	public RelativeLayout getTopLayout() {
		return topLayout;
	}

	/**
	 * Setters like this replace only the stored reference, not the view shown. Later calls such as
	 * setBackImgHide act on the new object.
	 */
	public void setTopLayout(RelativeLayout topLayout) {
		this.topLayout = topLayout;
	}

	public ImageView getBackImageView() {
		return backImageView;
	}
	
	/**
	 * Unlike setBackImageView, this changes the views actually displayed.
	 */
	public void setBackImgHide(){
		backImageView.setVisibility(View.GONE);
		frame_back.setClickable(false);
	}

	public void setBackImageView(ImageView backImageView) {
		this.backImageView = backImageView;
	}

	public TextView getCenterTextView() {
		return titleTextView;
	}

	public void setCenterTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	public ImageView getRightImageView() {
		return rightImageView;
	}

	public void setRightImageView(ImageView rightImageView) {
		this.rightImageView = rightImageView;
	}

	public ImageView getRightImageView2() {
		return rightImageView2;
	}

	public void setRightImageView2(ImageView rightImageView2) {
		this.rightImageView2 = rightImageView2;
	}

	public TextView getRightTextView() {
		return rightTextView;
	}

	public TextView getCategoryTextView() {
		return categoryTextView;
	}

	public void setRightTextView(TextView rightTextView) {
		this.rightTextView = rightTextView;
	}

	public void setCategoryTextView(TextView categoryTextView) {
		this.categoryTextView = categoryTextView;
	}

	public TextView getLeftTextView() {
		return leftTextView;
	}

	public void setLeftTextView(TextView leftTextView) {
		this.leftTextView = leftTextView;
	}

	/**
	 * The host Activity must implement this interface to handle right-text clicks.
	 */
	public static interface TitleRightOnClickInterface {
		public void onRightClick();
	}
}
