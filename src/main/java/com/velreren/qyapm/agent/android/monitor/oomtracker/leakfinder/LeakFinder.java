/*
 * Base for strategies that pick a leak root object; findLeakRoot must set leakRoot before
 * buildTrace searches a reference path to it and turns that path into a trace.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.leakfinder;

import com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary.ExcludedRefs;
import com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary.LeakPathFinder;
import com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary.LeakTrace;
import com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary.LeakTraceFactory;
import com.velreren.qyapm.agent.android.monitor.oomtracker.parser.HeapObject;

public abstract class LeakFinder {
  /**
   * Filled by subclasses; ParentChainLeakFinder bypasses it by overriding getRetainedSize.
   */
  long retainedSize = 0;
  HeapObject leakRoot;
  public LeakTrace trace;

  public boolean buildTrace() {
    LeakTraceFactory traceBuilder = new LeakTraceFactory(ExcludedRefs.builder().build());
    LeakPathFinder leakFinder = new LeakPathFinder(ExcludedRefs.builder().build());

    LeakPathFinder.PathResult result = leakFinder.findPath(leakRoot);
    // When no path is found, false is returned and trace keeps its previous value.
    if (result == null) {
      return false;
    }

    trace = traceBuilder.build(result.leakNode);
    return true;
  }

  public abstract boolean findLeakRoot();

  public long getRetainedSize() {
    return retainedSize;
  }
}
