/*
 * Contract for handling a native call to a named component with options, settled through a
 * promise.
 */
package com.velreren.qyreact.bridge2;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

public interface NativeMethodHandler {
    void invoke3(String componentName, ReadableMap options, final Promise promise);
}
