package com.qualafen.crashreporter;

import com.qualafen.crashreporter.core.ReportSender;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Entry point for crash reports that the app builds itself (for example React Native errors):
 * each report is posted by {@link ReportSender} on one background thread, in the order given.
 */
public final class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();

    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "CrashReporter");
        thread.setDaemon(true);
        return thread;
    });

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the crash data (keys such as CrashMsg, CrashStack, AppData) to the report server. A
     * null report is ignored.
     */
    public void reportCrash(final JSONObject crashData) {
        if (crashData == null) {
            return;
        }
        sender.execute(() -> ReportSender.getInstance().sendReport(crashData));
    }
}
