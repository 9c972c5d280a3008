package upload.piece;

import app.upload.util.UploadLogger;

/**
 * Log of the piece upload helpers (the upload library's log).
 */
public class UploadLog {
    public static void debug(String tag, String msg) {
        UploadLogger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        UploadLogger.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        UploadLogger.w(tag, msg);
    }

    public static void error(String msg) {
        UploadLogger.error("UploadLog", msg);
    }
}
