package com.velreren.qyapm.agent.android.model;

/**
 * A report that belongs to a trace: its trace and span ids.
 */
public class BaseModel2 extends ReportModel {
    private String traceId = "";
    private String spanId = "";

    public String getTraceId() { return traceId; }
    public void setTraceId(String traceId) { this.traceId = traceId == null ? "" : traceId; }
    public String getSpanId() { return spanId; }
    public void setSpanId(String spanId) { this.spanId = spanId == null ? "" : spanId; }
}
