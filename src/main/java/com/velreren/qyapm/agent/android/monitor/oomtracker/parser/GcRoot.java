/*
 * Stands for one GC root record. It has no object id of its own and refers to nothing, while
 * accept passes its held object to visitLater with a null from, marking that object as root-held.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.parser;

import java.util.Collections;
import java.util.Map;

/**
 * A GC root of the dump (its hprof root tag) and the object it holds.
 */
public class GcRoot extends HeapObject {
    final int type;
    final long referredId;
    /**
     * This stays null until the parser links it, and stays null when the id matches no object in
     * the dump.
     */
    HeapObject referred;

    GcRoot(int type, long referredId) {
        super(0);
        this.type = type;
        this.referredId = referredId;
    }

    public int getType() {
        return type;
    }

    public HeapObject getReferredObject() {
        return referred;
    }

    @Override
    public String getClassName() {
        return "GC root";
    }

    @Override
    public Map<String, HeapObject> getReferences() {
        return Collections.emptyMap();
    }

    @Override
    public void accept(HeapVisitor visitor) {
        visitor.visitRoot(this);
        if (referred != null) {
            visitor.visitLater(null, referred);
        }
    }
}
