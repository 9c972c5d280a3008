/*
 * Tracks which ids are registered in each SkinScope and which appliers belong to each id. Every id
 * added to a narrower scope is also added to SCOPE_ALL, so SCOPE_ALL holds each registered id.
 * Appliers are held only through weak references. The caller must keep its own strong reference,
 * or the applier can be collected.
 */
package org.velreren.video.qyskin.store;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velreren.video.qyskin.config.SkinScope;
import org.velreren.video.qyskin.model.SkinApplier;

public class SkinRegistry {
    private Map<SkinScope, Set<String>> scopeKeys;
    private Map<String, List<WeakReference<SkinApplier>>> listeners;

    public SkinRegistry() {
        scopeKeys = new HashMap<>(4);
        listeners = new HashMap<>(8);
        new Handler(Looper.getMainLooper());
        SkinScope[] scopes = SkinScope.values();
        // Gives every scope an empty set, so addToScope and removeFromScope find one for any
        // non-null scope.
        for (SkinScope s : scopes) {
            scopeKeys.put(s, new HashSet<>());
        }
    }

    public void register(String id, SkinApplier applier, SkinScope scope) {
        if (TextUtils.isEmpty(id) || applier == null) {
            return;
        }
        addToScope(scope, id);

        List<WeakReference<SkinApplier>> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        // Ids are kept in a set but appliers in a list, so registering the same applier twice
        // under one id adds a second reference.
        list.add(new WeakReference<>(applier));
    }

    private void addToScope(SkinScope scope, String id) {
        Set<String> set = scopeKeys.get(scope);
        if (set != null) {
            set.add(id);
        }
        if (scope == SkinScope.SCOPE_ALL) {
            return;
        }
        set = scopeKeys.get(SkinScope.SCOPE_ALL);
        if (set != null) {
            set.add(id);
        }
    }

    private void removeFromScope(SkinScope scope, String id) {
        Set<String> set = scopeKeys.get(scope);
        if (set != null) {
            set.remove(id);
        }
        if (scope == SkinScope.SCOPE_ALL) {
            return;
        }
        set = scopeKeys.get(SkinScope.SCOPE_ALL);
        if (set != null) {
            set.remove(id);
        }
    }


    /**
     * Removes the id from the scope and drops its skin appliers.
     */
    public void unregister(String id, SkinScope newScope) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        removeFromScope(newScope, id);

        // Appliers are keyed by id alone, so this drops every applier for the id, including ones
        // registered under another scope.
        listeners.remove(id);
    }
}
