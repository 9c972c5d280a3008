/*
 * Contract for adding parameters to a pingback; implementations return whether the append
 * succeeded.
 */
package org.velreren.android.pingback.appender;

import org.velreren.android.pingback.Pingback;

/**
 * 扩展Pingback参数的接口类
 */
public interface PingbackAppender {
    boolean append(Pingback pingback);
}
