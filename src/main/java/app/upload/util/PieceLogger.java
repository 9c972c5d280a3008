package app.upload.util;

/**
 * Log of the piece (resumable) upload: the upload log under the tag "Piece-" + tag.
 */
public class PieceLogger {
    public static void d(String tag, String msg) {
        UploadLogger.debug("Piece-" + tag, msg);
    }

    public static void i(String tag, String msg) {
        UploadLogger.i("Piece-" + tag, msg);
    }

    public static void e(String tag, String msg) {
        UploadLogger.error("Piece-" + tag, msg);
    }
}
