/*
 * Closes a stream and swallows any IOException from close, so cleanup in a finally block cannot
 * replace the real outcome.
 */
package org.velreren.android.pingback.internal.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    private IoUtils() {
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
