package org.velreren.android.pingback.internal.qos;

import org.velreren.android.pingback.Pingback;

/**
 * The QoS category of a pingback: 1 act, 2 qos, 3 evt, 4 any other; 0 stands for all pingbacks.
 */
final class QosTypeResolver {
    private QosTypeResolver() {
    }

    static int resolve(Pingback pingback) {
        String url = pingback.getUrl();
        if (url == null) {
            return 4;
        }
        if (url.contains("/act")) {
            return 1;
        }
        if (url.contains("/qos")) {
            return 2;
        }
        if (url.contains("/evt")) {
            return 3;
        }
        return 4;
    }
}
