package com.qualafen.crashreporter;

import com.qualafen.crashreporter.core.ReportSender;

import java.io.PrintWriter;
import java.io.StringWriter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.bizexception.ExceptionReporter;

/**
 * Entry point for crash reports that the app builds itself (for example React Native errors):
 * each report is posted by {@link ReportSender} on one background thread, in the order given.
 * It is also the reporter of business exceptions (QYBizExceptionInitializer.init(CrashReporter.getInstance())).
 */
public final class CrashReporter implements ExceptionReporter {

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

    /** A business exception, sent as a crash report of type "biz" with its message and stack. */
    @Override
    public void report(Throwable throwable, String bizMessage) {
        JSONObject data = new JSONObject();
        try {
            data.put("CrashType", "biz");
            data.put("CrashMsg", bizMessage == null ? String.valueOf(throwable) : bizMessage);
            StringWriter stack = new StringWriter();
            if (throwable != null) {
                throwable.printStackTrace(new PrintWriter(stack));
            }
            data.put("CrashStack", stack.toString());
        } catch (JSONException e) {
            return;
        }
        reportCrash(data);
    }
}
