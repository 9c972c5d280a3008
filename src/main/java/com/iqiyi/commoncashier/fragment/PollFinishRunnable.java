/*
 * Posted to the UI thread by PollTask to tell the callback the countdown has ended.
 */
package com.iqiyi.commoncashier.fragment;

class PollFinishRunnable implements Runnable {

    final PollTask task;

    PollFinishRunnable(PollTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        task.callback.close();
    }
}
