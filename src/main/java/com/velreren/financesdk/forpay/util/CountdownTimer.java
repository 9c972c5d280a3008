package com.velreren.financesdk.forpay.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The SMS resend countdown of the finance pages: one at a time. After delay ms and then every
 * period ms, the handler gets message 4096 with the seconds left (count-1 down to 0) as text in
 * obj; the timer ends itself after 0, or on stop().
 */
public class CountdownTimer {

    private static Timer timer;

    public static synchronized void start(long delay, long period, final int count, final Handler handler) {
        stop();
        timer = new Timer("pay-countdown", true);
        timer.schedule(new TimerTask() {
            private int left = count;

            @Override
            public void run() {
                left--;
                Message message = handler.obtainMessage(4096, String.valueOf(left));
                handler.sendMessage(message);
                if (left <= 0) {
                    cancel();
                }
            }
        }, delay, period);
    }

    public static synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
