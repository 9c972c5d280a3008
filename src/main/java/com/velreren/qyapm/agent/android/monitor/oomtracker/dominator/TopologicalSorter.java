/*
 * Numbers the objects reachable from the GC roots in reverse postorder of an iterative depth-first
 * search, giving the sentinel root 0 and the returned list 1 upwards.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.GcRoot;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HprofSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopologicalSorter {

  public static List<HeapObject> reversePostOrder(Iterable<GcRoot> roots)
  {
    DfsVisitor visitor = new DfsVisitor();
    visitor.runDfs(roots);
    List<HeapObject> list = visitor.reversedOrder();

    HprofSnapshot.SENTINEL_ROOT.setTopologicalOrder(0); // the sentinel root gets order 0
    int i = 0;
    // E.g. root → A → B yields postorder B, A, which reverses to A = 1, B = 2.
    for (HeapObject node : list) {
      i++;
      node.setTopologicalOrder(i);
    }
    return list;
  }

  private static class DfsVisitor extends GraphVisitor {
    private final Set<Long> finished = new HashSet<>();
    private final List<HeapObject> order = new ArrayList<>();

    @Override
    public void visitLater(HeapObject from, HeapObject to) {
      if (!visited.contains(to.getId())) {
        pending.push(to);
      }
    }

    public void runDfs(Iterable<? extends HeapObject> roots) {
      for (HeapObject root : roots) {
        // GC roots are handed to the visitor directly and are neither marked visited nor listed;
        // only objects pushed by visitLater enter the order.
        root.accept(this);
      }
      while (!pending.isEmpty()) {
        HeapObject node = pending.peek();
        // A node stays on the stack while its referents are explored; its second peek pops it, and
        // finished keeps duplicate pushes from listing it twice.
        if (visited.add(node.getId())) {
          // first visit of this node
          node.accept(this);
        } else {
          // we already visited this node
          pending.pop();
          if (finished.add(node.getId())) {
            // ok, this is the first time we came back
            order.add(node);
          }
        }
      }
    }

    List<HeapObject> reversedOrder() {
      Collections.reverse(order); // O(n)
      return order;
    }
  }

}
