/*
 * A CountDownTimer that drives a TextView as a countdown label. It saves the view's text when
 * built, disables the view and shows the remaining seconds on each tick, and restores both on
 * finish.
 */
package com.wp.jiajia.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时
 */
public class TimeCountUtil extends CountDownTimer {

    private TextView button;
    private CharSequence text;

    public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates, so 59,999 ms left shows as 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    // 倒计时结束或发送失败时恢复按钮
    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
