/*
 * Collects objects of one class, then searches upward through owner groups for the first group
 * that retains over 70% of their combined retained size, and makes that group's owner the leak
 * root.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.leakfinder;

import com.velreren.qyapm.agent.android.monitor.oomtracker.dominator.DominatorGroup;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.ClassObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassGroupLeakFinder extends LeakFinder {
  private List<HeapObject> objects = new ArrayList<>();

  public ClassGroupLeakFinder(ClassObject c) {

  }

  public void addObject(HeapObject node) {
    long size = node.getTotalRetainedSize();
    retainedSize += size;
    objects.add(node);
  }

  public boolean findLeakRoot() {
    DominatorGroup root[] = DominatorGroup.groupByDominator(objects);
    double total = retainedSize;
    // E.g. a total of 1000 gives a threshold of 700; a top group of 650 fails, so groups merge one
    // owner level up and are tested again, and an empty level returns false.
    int leakSize = (int) (total * 0.7);
    while (root.length >= 1) {
      Arrays.sort(root, DominatorGroup.bySizeComparator());
      DominatorGroup top = root[0];
      if (top.getRetainedSize() > leakSize) {
        // obvious owner;
        leakRoot = top.dominator;
        retainedSize = top.getRetainedSize();
        return true;
      }
      root = DominatorGroup.groupByParent(root);
    }

    return false;
  }
}
