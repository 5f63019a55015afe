/*
 * Runs a verification-code countdown on a TextView. Each tick disables the view, greys its text
 * and shows the remaining seconds, and the finish re-enables it with a prompt. An optional
 * callback receives the raw milliseconds on every tick. isStart reports whether a countdown is
 * running. setForgetCode must be called before the finish to select the resend-style text.
 */
package com.lordemex.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

import com.lordemex.ui.R;

public class CountTimer extends CountDownTimer {

    private StringBuilder sb = new StringBuilder();
    private TextView textview;
    private Activity mActivity;
    private boolean isForgetCode = false;
    public CallBackMillis callBackMillis;
    public interface CallBackMillis{
        void setMillis(long millis);
    }

    public CountTimer(Activity activity, long millisInFuture, long countDownInterval,TextView view) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.textview = view;
    }
    public CountTimer(Activity activity, long millisInFuture, long countDownInterval,TextView view, CallBackMillis callBackMillis) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.textview = view;
        this.callBackMillis = callBackMillis;
    }
    public void setForgetCode(boolean is){
        isForgetCode = is;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // The flag is set here, so isStart() turns true only once the first tick has been
        // delivered.
        isStart = true;
        textview.setEnabled(false);
        textview.setTextColor(mActivity.getResources().getColor(R.color.text_color_9));
        // Integer division runs before the string concatenation; for example, 59800 ms gives 59800
        // / 1000 - 1 = 58 and shows "58s".
        textview.setText(millisUntilFinished / 1000 - 1 + "s");
        if (callBackMillis!=null){
            callBackMillis.setMillis(millisUntilFinished);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        isStart = false;
        textview.setEnabled(true);
        // This branch never resets the text colour. The grey from onTick therefore stays on the
        // part of the text outside the font span.
        if(isForgetCode){
            textview.setText(Html.fromHtml("<font color='#999999'>收不到验证码?</font> 重发短信"));
        }else{
            textview.setText("获取验证码");
            textview.setTextColor(mActivity.getResources().getColor(R.color.btn_color_main_pressed));
        }
    }
    private boolean isStart = false;
    public boolean isStart(){
        return isStart;
    }
}
