/*
 * Passes an OomReportModel to QosMemDeliver.cacheQosMem with no checks or changes.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.android.model.OomReportModel;
import com.velreren.qyapm.agent.deliver.QosMemDeliver;

public class ViewModelCollector {
    public static void collect(OomReportModel oomReportModel) {
        QosMemDeliver.cacheQosMem(oomReportModel);
    }
}
