/*
 * Posted to the UI thread to pass the remaining seconds to the callback.
 */
package com.iqiyi.commoncashier.fragment;

class PollTickRunnable implements Runnable {

    final PollTask task;

    PollTickRunnable(PollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Reads the countdown when it runs, not when it was posted.
        task.callback.onCountdown(task.fragment.pollCountdown);
    }
}
