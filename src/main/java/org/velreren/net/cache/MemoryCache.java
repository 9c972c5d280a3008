package org.velreren.net.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The response cache of the request queue: the most recently used entries, in memory.
 */
public class MemoryCache implements Cache {

    private final Map<String, Entry> entries;

    public MemoryCache(final int maxEntries) {
        entries = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
                return size() > maxEntries;
            }
        };
    }

    /** The entry under key; an expired one only when ignoreExpired is set. */
    @Override
    public synchronized Entry get(String key, boolean ignoreExpired) {
        Entry entry = key == null ? null : entries.get(key);
        if (entry != null && !ignoreExpired && entry.ttl < System.currentTimeMillis()) {
            return null;
        }
        return entry;
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        entries.put(key, entry);
    }

    @Override
    public void initialize() {
    }

    @Override
    public synchronized void remove(String key) {
        entries.remove(key);
    }
}
