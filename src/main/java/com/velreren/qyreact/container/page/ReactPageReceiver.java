/*
 * Turns two broadcast actions into calls on a page callback. The loading-dismiss action calls
 * dismissLoading. The issue-report action passes a string extra to reportIssue. While no callback
 * is attached, every broadcast is ignored.
 */
package com.velreren.qyreact.container.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReactPageReceiver extends BroadcastReceiver {

    /**
     * Assigned from outside; the receiver never sets or clears it itself.
     */
    public ReactPageCallback pageCallback;


    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action.card.loading.dismiss".equals(intent.getAction())) {
            if (pageCallback != null) {
                pageCallback.dismissLoading();
            }
        } else if ("action.card.report.issue".equals(intent.getAction())) {
            // The report is skipped when there are no extras; the string read from them may still
            // be null, and it is passed on as is.
            if (pageCallback != null && intent.getExtras() != null) {
                String msg = intent.getExtras().getString("");
                pageCallback.reportIssue(msg);
            }
        }
    }
}
