/*
 * Receives business trace maps, one at a time or in batches, and hands them to background
 * executors once the agent is initialized and tracing is on. Each input becomes a BizTraceJob on
 * the biztrace executor when isAnrEnabled is true, and separately a BizTraceSummaryJob on the
 * summary executor when isFrozenFrameEnabled is true. The executors are static, so every
 * dispatcher instance shares them.
 */
package com.velreren.qyapm.agent.trace.dispatch;

import com.velreren.qyapm.agent.trace.job.BizTraceSummaryJob;
import com.velreren.qyapm.agent.trace.job.TraceExecutor;

import java.util.HashMap;
import java.util.List;

import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.trace.job.BizTraceJob;
import com.velreren.qyapm.agent.trace.sink.BizTraceSink;

public class BizTraceDispatcher implements BizTraceSink {

    private static TraceExecutor commonStorage;
    private static TraceExecutor summaryStorage;
    private static TraceExecutor bizTraceStorage;

    public BizTraceDispatcher() {
        // The first instance built creates the executors; commonStorage being set is taken to mean
        // all three are set.
        if (commonStorage == null) {
            commonStorage = TraceExecutor.create("common");
            bizTraceStorage = TraceExecutor.create("biztrace");
            summaryStorage = TraceExecutor.create("summary");
        }
    }

    @Override
    public void onTrace(HashMap<String, Object> bizData) {
        if (!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled()) {
            ApmLog.logDebugBiz("apm switch not open");
            return;
        }

        if (AgentConfig.isAnrEnabled()) {
            bizTraceStorage.execute(new BizTraceJob(bizData));
        } else {
            ApmLog.logDebugBiz("apm biz trace monitor switch : " + AgentConfig.isAnrEnabled());
        }

        // Summary saving runs even when the trace job was skipped, because it has its own switch.
        saveBizTraceSummary(bizData);
    }

    public void saveBizTraceSummary(HashMap<String, Object> frozenData) {
        if (AgentConfig.isFrozenFrameEnabled()) {
            summaryStorage.execute(new BizTraceSummaryJob(frozenData));
        } else {
            ApmLog.logDebugBiz("apm biz trace summary not open");
        }
    }

    /**
     * Batch overload, so that onTraceBatch submits one summary job for the whole list.
     */
    public void saveBizTraceSummary(List<HashMap<String, Object>> frozenData) {
        if (AgentConfig.isFrozenFrameEnabled()) {
            summaryStorage.execute(new BizTraceSummaryJob(frozenData));
        } else {
            ApmLog.logDebugBiz("apm biz trace summary not open");
        }
    }

    @Override
    public void onTraceBatch(List<HashMap<String, Object>> bizData) {
        if (!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled()) {
            ApmLog.logDebugBiz("apm switch not open");
            return;
        }
        // Same checks as onTrace, but the whole list goes into a single job.
        if (AgentConfig.isAnrEnabled()) {
            bizTraceStorage.execute(new BizTraceJob(bizData));
        } else {
            ApmLog.logDebugBiz("apm biz trace monitor switch : " + AgentConfig.isAnrEnabled());
        }

        saveBizTraceSummary(bizData);
    }

}
