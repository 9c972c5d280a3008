/*
 * Holds a single lazily built EventBus and the subscriber indexes to feed into it. Indexes in
 * subscriberIndexes are added to the builder only when getEventBus first builds the bus, so any
 * index added later has no effect. register and unregister check isRegistered first and swallow
 * exceptions, so repeated or failing calls do nothing.
 */
package org.velreren.basecore.eventbus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * 管理EventBus，主要用于获取默认EventBus实例并配置subscriber index
 */
public class EventBusManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EventBusManager instance;
    // 配置EventBus，用于配置subscriber index
    private EventBusBuilder builder;
    // 默认EventBus实例
    private volatile EventBus eventBus;
    // subscriber index集合
    private Map<String, SubscriberInfoIndex> subscriberIndexes;

    private final Logger logger;

    private EventBusManager() {
        builder = EventBus.builder();
        // Turns off the library's log message for events posted with no subscriber.
        builder.logNoSubscriberMessages(false);
        subscriberIndexes = new ConcurrentHashMap<>(50);
        logger = Logger.Default.get();
    }

    public static EventBusManager getInstance() {
        if (instance == null) {
            synchronized (EventBusManager.class) {
                if (instance == null) {
                    instance = new EventBusManager();
                }
            }
        }
        return instance;
    }

    public EventBus getEventBus() {
        if (eventBus == null) {
            synchronized (this) {
                if (eventBus == null) {
                    // Runs only once, under the monitor, so the builder is never shared by two
                    // building threads.
                    for (Map.Entry<String, SubscriberInfoIndex> entry : subscriberIndexes.entrySet()) {
                        builder.addIndex(entry.getValue());
                    }
                    if (subscriberIndexes.isEmpty()) {
                        logger.log(Level.WARNING, "Could not add subscribe index, index size is 0");
                    }
                    eventBus = builder.build();
                }
            }
        }
        return eventBus;
    }

    public void unregister(Object subscriber) {
        if (subscriber != null && isRegistered(subscriber)) {
            try {
                getEventBus().unregister(subscriber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void register(Object subscriber) {
        if (subscriber != null && !isRegistered(subscriber)) {
            try {
                getEventBus().register(subscriber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats null, and any exception from the bus, as registered, so register skips such
     * subscribers rather than trying to add them.
     */
    public boolean isRegistered(Object subscriber) {
        if (subscriber == null) {
            return true;
        }

        try {
            return getEventBus().isRegistered(subscriber);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

}
