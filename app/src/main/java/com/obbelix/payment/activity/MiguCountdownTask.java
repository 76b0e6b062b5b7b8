/*
 * Timer task that works out the seconds left in a 60-second window from a start timestamp. It
 * posts a UI update to the activity's handler: the send-code button is disabled and shows the
 * count, or is re-enabled with its label once time is up. The timer must call run repeatedly, and
 * the task cancels itself when the window ends.
 */
package com.obbelix.payment.activity;

import java.util.TimerTask;

/**
 * 验证码60秒倒计时，结束后恢复发送按钮
 */
class MiguCountdownTask extends TimerTask {

    private final MiguMonthOrderActivity activity;
    private final long startTime;

    MiguCountdownTask(MiguMonthOrderActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // Integer division drops partial seconds. Started 12,400 ms ago gives 12,400 / 1000 = 12,
        // so left = 48.
        final long left = 60 - (System.currentTimeMillis() - startTime) / 1000;
        if (left <= 0) {
            // cancel stops later runs, but this run still posts the final reset below.
            cancel();
        }
        // Views are changed on the handler's thread, not the timer thread. left is final so the
        // Runnable can capture it.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (left <= 0) {
                    activity.sendCodeButton.setEnabled(true);
                    activity.sendCodeButton.setText("获取验证码");
                } else {
                    activity.sendCodeButton.setEnabled(false);
                    activity.sendCodeButton.setText(left + "秒");
                }
            }
        });
    }
}
