/*
 * Deprecated singleton that adds the qyidv2 parameter from the manager's PingbackContext, then
 * adds the default parameters through LegacyBaseAppender.
 */
package org.velreren.android.pingback.legacy;

import org.velreren.android.pingback.Pingback;

@Deprecated
public class LegacyQyIdAppender extends LegacyBaseAppender {
    private static volatile LegacyQyIdAppender instance;
    private LegacyQyIdAppender() {
    }

    public static LegacyQyIdAppender getInstance() {
        if (instance == null) {
            synchronized (LegacyQyIdAppender.class) {
                if (instance == null) {
                    instance = new LegacyQyIdAppender();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean append(Pingback pingback) {
        // Added before delegating; addParamIfNotContains keeps any qyidv2 the caller already set.
        pingback.addParamIfNotContains("qyidv2", pingback.myManager().getPingbackContext().qyidv2());
        return super.append(pingback);
    }
}
