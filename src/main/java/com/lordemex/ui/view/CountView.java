/*
 * Lets the user pick a whole number with minus and plus images around an editable text field,
 * starting from whatever text the inflated layout puts in the field. The field's text is the
 * value, and mCurrentNum is a string copy that the button handlers refresh from the field before
 * changing it. The buttons step within 1 and the maximum, and closing the soft keyboard clamps a
 * typed value into that range. After either kind of change, the registered OnNumListener receives
 * the field's trimmed text.
 */
package com.lordemex.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.utils.SoftKeyboardStateHelper;
import com.lordemex.ui.utils.UIUtils;

/**
 * 页面数字加减布局
 */

public class CountView extends LinearLayout {

    private ImageView mMinusTv, mAddTv;
    private EditText mNumEt;
    /**
     * Last known value as text; it can lag behind the field until getStringNum or the
     * keyboard-close handler reads the field again.
     */
    private String mCurrentNum;
    private OnNumListener onNumListener;
    private static final int MIN_NUM = 1;
    /**
     * Starts equal to the minimum, so plus does nothing until setMaxValue raises it.
     */
    private int MAX_NUM = MIN_NUM;
    private Context mContext;

    public CountView(Context context) {
        super(context);
        init(context);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_count, this);
        mMinusTv = (ImageView) findViewById(R.id.tv_minus);
        mAddTv = (ImageView) findViewById(R.id.tv_add);
        mNumEt = (EditText) findViewById(R.id.tv_num);
        // Puts the cursor after any text the layout preset.
        setSelection();
        mCurrentNum = mNumEt.getText().toString().trim();
        mNumEt.setOnEditorActionListener(actionListener);
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.tv_num));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                mCurrentNum = mNumEt.getText().toString().trim();
                // Text that BaseActivity.isNotNull rejects is replaced with 1 rather than clamped.
                if (!BaseActivity.isNotNull(mCurrentNum)) {
                    mNumEt.setText("1");
                }else {
                    // Both bounds are checked against the text read above, so with a maximum of 5,
                    // typing 9 leaves 5 in the field.
                    if (Integer.valueOf(mCurrentNum) < MIN_NUM) {
                        mNumEt.setText(MIN_NUM +"");
                    }
                    if (Integer.valueOf(mCurrentNum) > MAX_NUM) {
                        mNumEt.setText(MAX_NUM + "");
                    }
                }
                mNumEt.clearFocus();
                // The listener gets the field text after clamping, not the raw typed value.
                if (onNumListener != null) {
                    onNumListener.onChange(mNumEt.getText().toString().trim());
                }
            }
        });
        mAddTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // getStringNum refreshes mCurrentNum from the field first, so the increment starts
                // from what is shown: with 3 in the field and a maximum of 5 the field becomes 4,
                // while at 5 nothing changes and the listener is not called.
                if (parseIntNum(getStringNum(mNumEt)) < MAX_NUM) {
                    mCurrentNum = (parseIntNum(mCurrentNum) + 1) + "";
                    setCurrentNum(Integer.valueOf(mCurrentNum));
                    if (onNumListener != null) {
                        onNumListener.onChange(mNumEt.getText().toString().trim());
                    }
                }
            }
        });
        mMinusTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the plus handler: with 2 in the field it becomes 1, and at 1 the click
                // is ignored.
                if (parseIntNum(getStringNum(mNumEt)) > MIN_NUM) {
                    mCurrentNum = (parseIntNum(mCurrentNum) - 1) + "";
                    setCurrentNum(Integer.valueOf(mCurrentNum));
                    if (onNumListener != null) {
                        onNumListener.onChange(mNumEt.getText().toString().trim());
                    }
                }
            }
        });
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both DONE and NONE actions close the keypad; returning false leaves the default
            // editor handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NONE) {
                UIUtils.hideKeypad(mContext);
            }
            return false;
        }
    };

    private int parseIntNum(String num) {
        return Integer.parseInt(num);
    }

    /**
     * An empty field leaves mCurrentNum unchanged, so the buttons then step from the last value
     * seen.
     */
    private String getStringNum(TextView textView) {
        if (!TextUtils.isEmpty(textView.getText())) {
            mCurrentNum = textView.getText().toString().trim();
        }
        return mCurrentNum;
    }

    private void setSelection() {
        mNumEt.setSelection(mNumEt.getText().toString().trim().length());
    }

    public int getCurrentNum() {
        String text = mNumEt.getText().toString().trim();
        // An emptied field counts as 1, as when the keyboard closes.
        return text.isEmpty() ? MIN_NUM : Integer.valueOf(text);
    }

    /**
     * Writes the field directly with no range check and without calling the listener; the cursor
     * moves to the end of the new text.
     */
    public void setCurrentNum(int num) {
        mCurrentNum = String.valueOf(num);
        mNumEt.setText(mCurrentNum);
        setSelection();
    }

    /**
     * Values of 1 or less are ignored and the previous maximum stays.
     */
    public void setMaxValue(int max) {
        if(max > MIN_NUM) MAX_NUM = max;
    }

    public void setOnNumListener(OnNumListener onNumListener) {
        this.onNumListener = onNumListener;
    }

    /**
     * Receives the value as the field's trimmed text, not as an int.
     */
    public interface OnNumListener {
        void onChange(String num);
    }

}
