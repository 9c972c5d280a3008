/*
 * Provides the shared key-value operations for each storage subclass, which sets kv to an opened
 * MMKV store. Each method does nothing, or returns zero or null, when kv is null or the native
 * library fails to link.
 */
package com.velreren.qyapm.agent.storage;

import com.tencent.mmkv.MMKV;

public abstract class BaseStorage {

    /**
     * Null until a subclass opens a store, and stays null when the native library did not load.
     */
    public MMKV kv;

    public void removeKey(String key) {
        if (kv != null) {
            try {
                kv.removeValueForKey(key);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    public long count() {
        if (kv != null) {
            try {
                return kv.count();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String[] allKeys() {
        if (kv != null) {
            try {
                return kv.allKeys();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void clearAll() {
        if (kv != null) {
            try {
                kv.clearAll();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

}
