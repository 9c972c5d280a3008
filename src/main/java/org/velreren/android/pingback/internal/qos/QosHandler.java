/*
 * Collects QoS counters per category in memory and flushes them to QosDbManager on each dump tick.
 * handleMessage routes each message's payload into a QosData per category, created on first use,
 * while queue size and latency always go to category 0.
 */
package org.velreren.android.pingback.internal.qos;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.velreren.android.pingback.internal.db.QosDbManager;

/**
 * Counts QoS events per category in memory on the QoS thread. Messages (from QosMonitor): 1 auto
 * dump tick (stores the counts, then checks idleness), 2 counter update, 4 counter record, 5 queue
 * size, 6 latency.
 */
final class QosHandler extends Handler {
    /**
     * Keyed by the category number as a string; only handleMessage reaches it, so it is used from
     * the looper's one thread without a lock.
     */
    private final Map<String, QosData> counts = new HashMap<>();

    QosHandler(Looper looper) {
        super(looper);
    }

    private QosData data(int category) {
        String key = String.valueOf(category);
        QosData d = counts.get(key);
        if (d == null) {
            d = new QosData();
            d.category = key;
            counts.put(key, d);
        }
        return d;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                store();
                // The counts are saved first, so this tick's data has already been handed to the
                // database when dumpIfIdle runs.
                QosMonitor.getInstance().dumpIfIdle();
                break;
            case 2: {
                CounterUpdate u = (CounterUpdate) msg.obj;
                data(u.category).add(u.counter, u.count);
                break;
            }
            case 4: {
                CounterRecord r = (CounterRecord) msg.obj;
                QosData d = data(r.category);
                // A record counts one event for its counter and adds its handling, delay and cm
                // values to their totals; for example counter 8, handling 2, delay 5 raises send
                // by 1, handled by 2 and delay by 5.
                d.add(r.counter, 1);
                d.handled += r.handling;
                d.delay += r.delay;
                d.cmTime += r.cm;
                break;
            }
            case 5: {
                QosData d = data(0);
                // Keeps the largest queue size seen in this span, not the latest one.
                d.oSize = Math.max(d.oSize, msg.arg1);
                break;
            }
            case 6: {
                LatencyMessage l = (LatencyMessage) msg.obj;
                QosData d = data(0);
                d.aasTime += l.latency;
                d.aasTimeR += l.sourceLatency;
                break;
            }
            default:
                break;
        }
    }

    private void store() {
        if (counts.isEmpty()) {
            return;
        }
        QosDbManager db = QosDbManager.getInstance();
        for (QosData d : counts.values()) {
            d.finish();
            db.saveQosData(d);
        }
        // Clearing after saving makes the next event create a new QosData, whose span starts at
        // that moment.
        counts.clear();
    }

    /**
     * Payload of message 2: adds count to one counter of one category.
     */
    static final class CounterUpdate {
        final int category;
        final int counter;
        final int count;

        private CounterUpdate(int category, int counter, int count) {
            this.category = category;
            this.counter = counter;
            this.count = count;
        }

        static CounterUpdate create(int category, int counter, int count) {
            return new CounterUpdate(category, counter, count);
        }
    }

    static final class CounterRecord {
        final int category;
        final int counter;
        final int handling;
        final int delay;
        final int cm;

        private CounterRecord(int category, int counter, int handling, int delay, int cm) {
            this.category = category;
            this.counter = counter;
            this.handling = handling;
            this.delay = delay;
            this.cm = cm;
        }

        static CounterRecord create(int category, int counter, int handling, int delay, int cm) {
            return new CounterRecord(category, counter, handling, delay, cm);
        }
    }

    static final class LatencyMessage {
        final long latency;
        final long sourceLatency;

        private LatencyMessage(long latency, long sourceLatency) {
            this.latency = latency;
            this.sourceLatency = sourceLatency;
        }

        static LatencyMessage create(long latency, long sourceLatency) {
            return new LatencyMessage(latency, sourceLatency);
        }
    }
}
