/*
 * Runs a once-per-second countdown by having each tick message post the next one a second later.
 * Message 1 lowers secondsLeft and reports it to the weakly held listener, and at zero it reports
 * the end and resets to 60. Message 2 cancels any pending tick, resets the count and reports the
 * end. If the listener has been collected, a tick neither counts down nor reposts, so the
 * countdown stops where it is.
 */
package app.smslogin;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CountdownHandler extends Handler {
    /**
     * Held weakly so that pending delayed messages do not keep the listener alive.
     */
    private WeakReference<CountdownListener2> callbackRef;
    private int secondsLeft = 60;

    public CountdownHandler(CountdownListener2 callbackCtx) {
        this.callbackRef = new WeakReference<>(callbackCtx);
    }

    public void setSecondsLeft(int secondsLeft) {
        this.secondsLeft = secondsLeft;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (secondsLeft > 0) {
                    if (callbackRef.get() != null) {
                        // Pre-decrement: starting from 60, the first tick reports 59. The 60th
                        // tick reports 0, and the message after it takes the else branch and ends
                        // the countdown.
                        callbackRef.get().onCountdownTick(--secondsLeft);
                        sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    if (callbackRef.get() != null) {
                        callbackRef.get().onCountdownEnd();
                    }
                    // Reset so the next message 1 starts a fresh 60-second run, unless
                    // setSecondsLeft is called first.
                    secondsLeft = 60;
                }
                break;
            case 2:
                secondsLeft = 60;
                // Removes the queued tick; without this a pending message 1 would keep ticking
                // after the end was reported.
                removeMessages(1);
                if (callbackRef.get() != null) {
                    callbackRef.get().onCountdownEnd();
                }
                break;
        }
        super.handleMessage(msg);
    }

    public interface CountdownListener2 {
        /**
         * 60s倒计时过程回调
         *
         * @param secondsLeft 剩余多少秒
         */
        void onCountdownTick(int secondsLeft);

        /**
         * 60s倒计时结束回调
         */
        void onCountdownEnd();
    }
}
