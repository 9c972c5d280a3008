package com.iqiyi.finance.bankcardscan.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing the scanner's image streams.
 */
public class StreamUtils {

    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
