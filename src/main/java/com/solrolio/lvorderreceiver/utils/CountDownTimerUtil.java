package com.solrolio.lvorderreceiver.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a send-code button: while running the button shows the seconds left (e.g.
 * "59s") and is disabled; at the end it shows "获取验证码" again and is enabled.
 */
public class CountDownTimerUtil extends CountDownTimer {

    private TextView button;

    public CountDownTimerUtil(TextView button, long millisInFuture, long countDownInterval) {
        // Both are in milliseconds; e.g. 60000 and 1000 tick about once a second for a minute.
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Whole seconds rounded down: 59999 ms left shows "59s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText("获取验证码");
        button.setEnabled(true);
    }
}
