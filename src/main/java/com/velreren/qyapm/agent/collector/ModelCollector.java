/*
 * Two overloads route by static type: an ActivityTraceModel goes to BizTraceDeliver, and a
 * BizTraceSummaryList goes to BizTraceSummaryDeliver. The overload is chosen at compile time, so a
 * caller holding an Object must cast first.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.android.model.ActivityTraceModel;
import com.velreren.qyapm.agent.android.model.BizTraceSummaryList;
import com.velreren.qyapm.agent.deliver.BizTraceDeliver;
import com.velreren.qyapm.agent.deliver.BizTraceSummaryDeliver;

public class ModelCollector {
    public static void collect(ActivityTraceModel activityTraceModels) {
        BizTraceDeliver.deliverBizTrace(activityTraceModels);
    }

    public static void collect(BizTraceSummaryList models) {
        BizTraceSummaryDeliver.deliverBizTraceSummary(models);
    }
}
