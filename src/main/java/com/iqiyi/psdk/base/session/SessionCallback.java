/*
 * Callback invoked with no result when an operation finishes.
 */
package com.iqiyi.psdk.base.session;

public interface SessionCallback {
    void onDone();
}
