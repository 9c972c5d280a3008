/*
 * Lazily created process-wide singleton, built under double-checked locking on a volatile field;
 * SkinManager keeps it in its skins list.
 */
package org.velreren.video.qyskin.model.cache;

import java.util.HashMap;

public class SkinCache {
    private static volatile SkinCache instance;

    private SkinCache() {
        new HashMap<>(8);
    }

    public static SkinCache getInstance() {
        if (instance == null) {
            synchronized (SkinCache.class) {
                if (instance == null) {
                    instance = new SkinCache();
                }
            }
        }
        return instance;
    }


}
