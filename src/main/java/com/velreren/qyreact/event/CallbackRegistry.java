package com.velreren.qyreact.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Named EventCallbacks that register this registry with CallbackDispatcher while it holds any
 * callback and unregister it once it is empty.
 */
public class CallbackRegistry {
    private Map<String, EventCallback> callbacks = new HashMap<>();

    public void addCallback(String name, EventCallback callback) {
        // The first callback added under a name wins; later callbacks with the same name are
        // ignored.
        if (!callbacks.containsKey(name)) {
            callbacks.put(name, callback);
        }
        if (callbacks.size() > 0) {
            CallbackDispatcher.getInstance().register(this);
        }
    }

    public void removeCallback(String name, EventCallback callback) {
        // Removal goes by name only; the callback argument is not checked.
        callbacks.remove(name);
        if (callbacks.size()==0) {
            CallbackDispatcher.getInstance().unregister(this);
        }
    }

    public Map<String, EventCallback> getCallbacks() {
        return callbacks;
    }

}
