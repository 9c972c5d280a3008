/*
 * Records one network request as a key, a type, a value string and start and end times, all set by
 * the constructor and read through getters with no setters.
 */
package com.velreren.qyapm.agent.android.model;

public class NetworkRequestModel extends BaseModel2 {

    private String key = null;
    private String type = null;
    private long startTime = 0;
    private long endTime = 0;
    private String value = null;

    /**
     * The argument order puts value before the two times, which differs from the order of the
     * field declarations.
     */
    public NetworkRequestModel(String key, String type, String value, long startTime, long endTime) {
        this.key = key;
        this.type = type;
        this.value = value;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getKey() {
        return key;
    }
}
