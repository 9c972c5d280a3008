/*
 * Analyses a parsed heap dump. init marks which objects a GC root reaches and orders them from the
 * roots. It then builds the dominator tree over that order and copies the root retained size into
 * totalSize. findLeakCandidates reads the distances and the reachable list that init fills, so it
 * must come after init. release drops the collections and empties both lists.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.parser;

import com.velreren.qyapm.agent.android.monitor.oomtracker.dominator.DistanceVisitor;
import com.velreren.qyapm.agent.android.monitor.oomtracker.dominator.DominatorTree;
import com.velreren.qyapm.agent.android.monitor.oomtracker.dominator.TopologicalSorter;
import com.velreren.qyapm.agent.android.monitor.oomtracker.leakfinder.ClassGroupLeakFinder;
import com.velreren.qyapm.agent.android.monitor.oomtracker.leakfinder.LeakFinder;
import com.velreren.qyapm.agent.android.monitor.oomtracker.leakfinder.ParentChainLeakFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A parsed heap dump. init works out each object's distance from the GC roots, the dominator tree
 * and the retained sizes; findLeakCandidates then names the classes and objects that keep the most
 * memory alive.
 */
public class HprofSnapshot {
    /** The root of the dominator tree, above every object a GC root holds. */
    public static final HeapObject SENTINEL_ROOT = new HeapObject(-1) {
        // Reports no references, so the sentinel is a leaf to anything that follows references
        // from it.
        @Override
        public Map<String, HeapObject> getReferences() {
            return Collections.emptyMap();
        }

        @Override
        public String getClassName() {
            return "sentinel";
        }

        @Override
        public void accept(HeapVisitor visitor) {
        }
    };

    private Map<Long, HeapObject> objects;
    private List<ClassObject> classes;
    private List<GcRoot> roots;
    /**
     * Objects whose distance to a GC root is finite, in the object map's iteration order; filled
     * by init.
     */
    private final List<HeapObject> reachable = new ArrayList<>();
    /**
     * Filled only through addTopLevelObject; no other method of this class adds to it.
     */
    private final List<HeapObject> topLevel = new ArrayList<>();
    /** What the objects held by GC roots retain together. */
    public long rootRetainedSize;
    /** The heap's reachable size (rootRetainedSize once init ran). */
    public long totalSize;

    HprofSnapshot(Map<Long, HeapObject> objects, List<ClassObject> classes, List<GcRoot> roots) {
        this.objects = objects;
        this.classes = classes;
        this.roots = roots;
    }

    public Collection<GcRoot> getGcRoots() {
        return roots;
    }

    public List<HeapObject> getReachableObjects() {
        return reachable;
    }

    public List<HeapObject> getTopLevelObjects() {
        return topLevel;
    }

    /**
     * Linear scan that returns the first class with exactly this name, or null; name must not be
     * null, since equals is called on it.
     */
    public ClassObject findClass(String name) {
        for (ClassObject c : classes) {
            if (name.equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    public void addTopLevelObject(HeapObject node) {
        topLevel.add(node);
    }

    public void init() {
        new DistanceVisitor().traverse(roots);
        for (HeapObject object : objects.values()) {
            // Integer.MAX_VALUE is the distance of an object DistanceVisitor did not reach, which
            // is why that traversal has to run first.
            if (object.getDistanceToGcRoot() != Integer.MAX_VALUE) {
                reachable.add(object);
            }
        }
        // DominatorTree is built over this reverse post-order, and it computes the retained sizes
        // before the root total.
        List<HeapObject> order = TopologicalSorter.reversePostOrder(roots);
        DominatorTree tree = new DominatorTree(this, order);
        tree.computeRetainedSizes();
        tree.computeRootRetained();
        totalSize = rootRetainedSize;
    }

    /**
     * Up to maxCount candidates, largest first: the classes whose reachable instances (two or more)
     * retain the most together, and the single objects that retain the most.
     */
    public List<LeakFinder> findLeakCandidates(int maxCount) {
        final Comparator<HeapObject> bySize = new Comparator<HeapObject>() {
            @Override
            public int compare(HeapObject a, HeapObject b) {
                // Sorts by retained size, largest first; Long.compare avoids the overflow that
                // subtracting two longs could give.
                return Long.compare(b.getTotalRetainedSize(), a.getTotalRetainedSize());
            }
        };
        List<ClassGroupLeakFinder> groups = new ArrayList<>();
        for (ClassObject c : classes) {
            ClassGroupLeakFinder group = new ClassGroupLeakFinder(c);
            int count = 0;
            for (HeapObject instance : c.instances) {
                if (instance.getDistanceToGcRoot() != Integer.MAX_VALUE) {
                    group.addObject(instance);
                    count++;
                }
            }
            // A class with only one reachable instance is left to the single-object pass.
            if (count >= 2) {
                groups.add(group);
            }
        }
        Collections.sort(groups, new Comparator<LeakFinder>() {
            @Override
            public int compare(LeakFinder a, LeakFinder b) {
                return Long.compare(b.getRetainedSize(), a.getRetainedSize());
            }
        });
        // Groups take at most half the slots, rounded down. For example, maxCount 5 allows 2
        // groups, leaving 3 slots for singles, and maxCount 1 allows no groups. The sublist is
        // copied so that candidates can grow.
        List<LeakFinder> candidates = new ArrayList<>(groups.subList(0, Math.min(groups.size(), maxCount / 2)));
        List<HeapObject> singles = new ArrayList<>();
        for (HeapObject object : reachable) {
            // Class objects are left out of the single-object pass.
            if (!(object instanceof ClassObject)) {
                singles.add(object);
            }
        }
        Collections.sort(singles, bySize);
        // Singles fill whatever slots the groups left, so fewer groups means more singles; an
        // object may appear both here and inside a group.
        for (int i = 0; i < singles.size() && candidates.size() < maxCount; i++) {
            candidates.add(new ParentChainLeakFinder(singles.get(i)));
        }
        return candidates;
    }

    public void release() {
        if (objects != null) {
            for (HeapObject object : objects.values()) {
                object.release();
            }
        }
        objects = null;
        classes = null;
        roots = null;
        reachable.clear();
        topLevel.clear();
    }
}
