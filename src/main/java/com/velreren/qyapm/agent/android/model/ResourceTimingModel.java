/*
 * Holds timing for one named resource in a category: a start time, an end time and a duration.
 */
package com.velreren.qyapm.agent.android.model;

public class ResourceTimingModel extends BaseModel2 {

    private String name = null;
    private String category = null;
    private long startTime = 0;
    private long endTime = 0;
    private long duration = 0;

    /**
     * Duration is passed in rather than computed from end minus start, so callers decide whether
     * the three values agree; each is stored exactly as given.
     */
    public ResourceTimingModel(String name, String category, long startTime, long endTime, long duration) {
        this.name = name;
        this.category = category;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCategory() {
        return category;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }
}
