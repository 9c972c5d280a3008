package com.velreren.qyapm.agent.android.model;

import java.util.List;

/**
 * A batch of business trace records sent together.
 */
public class ActivityTraceModel {
    private final List<BizTraceModel> bizTraces;

    public ActivityTraceModel(List<BizTraceModel> bizTraces) {
        this.bizTraces = bizTraces;
    }

    public List<BizTraceModel> getBizTraces() {
        return bizTraces;
    }
}
