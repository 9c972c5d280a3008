package com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary;

import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.GcRoot;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shortest chain of strong references from a GC root to an object, leaving out the excluded
 * references: a breadth-first walk back over the referrers until an object a GC root holds (its next step to a root is the root).
 */
public final class LeakPathFinder {
    private final ExcludedRefs excludedRefs;

    public LeakPathFinder(ExcludedRefs excludedRefs) {
        this.excludedRefs = excludedRefs;
    }

    /** The path's last node (the leak itself) with its parents up to the root, null when none. */
    public PathResult findPath(HeapObject target) {
        if (target == null || target.getDistanceToGcRoot() == Integer.MAX_VALUE) {
            return null;
        }
        Map<HeapObject, HeapObject> towardsLeak = new HashMap<>();
        Map<HeapObject, String> byName = new HashMap<>();
        ArrayDeque<HeapObject> queue = new ArrayDeque<>();
        queue.add(target);
        towardsLeak.put(target, null);
        while (!queue.isEmpty()) {
            HeapObject node = queue.poll();
            if (node.getNextToGcRoot() instanceof GcRoot) {
                return new PathResult(buildNode(node, towardsLeak, byName));
            }
            for (HeapObject referrer : node.getReferrers()) {
                if (towardsLeak.containsKey(referrer)) {
                    continue;
                }
                String name = referenceName(referrer, node);
                if (name == null || excludedRefs.find(referrer.getClassName(), name) != null) {
                    continue;
                }
                towardsLeak.put(referrer, node);
                byName.put(referrer, name);
                queue.add(referrer);
            }
        }
        return null;
    }

    private static String referenceName(HeapObject from, HeapObject to) {
        for (Map.Entry<String, HeapObject> e : from.getReferences().entrySet()) {
            if (e.getValue() == to) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Walks from the root-held object down to the leak, linking each node to its parent. */
    private static LeakNode buildNode(HeapObject rootHeld, Map<HeapObject, HeapObject> towardsLeak,
                                      Map<HeapObject, String> byName) {
        LeakNode node = new LeakNode(rootHeld, null, null);
        HeapObject current = rootHeld;
        HeapObject next = towardsLeak.get(current);
        while (next != null) {
            node = new LeakNode(next, byName.get(current), node);
            current = next;
            next = towardsLeak.get(current);
        }
        return node;
    }

    public static final class PathResult {
        public final LeakNode leakNode;

        PathResult(LeakNode leakNode) {
            this.leakNode = leakNode;
        }
    }
}
