/*
 * Process-wide recorder that feeds timestamped category durations into one AggregatedCountModel,
 * created on the first record call.
 */
package com.velreren.qyapm.agent.timing;

import com.velreren.qyapm.agent.android.model.AggregatedCountModel;

public class MetricsRecorder {

    private static MetricsRecorder instance = new MetricsRecorder();

    private AggregatedCountModel metrics = null;

    private MetricsRecorder() {

    }

    public static MetricsRecorder getInstance() {
        return instance;
    }

    /**
     * synchronized puts model creation and every record call under one lock, so concurrent first
     * callers cannot create two models.
     */
    public synchronized void record(long timestamp, String category, long duration) {
        if (metrics == null) {
            metrics = new AggregatedCountModel();
        }
        metrics.record(timestamp, category, duration);
    }

}
