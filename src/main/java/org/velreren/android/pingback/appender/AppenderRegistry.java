/*
 * Resolves which appender adds parameters to a pingback. It first tries the callback from the
 * pingback's manager, then a process-wide custom appender set through setAppender, and last a
 * shared no-op appender whose append returns false.
 */
package org.velreren.android.pingback.appender;

import org.velreren.android.pingback.Pingback;

@Deprecated
public class AppenderRegistry {
    private static final PingbackAppender defaultAppender = new NoopAppender();
    private static PingbackAppender customAppender = null;

    public static PingbackAppender getAppender() {
        return getAppender((Pingback) null);
    }

    public static PingbackAppender getAppender(Pingback pingback) {
        if (pingback != null) {
            PingbackAppender appender = pingback.myManager().getCallback();
            if (appender != null) {
                return appender;
            }
        }

        // The static field is read once into a local, so a concurrent setAppender cannot change
        // the value between the null check and the return.
        PingbackAppender custom = customAppender;
        return custom == null ? defaultAppender : custom;
    }

    public static void setAppender(PingbackAppender appender) {
        customAppender = appender;
    }

    public static class NoopAppender extends DeprecatedAppender {
        @Override
        public boolean append(Pingback pingback) {
            return false;
        }
    }
}
