/*
 * Keeps one process-wide head-tracking source and fans its readings out to registered listeners.
 * initialize must supply a Context before the first startListener, which lazily builds the
 * SensorImpl, registers the listener and, on the first successful startTracking, launches a
 * polling thread. That thread reads the head view every samplingPeriodMs, transposes it and hands
 * it to each listener while holding this object's monitor. Removing the last listener or a
 * successful Release clears isStarted, which ends the loop.
 */
package com.norvabex.player.nativemediaplayer.sensor;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

public class Sensor implements ISensor {
    // singleton instance
    private static volatile Sensor instance = null;

    private Context appContext = null;
    private volatile SensorImpl impl = null;
    private volatile boolean isStarted = false;
    private final String TAG = "CLog";
    /**
     * Sleep between polls; with 10 the loop runs at most about 100 times a second, fewer when
     * callbacks are slow.
     */
    private long samplingPeriodMs = 10;
    private volatile Vector<ISensorDataListener> listenerVector;

    private Sensor() {
        listenerVector =  new Vector<ISensorDataListener>();
    }

    public static Sensor getInstance() {
        if (instance == null)
            synchronized (Sensor.class) {
                if (instance == null)
                    instance = new Sensor();
            }
        return instance;
    }

    /**
     * Matches by reference, not equals, and returns -1 when absent so startListener skips
     * duplicates.
     */
    private int getListenerIndex(ISensorDataListener listener) {
        int index = -1;
        int size = listenerVector.size();
        for (int i = 0; i < size; i++) {
            ISensorDataListener cur = listenerVector.get(i);
            if (cur != null && cur == listener) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * If stopTracking fails, isStarted stays true and the polling thread keeps running; listeners
     * and impl are kept either way.
     */
    public synchronized void Release() {
        if (impl != null) {
            if (!impl.stopTracking()) {
                Log.d(TAG, "Sensor stop tracking failed!");
                return;
            }
            isStarted = false;
        }
    }

    public synchronized boolean initialize(Context context) {
        if (context == null)
            return false;
        appContext = context;
        return true;
    }

    @Override
    public synchronized void reset() {
        Log.d(TAG, "Sensor reset");
        if (isStarted == true && impl != null) {
            impl.resetTracker();
        } else {
            Log.d(TAG, "Sensor is not strared yet...");
        }
    }

    @Override
    public synchronized void startListener(ISensorDataListener listener) {
        // Without a prior successful initialize the call returns before the listener is
        // registered.
        if (impl == null) {
            if (appContext == null)
                return;
            impl = new SensorImpl(appContext, "com.google.vrtoolkit.cardboard.sensors.HeadTracker");
        }
        Log.d(TAG, "Sensor start");
        // The listener is kept even if tracking then fails to start.
        if (getListenerIndex(listener) == -1)
            listenerVector.add(listener);
        if (isStarted == true) {
            Log.d(TAG, "Sensor is alread started...");
            return;
        }
        if (impl == null || !impl.startTracking()) {
            Log.d(TAG, "Sensor start tracking failed!");
            return;
        }
        isStarted = true;
        (new Thread() {
            public void run() {
                // One SensorData is reused, so every listener gets the same object and it is
                // overwritten on the next tick.
                SensorData data = new SensorData();
                while (isStarted == true) {
                    impl.getLastHeadView(data.headView, 0);
                    data.transpose();

                    // Holding the Sensor monitor makes start, stop and reset calls wait while
                    // callbacks run.
                    synchronized (Sensor.this) {
                        int size = listenerVector.size();
                        for (int i = 0; i < size; i++) {
                            ISensorDataListener cur = listenerVector.get(i);
                            if (cur != null) {
                                cur.onSensorDataChanged(data);
                            }
                        }
                    }
                    try {
                        Thread.sleep(samplingPeriodMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public synchronized void stopListener(ISensorDataListener listener) {
        if (impl == null)
            return;
        Log.d(TAG, "Sensor stop");
        int index = getListenerIndex(listener);
        if (index >= 0) {
            listenerVector.remove(index);
        }
        int size = listenerVector.size();
        if(size > 0)
            return;
        if (isStarted == false) {
            Log.d(TAG, "Sensor is not started yet...");
            return;
        } else {
            // The thread checks this volatile flag after its current sleep and then exits.
            isStarted = false;
        }
    }
}
