/*
 * Buffers the samples of one collection in four JSON arrays, each entry ending with the
 * milliseconds since ProbeSession began. Sensor and touch callers and the listener wrappers add
 * entries, and toJson packs the arrays under "acc", "ori", "touch" and "event". Every method that
 * touches the arrays is synchronized, so entries added from different threads do not interleave
 * inside an array.
 */
package com.iqiyi.biologicalprobe.recorder;

import com.iqiyi.biologicalprobe.bean.ProbeSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the behaviour samples of one collection: accelerations, orientations, touches and
 * control events, each with its time since the session began.
 */
public class MotionRecorder {
    private final JSONArray accelerations = new JSONArray();
    private final JSONArray orientations = new JSONArray();
    private final JSONArray touches = new JSONArray();
    private final JSONArray events = new JSONArray();
    private boolean stopped;

    /**
     * Builds [v1, ..., vn, elapsed]: addAcceleration(0.5f, 2f, 1f) at 1200 ms gives [0.5, 2.0,
     * 1.0, 1200]. A NaN or infinite value makes put throw, which ends the loop early, but the time
     * is still appended.
     */
    private static JSONArray sample(double... values) {
        JSONArray a = new JSONArray();
        try {
            for (double v : values) {
                a.put(v);
            }
        } catch (JSONException ignored) {
        }
        a.put(ProbeSession.getInstance().elapsed());
        return a;
    }

    public synchronized void addAcceleration(float x, float y, float z) {
        accelerations.put(sample(x, y, z));
    }

    public synchronized void addOrientation(float pitch, float roll, float azimuth) {
        orientations.put(sample(pitch, roll, azimuth));
    }

    /** Ends the collection: later touches and control events are not recorded. */
    public synchronized void stop() {
        stopped = true;
    }

    public synchronized void addTouch(float x, float y) {
        if (stopped) {
            return;
        }
        touches.put(sample(x, y));
    }

    public synchronized void addEvent(String type) {
        if (stopped) {
            return;
        }
        JSONArray a = new JSONArray();
        a.put(type);
        a.put(ProbeSession.getInstance().elapsed());
        events.put(a);
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("acc", accelerations);
        o.put("ori", orientations);
        o.put("touch", touches);
        o.put("event", events);
        return o;
    }
}
