package com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary;

import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;

/**
 * One step of a path from a GC root: the object, the reference its parent holds it by, and the
 * parent (null for the object a GC root holds).
 */
public final class LeakNode {
    public final HeapObject instance;
    public final String referenceName;
    public final LeakNode parent;

    LeakNode(HeapObject instance, String referenceName, LeakNode parent) {
        this.instance = instance;
        this.referenceName = referenceName;
        this.parent = parent;
    }
}
