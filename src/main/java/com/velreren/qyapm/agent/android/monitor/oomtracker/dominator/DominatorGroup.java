/*
 * Buckets heap objects by their owner and sums their retained sizes, then lets callers lift those
 * buckets one owner level at a time, merging siblings, until one bucket is large enough.
 * groupByDominator builds the first level and groupByParent produces each next level from the
 * previous array.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DominatorGroup {
  public HeapObject dominator;
  private int depth = -1;
  private long retainedSize = 0;
  private int count = 0;

  public DominatorGroup(HeapObject dominator, int depth) {
    this.dominator = dominator;
    this.depth = depth;
  }

  /**
   * Orders groups by descending retained size, so index 0 after sorting is the largest.
   */
  public static Comparator<DominatorGroup> bySizeComparator() {
    return new Comparator<DominatorGroup>() {
      @Override
      public int compare(DominatorGroup a, DominatorGroup b) {
        if (a.retainedSize < b.retainedSize) {
          return 1;
        } else if (a.retainedSize > b.retainedSize) {
          return -1;
        } else {
          return 0;
        }
      }
    };
  }

  private void absorb(DominatorGroup other) {
    retainedSize += other.getRetainedSize();
    count += other.count;
  }

  public long getRetainedSize() {
    return retainedSize;
  }

  public static DominatorGroup[] groupByDominator(List<HeapObject> objects) {
    HashMap<HeapObject, DominatorGroup> map = new HashMap<>();
    // Objects with a null owner are dropped, so the result can cover fewer objects than the input,
    // or be empty.
    for (HeapObject node : objects) {
      HeapObject dom = node.getOwner();
      if (dom != null) {
        DominatorGroup dg = map.get(dom);
        if (dg == null) {
          dg = new DominatorGroup(dom, 1);
          map.put(dom, dg);
        }
        dg.addObject(node);
      }
    }
    return map.values().toArray(new DominatorGroup[0]);
  }

  private void addObject(HeapObject node) {
    retainedSize += node.getTotalRetainedSize();
    count++;
  }

  public static DominatorGroup[] groupByParent(DominatorGroup[] groups) {
    HashMap<HeapObject, DominatorGroup> map = new HashMap<>();
    // Groups whose dominator has a null owner vanish; e.g. groups of 30 and 20 both owned by P
    // become one group of 50 with depth 2.
    for (DominatorGroup child : groups) {
      HeapObject parent = child.dominator.owner;
      if (parent != null) {
        DominatorGroup dg = map.get(parent);
        if (dg == null) {
          dg = new DominatorGroup(parent, child.depth + 1);
          map.put(parent, dg);
        }
        dg.absorb(child);
      }
    }
    return map.values().toArray(new DominatorGroup[0]);
  }
}
