/*
 * Runs a countdown on a button. While the timer ticks, the button is unclickable and shows the
 * whole seconds left; when it finishes, the button becomes clickable again with resend text.
 */
package com.evrinor.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {

    private Button mBtn;

    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.mBtn = btn;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        mBtn.setText("重发验证码");
        mBtn.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mBtn.setClickable(false);
        // Integer division drops the remainder, so 59999 ms shows as "59秒".
        mBtn.setText(millisUntilFinished / 1000 + "秒");
    }
}
