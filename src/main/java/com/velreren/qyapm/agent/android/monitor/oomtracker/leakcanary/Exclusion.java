package com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary;

import java.io.Serializable;

/** An exclusion entry. This structure is immutable. */
public final class Exclusion implements Serializable {

  /** The name of the field/thread/enum that should be ignored. */
  public final String matching;

  /** See {@link ExcludedRefs.ExclusionSpec#alwaysExclude}. */
  public final boolean alwaysExclude;

  /**
   * Copies the spec's values, so later changes to the spec do not affect this entry.
   */
  Exclusion(ExcludedRefs.ExclusionSpec spec) {
    String name = spec.name;
    String reason = spec.reason;
    alwaysExclude = spec.alwaysExclude;
    matching = spec.matching;
  }
}
