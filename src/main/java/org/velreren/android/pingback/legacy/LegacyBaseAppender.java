/*
 * Deprecated appender that forwards to the DefaultParamAppender singleton and returns its result,
 * so legacy subclasses get the standard parameter set.
 */
package org.velreren.android.pingback.legacy;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.appender.DefaultParamAppender;
import org.velreren.android.pingback.appender.DeprecatedAppender;

@Deprecated
public class LegacyBaseAppender extends DeprecatedAppender {

    @Override
    public boolean append(Pingback pingback) {
        return DefaultParamAppender.getInstance().append(pingback);
    }
}
