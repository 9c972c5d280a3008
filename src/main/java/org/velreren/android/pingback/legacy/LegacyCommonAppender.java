/*
 * Deprecated singleton that adds nothing of its own: it inherits LegacyBaseAppender's delegation
 * to DefaultParamAppender, and its instance is created lazily behind double-checked locking.
 */
package org.velreren.android.pingback.legacy;

@Deprecated
public class LegacyCommonAppender extends LegacyBaseAppender {
    private static volatile LegacyCommonAppender instance;

    private LegacyCommonAppender() {
    }

    public static LegacyCommonAppender getInstance() {
        if (instance == null) {
            synchronized (LegacyCommonAppender.class) {
                if (instance == null) {
                    instance = new LegacyCommonAppender();
                }
            }
        }
        return instance;
    }
}
