package app.piece;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The upload's own log file: startLog opens files/upload_logs/NAME for a user, flushLog appends a
 * task's log text to it, removeLog closes the log so later text is not kept.
 */
public class UploadLogManager {
    private static final UploadLogManager INSTANCE = new UploadLogManager();
    private File logFile;

    public static UploadLogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startLog(Context context, String logName, String uid) {
        File dir = new File(context.getFilesDir(), "upload_logs");
        dir.mkdirs();
        logFile = new File(dir, logName);
        append("[start uid=" + uid + "]\n");
    }

    public synchronized void flushLog(Context context, String log) {
        if (!TextUtils.isEmpty(log)) {
            append(log);
        }
    }

    public synchronized void removeLog(String log) {
        logFile = null;
    }

    private void append(String text) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(text);
        } catch (IOException e) {
            // the log is best effort
        }
    }
}
