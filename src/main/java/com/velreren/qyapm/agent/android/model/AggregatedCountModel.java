/*
 * Aggregates timing samples by class name: record widens a first/last time window and keeps, for
 * each name, a call count and summed cost in a CountEntry.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.HashMap;

public class AggregatedCountModel extends BaseModel {

    private long firstTime = 0;
    private long lastTime = 0;

    private HashMap<String, CountEntry> counts;

    public AggregatedCountModel() {
        this.counts = new HashMap<String, CountEntry>();
    }

    /**
     * Example: record(100,"A",5) then record(90,"A",7) leaves firstTime and lastTime at 100 and A
     * with count 2 and totalCost 12, because an earlier time moves neither bound.
     */
    public void record(long time, String className, long spend) {
        if (this.firstTime == 0){
            this.firstTime = time;
            this.lastTime = time;
        } else {
            if (time > this.lastTime) {
                this.lastTime = time;
            }
        }
        if (!counts.containsKey(className)) {
            counts.put(className, new CountEntry(spend));
        } else {
            CountEntry entry = this.counts.get(className);
            if (entry != null) {
                entry.add(spend);
            }
        }
    }

    public class CountEntry {
        /**
         * A new entry already counts the sample it was created from, so count starts at 1 with
         * that sample's cost.
         */
        private int count = 1;
        private long totalCost = 0;

        public CountEntry(long cost) {
            this.totalCost = cost;
        }

        public void add(long cost) {
            count++;
            totalCost += cost;
        }
    }
}
