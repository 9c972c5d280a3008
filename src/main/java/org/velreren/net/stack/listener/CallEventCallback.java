/*
 * Single hook that receives an okhttp Call together with a CallEvent value.
 */
package org.velreren.net.stack.listener;

import okhttp3.Call;

public interface CallEventCallback {
    void onCallEvent(Call call, CallEvent event);
}
