/*
 * Builds the dominator tree of the reachable heap and derives retained sizes from it. The
 * constructor hangs each GC root's object directly under the shared sentinel root.
 * computeRetainedSizes then computes immediate dominators and adds each object's size to all of
 * its dominators. computeRootRetained runs afterwards to link dominated objects and total what the
 * top-level objects retain. Nodes must already carry topological orders, with the sentinel at 0,
 * because dominator intersection compares them.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import android.os.Build;

import com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary.FieldReader;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.ArrayObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.ClassObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.GcRoot;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HprofSnapshot;

import java.util.List;

public class DominatorTree {

  private final HprofSnapshot graph;
  private final List<HeapObject> nodes;

  public DominatorTree(HprofSnapshot graph, List<HeapObject> nodes) {
    this.graph = graph;
    this.nodes = nodes;
    for (GcRoot instance : graph.getGcRoots()) {
      HeapObject node = instance.getReferredObject();
      if (node != null) {
        node.setImmediateDominator(HprofSnapshot.SENTINEL_ROOT);
      }
    }
  }

  /**
   * Repeats the intersect-the-referrers pass over nodes in list order until a pass changes nothing
   * or nine passes have run, so dominators may still be unsettled after the ninth.
   */
  private void computeDominators() {
    boolean changed = true;
    int count = 0;

    while (changed && count < 9) {
      count++;
      changed = false;
      // top-down pass over the nodes in topological order
      for (int i = 0; i < nodes.size(); i++) {
        HeapObject node = nodes.get(i);
        if (node.getImmediateDominator() == HprofSnapshot.SENTINEL_ROOT) {
          continue; // directly below the sentinel root
        }

        HeapObject newDominator = null;
        List<HeapObject> parents = node.getReferrers();
        // Referrers without a dominator yet are skipped; if none has one, the node's dominator
        // becomes null.
        for (int j = 0; j < parents.size(); j++) {
          HeapObject parent = parents.get(j);
          if (parent.getImmediateDominator() == null) {
            continue;
          }
          if (newDominator == null) {
            newDominator = parent;
          } else {
            // Walks both candidates up the dominator chain, always moving the one with the larger
            // order, until they meet at their common dominator.
            while (newDominator != parent) {
              if (newDominator.getTopologicalOrder() < parent.getTopologicalOrder()) { // larger number means deeper in the tree
                parent = parent.getImmediateDominator();
              } else {
                newDominator = newDominator.getImmediateDominator();
              }
            }
          }
        }
        if (node.getImmediateDominator() != newDominator) {
          node.setImmediateDominator(newDominator);
          changed = true;
        }
      }
    }
  }

  public void computeRetainedSizes() {
    long time = System.currentTimeMillis();
    computeDominators();
    System.out.println(">>->>-----------------计算computeDominators---------"+(System.currentTimeMillis() - time)+"ms");

    time = System.currentTimeMillis();
    // All resets finish before any additions, since additions reach arbitrary ancestors.
    for (HeapObject node : graph.getReachableObjects()) {
      node.resetRetainedSize();
    }
    System.out.println(">>->>-----------------计算resetRetainedSize---------"+(System.currentTimeMillis() - time)+"ms");

    time = System.currentTimeMillis();
    for (HeapObject node : graph.getReachableObjects()) {
      long size = node.getSize();
      HeapObject dominator = node.getImmediateDominator();
      // Every dominator above the node, up to but excluding the sentinel, gains the node's own
      // size; a null dominator stops the walk.
      while (dominator != HprofSnapshot.SENTINEL_ROOT && dominator != null) {
        dominator.addRetainedSize(size);
        dominator = dominator.getImmediateDominator();
      }
    }
    int sdkInt = Build.VERSION.SDK_INT;
    // On API levels up to 25, the bitmap's mBuffer array size is added to the bitmap and to each
    // of its dominators; bitmaps without that field value are skipped.
    if (sdkInt > 0 && sdkInt <= 25) {
      ClassObject bitmapClass = graph.findClass("android.graphics.Bitmap");
      if (bitmapClass != null) {
        // Add each Bitmap's mBuffer size to the Bitmap and all of its dominators
        for (HeapObject bitmapInstance : bitmapClass.getInstances()) {
          ArrayObject buffer = (ArrayObject) FieldReader.fieldValue(FieldReader.fieldValues(bitmapInstance), "mBuffer");
          if (buffer == null) continue;

          long size = buffer.getTotalRetainedSize();
          bitmapInstance.addRetainedSize(size);
          HeapObject dominator = bitmapInstance.getImmediateDominator();
          while (dominator != HprofSnapshot.SENTINEL_ROOT && dominator != null) {
            dominator.addRetainedSize(size);
            dominator = dominator.getImmediateDominator();
          }
        }
      }
    }
    System.out.println(">>->>-----------------计算computeSize---------"+(System.currentTimeMillis() - time)+"ms");

  }

  public void computeRootRetained(){
    long totalRetained = 0;
    for (HeapObject node : graph.getReachableObjects()) {
      HeapObject dominator = node.getImmediateDominator();
      // Objects with no dominator are neither linked nor counted; those directly under the
      // sentinel are the top-level objects whose retained sizes sum into rootRetainedSize.
      if (dominator != null) {
        dominator.addDominated(node);
        if (dominator == HprofSnapshot.SENTINEL_ROOT) {
          graph.addTopLevelObject(node);
          totalRetained += node.getTotalRetainedSize();
        }
      }
    }
    graph.rootRetainedSize = totalRetained;
  }

}
