/*
 * Keeps a list of pending tasks with a Locator; the inner receiver reads both through its owner.
 */
package com.baidu.location.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.Locator;

import java.util.ArrayList;

public class PendingTaskHolder {

    private ArrayList<Object> pendingTasks;
    private Locator locator;

    /** Starts the locator when a broadcast arrives while tasks are pending. */
    public class TaskReceiver extends BroadcastReceiver {
        /**
         * Holder whose task list and locator each broadcast reads.
         */
        PendingTaskHolder owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty list ends the call, so the locator stays untouched.
            if (owner.pendingTasks == null || owner.pendingTasks.isEmpty()) {
                return;
            }
            owner.locator.start();
        }
    }
}
