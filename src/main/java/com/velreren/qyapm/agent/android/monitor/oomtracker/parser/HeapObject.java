package com.velreren.qyapm.agent.android.monitor.oomtracker.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One object of a heap dump, with what the analysis works out about it: who refers to it, its
 * distance from a GC root (and the object one step nearer), its immediate dominator (owner), its
 * topological order and its retained size (its own size plus all it alone keeps alive).
 */
public abstract class HeapObject {
    protected final long id;
    protected long size;
    private final List<HeapObject> referrers = new ArrayList<>();
    private List<HeapObject> softReferrers;
    private int distanceToGcRoot = Integer.MAX_VALUE;
    private HeapObject nextToGcRoot;
    /** The immediate dominator. */
    public HeapObject owner;
    private int topologicalOrder;
    private long retainedSize;
    private List<HeapObject> dominated;

    protected HeapObject(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** Its own size in bytes (shallow). */
    public long getSize() {
        return size;
    }

    /** The objects that refer to this one strongly. */
    public List<HeapObject> getReferrers() {
        return referrers;
    }

    /** The weak/soft references whose referent this is, null when there are none. */
    public List<HeapObject> getSoftReferrers() {
        return softReferrers;
    }

    /** A java.lang.ref.Reference (its referent keeps nothing alive). */
    public boolean isSoftReference() {
        return false;
    }

    void addReferrer(HeapObject from, boolean soft) {
        if (soft) {
            if (softReferrers == null) {
                softReferrers = new ArrayList<>();
            }
            softReferrers.add(from);
        } else {
            referrers.add(from);
        }
    }

    public int getDistanceToGcRoot() {
        return distanceToGcRoot;
    }

    public void setDistanceToGcRoot(int distance) {
        this.distanceToGcRoot = distance;
    }

    public HeapObject getNextToGcRoot() {
        return nextToGcRoot;
    }

    public void setNextToGcRoot(HeapObject next) {
        this.nextToGcRoot = next;
    }

    public HeapObject getImmediateDominator() {
        return owner;
    }

    public void setImmediateDominator(HeapObject dominator) {
        this.owner = dominator;
    }

    public HeapObject getOwner() {
        return owner;
    }

    public int getTopologicalOrder() {
        return topologicalOrder;
    }

    public void setTopologicalOrder(int order) {
        this.topologicalOrder = order;
    }

    public void resetRetainedSize() {
        retainedSize = getSize();
    }

    public void addRetainedSize(long size) {
        retainedSize += size;
    }

    public long getTotalRetainedSize() {
        return retainedSize;
    }

    public void addDominated(HeapObject node) {
        if (dominated == null) {
            dominated = new ArrayList<>();
        }
        dominated.add(node);
    }

    public List<HeapObject> getDominated() {
        return dominated == null ? Collections.<HeapObject>emptyList() : dominated;
    }

    /** The objects this one keeps alive, each by the name of its reference (field, [index]). */
    public abstract Map<String, HeapObject> getReferences();

    /** The class name, for traces. */
    public abstract String getClassName();

    public abstract void accept(HeapVisitor visitor);

    void visitReferences(HeapVisitor visitor) {
        for (HeapObject to : getReferences().values()) {
            visitor.visitLater(this, to);
        }
    }

    void release() {
        referrers.clear();
        softReferrers = null;
        dominated = null;
        nextToGcRoot = null;
        owner = null;
    }
}
