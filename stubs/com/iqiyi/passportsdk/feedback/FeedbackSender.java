// Stand-in for the maker's feedback SDK (the "login problem" report of the passport pages), which is
// not in this project and no registry serves: a report is kept in order and written to the log, as
// there is no feedback server.
package com.iqiyi.passportsdk.feedback;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FeedbackSender {
    private static final FeedbackSender INSTANCE = new FeedbackSender();

    private final List<String> reports = new ArrayList<>();

    public static FeedbackSender getInstance() {
        return INSTANCE;
    }

    /** Sends the user's report (here: the contact number the user left). */
    public synchronized void submit(Context context, String text) {
        reports.add(text);
        Log.i("FeedbackSender", "login problem report from " + context.getPackageName() + ": " + text);
    }
}
