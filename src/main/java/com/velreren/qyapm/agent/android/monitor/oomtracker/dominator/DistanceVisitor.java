/*
 * Finds each object's shortest reference distance from the GC roots by a priority-queue search
 * started in traverse, storing in nextToGcRoot the object one step nearer a root.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;

import java.util.Comparator;
import java.util.PriorityQueue;

public class DistanceVisitor extends GraphVisitor {
  private PriorityQueue<HeapObject> queue = new PriorityQueue<>(1024,
      new Comparator<HeapObject>() {
        public int compare(HeapObject a, HeapObject b) {
          return a.getDistanceToGcRoot() - b.getDistanceToGcRoot();
        }
      });
  private HeapObject current = null;
  private int distance = 0;

  @Override
  public void visitLater(HeapObject from, HeapObject to) {
    // Relabels only on a strictly smaller distance, so roots get 0 and objects first reached from
    // them get 1, with that root as nextToGcRoot.
    if (distance < to.getDistanceToGcRoot()) {
      // An edge from a soft referrer is ignored unless the target is itself a soft reference.
      if (from == null
          || to.getSoftReferrers() == null
          || !to.getSoftReferrers().contains(from) || to.isSoftReference()) {
        to.setDistanceToGcRoot(distance);

        to.setNextToGcRoot(current);
        queue.add(to);
      }
    }
  }

  public void traverse(Iterable<? extends HeapObject> roots) {
    for (HeapObject root : roots) {
      visitLater(null, root);
    }
    while (!queue.isEmpty()) {
      HeapObject node = queue.poll();
      distance = node.getDistanceToGcRoot() + 1;
      current = node;
      node.accept(this);
    }
  }
}
