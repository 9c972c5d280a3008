/*
 * Keeps one priority queue of skins per SkinScope, and the constructor seeds each queue with a
 * DefaultSkin. getSkin peeks without removing, so it returns the head as ordered by
 * Skin.compareTo, which is the lowest type ordinal.
 */
package org.velreren.video.qyskin.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

import org.velreren.video.qyskin.config.SkinScope;
import org.velreren.video.qyskin.model.Skin;
import org.velreren.video.qyskin.model.defaults.DefaultSkin;

public class SkinStore {
    private Map<SkinScope, PriorityBlockingQueue<Skin>> queues = new ConcurrentHashMap<>(4);

    public SkinStore() {
        PriorityBlockingQueue<Skin> queue;
        SkinScope[] scopes = SkinScope.values();
        for (SkinScope scope : scopes) {
            queue = new PriorityBlockingQueue<>();
            queue.add(new DefaultSkin());
            queues.put(scope, queue);
        }
    }

    public Skin getSkin(SkinScope scope) {
        // scope must be non-null, since ConcurrentHashMap rejects null keys.
        PriorityBlockingQueue<Skin> queue = queues.get(scope);
        if (queue != null) {
            return queue.peek();
        }
        return null;
    }
}
