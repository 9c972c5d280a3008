/*
 * Process-wide singleton that passes each BridgeRequest on to every registered CallbackRegistry. A
 * registry adds itself through the package-private register and removes itself through unregister.
 * A request with an empty name reaches every callback in every registry; otherwise it reaches only
 * the callback with that name in each registry.
 */
package com.velreren.qyreact.event;

import com.velreren.baselib.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class CallbackDispatcher {
    private static CallbackDispatcher instance;
    private static final Object lock = new Object();
    /**
     * The copy-on-write set lets registries register or unregister during dispatch without
     * disturbing the iteration in progress, and it holds each registry only once.
     */
    private CopyOnWriteArraySet<CallbackRegistry> listeners = new CopyOnWriteArraySet<>();

    public static CallbackDispatcher getInstance() {
        synchronized (lock) {
            // Lazy creation under a lock, so concurrent first calls share one instance.
            if (instance == null) {
                instance = new CallbackDispatcher();
            }
            return instance;
        }
    }

    void unregister(CallbackRegistry registry) {
        listeners.remove(registry);
    }

    void register(CallbackRegistry registry) {
        listeners.add(registry);
    }

    public void dispatch(BridgeRequest r) {
        if (r == null) {
            return;
        }
        for (CallbackRegistry registry : listeners) {
            Map<String, EventCallback> callbacks = registry.getCallbacks();
            String name = r.getName();
            // An empty or null name works as a broadcast to every callback.
            if (StringUtils.isEmpty(name)) {
                for (EventCallback callback : callbacks.values()) {
                    callback.onEvent(r);
                }
            } else {
                EventCallback callback = callbacks.get(name);
                if (callback != null) {
                    callback.onEvent(r);
                }
            }
        }
    }
}
