/*
 * Process-wide entry point that joins a SkinRegistry of appliers with a SkinStore holding the
 * current skin per scope. register records the applier and then pushes that scope's current skin
 * to it at once, so a new applier does not wait for the next skin change. getInstance builds the
 * single instance lazily.
 */
package org.velreren.video.qyskin;

import java.util.ArrayList;
import java.util.List;

import org.velreren.video.qyskin.config.SkinScope;
import org.velreren.video.qyskin.model.Skin;
import org.velreren.video.qyskin.model.SkinApplier;
import org.velreren.video.qyskin.model.cache.SkinCache;
import org.velreren.video.qyskin.model.holder.SkinHolder;
import org.velreren.video.qyskin.store.SkinRegistry;
import org.velreren.video.qyskin.store.SkinStore;

public class SkinManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile SkinManager instance;
    private SkinRegistry registry;
    private SkinStore store;
    private List<Object> skins;

    private SkinManager() {
        registry = new SkinRegistry();
        store = new SkinStore();
        skins = new ArrayList<>();
        skins.add(SkinCache.getInstance());
        skins.add(SkinHolder.getInstance());
    }

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    public void register(String id, SkinApplier applier) {
        register(id, applier, SkinScope.SCOPE_ALL);
    }

    public void register(String id, SkinApplier applier, SkinScope scope) {
        registry.register(id, applier, scope);

        // This step runs even when the registry ignored the call. With an empty id and a non-null
        // applier, the applier is still applied once but is not kept.
        Skin skin = store.getSkin(scope);
        if (applier != null && skin != null) {
            applier.apply(skin);
        }
    }

    /**
     * Removes the id from the scope and drops its skin appliers.
     */
    public void unregister(String id, SkinScope scope) {
        registry.unregister(id, scope);
    }

    public void unregister(String id) {
        unregister(id, SkinScope.SCOPE_ALL);
    }

    public Skin getCurrentSkin(SkinScope scope) {
        return store.getSkin(scope);
    }
}
