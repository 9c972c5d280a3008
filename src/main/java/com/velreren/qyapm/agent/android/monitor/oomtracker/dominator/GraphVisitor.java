/*
 * Base heap visitor whose four typed callbacks all forward to one visit hook that does nothing
 * here. It also holds a pending stack and a set of visited object ids, which subclasses in this
 * package use for their own traversals.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.ArrayObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.ClassObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.GcRoot;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapVisitor;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.InstanceObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class GraphVisitor implements HeapVisitor {
  /**
   * DistanceVisitor leaves both untouched; the topological sort uses them for its depth-first
   * walk.
   */
  final Deque<HeapObject> pending = new ArrayDeque<>();
  final Set<Long> visited = new HashSet<>();

  @Override
  public void visitRoot(GcRoot instance) {
    visit(instance);
  }

  @Override
  public void visitArray(ArrayObject instance) {
    visit(instance);
  }

  @Override
  public void visitInstance(InstanceObject instance) {
    visit(instance);
  }

  @Override
  public void visitClass(ClassObject instance) {
    visit(instance);
  }

  protected void visit(HeapObject to) {
  }
}
