package com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns a path's last node into a LeakTrace: "GC ROOT" before the root-held object, then each
 * object with the reference that holds the next.
 */
public final class LeakTraceFactory {
    private final ExcludedRefs excludedRefs;

    public LeakTraceFactory(ExcludedRefs excludedRefs) {
        this.excludedRefs = excludedRefs;
    }

    public LeakTrace build(LeakNode leakNode) {
        List<String> elements = new ArrayList<>();
        String heldBy = null;
        for (LeakNode node = leakNode; node != null; node = node.parent) {
            String element = node.instance.getClassName();
            if (heldBy != null) {
                element += " ." + heldBy;
            }
            if (node.parent == null) {
                element = "GC ROOT " + element;
            }
            elements.add(element);
            heldBy = node.referenceName;
        }
        Collections.reverse(elements);
        int last = elements.size() - 1;
        elements.set(last, elements.get(last) + " (leaking, retains " + leakNode.instance.getTotalRetainedSize() + " bytes)");
        return new LeakTrace(elements);
    }
}
