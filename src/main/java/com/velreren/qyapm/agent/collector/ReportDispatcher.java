/*
 * Routes a report object to the collector for its runtime type, and each collector hands it on to
 * a matching deliver class. Null input and objects of any unlisted type are ignored without error.
 * Everything runs synchronously on the calling thread.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.android.model.ActivityTraceModel;
import com.velreren.qyapm.agent.android.model.BizTraceSummaryList;
import com.velreren.qyapm.agent.android.model.CommonModel;
import com.velreren.qyapm.agent.android.model.HttpSummaryModel;
import com.velreren.qyapm.agent.android.model.HttpModelList;
import com.velreren.qyapm.agent.android.model.OomReportModel;
import com.velreren.qyapm.agent.android.model.ProcessInfoModel;
import com.velreren.qyapm.agent.config.context.ContextHolder;
import com.velreren.qyapm.agent.metrics.FrozenFrameTracker;
import com.velreren.qyapm.agent.metrics.PageFrameStats;
import com.velreren.qyapm.agent.metrics.RequestInfo;
import com.velreren.qyapm.agent.model.FlowRecord;

public class ReportDispatcher {
    public static void dispatch(Object data) {
        if(data==null){
            return;
        }
        // The instanceof checks run in order and the first match wins, so a subtype of an earlier
        // listed type would be taken by the earlier branch; place subclasses before their
        // supertypes when adding types.
        if (data instanceof FlowRecord) {
            TraceCollector.collect((FlowRecord) data);
        } else if (data instanceof HttpModelList) {
            GenericModelCollector.collect((HttpModelList) data);
        } else if (data instanceof PageFrameStats) {
            FpsTraceCollector.collect((PageFrameStats) data);
        } else if (data instanceof FrozenFrameTracker) {
            FrozenFrameCollector.collect((FrozenFrameTracker) data);
        } else if (data instanceof ProcessInfoModel) {
            PageModelCollector.collect((ProcessInfoModel) data);
        } else if (data instanceof ContextHolder) {
            DexChecksumCollector.checkDex((ContextHolder) data);
        } else if (data instanceof RequestInfo) {
            NetworkTraceCollector.collect((RequestInfo) data);
        } else if (data instanceof OomReportModel) {
            ViewModelCollector.collect((OomReportModel) data);
        } else if (data instanceof HttpSummaryModel) {
            HttpSummaryCollector.collect((HttpSummaryModel) data);
        } else if (data instanceof ActivityTraceModel) {
            ModelCollector.collect((ActivityTraceModel) data);
        } else if (data instanceof BizTraceSummaryList) {
            ModelCollector.collect((BizTraceSummaryList) data);
        } else if (data instanceof CommonModel) {
            CommonModelCollector.collect((CommonModel) data);
        }

    }
}
