/*
 * Holds a URL and its flow amount, exposed through read-only getters.
 */
package com.velreren.qyapm.agent.model;

public class FlowRecord {
    private String url;
    private long flow;
    public long getFlow() {
        return flow;
    }

    public String getUrl() {
        return this.url;
    }
}
