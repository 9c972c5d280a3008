/*
 * Keeps process-wide static state: init runs the onComplete of a lazily created Callback2 delegate
 * at most once, and getListeners hands out copies of a lazily created list of ReactPackageProvider
 * entries.
 */
package com.velreren.qyreact.modules;

import com.velreren.qyreact.bridge.Callback2;
import com.velreren.qyreact.bridge.DefaultCallback;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistry {

    private static boolean initialized = false;
    private static List<ReactPackageProvider> listeners;
    private static Callback2 delegate;

    public static void init() {
        if (!initialized) {
            getDelegate().onComplete();
            initialized = true;
        }
    }

    private static Callback2 getDelegate() {
        if (delegate == null) {
            delegate = new DefaultCallback();
        }
        return delegate;
    }

    public static List<ReactPackageProvider> getListeners() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        // Returns a new copy each call, so changes a caller makes never reach the shared list.
        return new ArrayList<ReactPackageProvider>(listeners);
    }
}
