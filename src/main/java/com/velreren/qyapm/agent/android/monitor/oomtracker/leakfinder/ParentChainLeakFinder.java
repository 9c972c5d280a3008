/*
 * Climbs from a start object toward the GC roots along nextToGcRoot links and reports as leak root
 * the last object before retained size drops sharply.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.leakfinder;

import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;

public class ParentChainLeakFinder extends LeakFinder {

  private HeapObject start;

  public ParentChainLeakFinder(HeapObject o) {
    this.start = o;
  }

  public boolean findLeakRoot() {
    HeapObject node = start.getNextToGcRoot();
    HeapObject parent = start;
    int length = 0;
    while (node != null && length < 100) {
      double hit = 1.0 * node.getTotalRetainedSize() / parent.getTotalRetainedSize();
      // E.g. 600 retained under a parent retaining 1000 gives 0.6, so the parent is chosen; after
      // 100 steps or at the chain's end, the last object reached is used.
      if (hit < 0.7) {
        leakRoot = parent;
        return true;
      }
      parent = node;
      node = node.getNextToGcRoot();
      length++;
    }
    leakRoot = parent;
    return true;
  }

  @Override
  public long getRetainedSize() {
    return start.getTotalRetainedSize();
  }

}
