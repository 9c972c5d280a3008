/*
 * Holds an Android Context and returns it unchanged; ReportDispatcher treats an instance as a
 * request to run the dex checksum check.
 */
package com.velreren.qyapm.agent.config.context;

import android.content.Context;

public class ContextHolder {
    private Context context;

    public Context getContext() {
        return context;
    }
}
