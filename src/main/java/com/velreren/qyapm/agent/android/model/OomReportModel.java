/*
 * Builds an out-of-memory report from a heap-dump result. The constructor takes a patch id,
 * timestamp, dump path and category directly and pulls the remaining fields from an event map,
 * then exposes everything through getters. The map keys are the ones HprofAnalyzer writes into its
 * eventData, so the two sides must stay in step.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.Map;

import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.core.util.DeviceInfoUtil;

public class OomReportModel extends BaseModel2{
    private String hprofPath;
    private int category;
    private String errorStack;
    private String patchId;
    private long timestamp;
    private String log;
    private long dumpTime;
    private long analysisTime;
    private long heapSize;
    private long maxMemory;
    private int memoryClass;
    private String processName;
    public OomReportModel(String patchId, long timestamp, String hprofPath, int category, Map<String, Object> eventData) {
        this.patchId = patchId;
        this.hprofPath = hprofPath;
        this.category = category;
        this.timestamp = timestamp;
        this.processName = (String)eventData.get("pName");
        this.errorStack = (String) eventData.get("terror");
        this.log = (String) eventData.get("alog");
        // These casts unbox, so dtm, ttm, hSize and maxMem must each be present as a Long; a
        // missing key or a value of another type throws here.
        this.dumpTime = (Long) eventData.get("dtm");
        this.analysisTime = (Long) eventData.get("ttm");
        this.heapSize = (Long) eventData.get("hSize");
        this.maxMemory = (Long) eventData.get("maxMem");
        // Memory class comes from the current device at construction time, not from the event map.
        this.memoryClass = DeviceInfoUtil.getMemoryClass(AgentConfig.getContext());
        // getPatchId returns the constructor argument stored above; the patchId from the map goes
        // only to the superclass through setPatchId.
        setPatchId((String) eventData.get("patchId"));
    }

    public String getLog() {
        return log;
    }

    public long getDumpTime() {
        return dumpTime;
    }

    public long getHeapSize() {
        return heapSize;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public String getProcessName() {
        return processName;
    }

    public int getCategory() {
        return category;
    }

    public String getErrorStack() {
        return errorStack;
    }

    public String getPatchId() {
        return patchId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getHprofPath() {
        return hprofPath;
    }

    public long getAnalysisTime() {
        return analysisTime;
    }

    public int getMemoryClass() {
        return memoryClass;
    }
}
