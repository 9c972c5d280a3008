/*
 * Timer task behind startPolling: once a second, on the Timer thread, it decrements the fragment's
 * shared countdown. It posts a tick or a finish runnable to the UI thread.
 */
package com.iqiyi.commoncashier.fragment;

import java.util.TimerTask;

class PollTask extends TimerTask {

    final CashierBaseFragment fragment;
    final CashierBaseFragment.PollCallback callback;

    PollTask(final CashierBaseFragment fragment, final CashierBaseFragment.PollCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The countdown goes down even when the activity is gone; only the UI runnables are
        // skipped, so the timer still stops at zero.
        if (--fragment.pollCountdown > 0) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new PollTickRunnable(this));
            }
        } else {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new PollFinishRunnable(this));
            }
            // After the finish runnable is posted, the task cancels its own timer and clears the
            // fragment's fields.
            fragment.pollTimer.cancel();
            fragment.pollTimer = null;
            fragment.pollTask.cancel();
            fragment.pollTask = null;
        }

    }
}
