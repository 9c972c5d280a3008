/*
 * Unpacks a ProcessInfoModel into name, version, status, details, trace id and span id, and passes
 * them in that order to OpTraceDeliver.sendOpTrace.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.android.model.ProcessInfoModel;
import com.velreren.qyapm.agent.deliver.OpTraceDeliver;

public class PageModelCollector {
    public static void collect(ProcessInfoModel processInfoModel) {
        OpTraceDeliver.sendOpTrace(processInfoModel.getName(), processInfoModel.getVersion(),
                processInfoModel.getStatus(), processInfoModel.getDetails(), processInfoModel.getTraceId(),processInfoModel.getSpanId());
    }
}
