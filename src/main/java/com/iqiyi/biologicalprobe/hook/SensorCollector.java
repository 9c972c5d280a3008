/*
 * Samples motion sensors for one collection key at a time and feeds the results into the
 * MotionRecorder that ProbeRegistry holds for that key. The single shared instance looks up the
 * magnetometer and accelerometer once. startCollect registers for both sensors. onSensorChanged
 * keeps the newest magnetic reading and stores about one in three accelerometer readings until ten
 * are stored. On each accelerometer event that has a magnetic reading to pair with, it also
 * records device orientation. stopCollect unregisters and clears the key so another collection can
 * start; it is called by the owner, or from the callback once ten samples are stored.
 */
package com.iqiyi.biologicalprobe.hook;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.ProbeRegistry;
import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.biologicalprobe.bean.ProbeSession;
import com.iqiyi.biologicalprobe.recorder.MotionRecorder;

import java.util.HashMap;
import java.util.Random;

public class SensorCollector implements SensorEventListener {
    private static volatile SensorCollector instance = null;
    private SensorManager sensorManager = null;
    private Sensor magneticSensor;
    private Sensor accelerometerSensor;
    /**
     * Latest magnetic-field array, paired with each later accelerometer event; while it is null no
     * orientation is produced.
     */
    private float[] magneticValues;
    /**
     * Nine floats form the 3x3 matrix that getRotationMatrix fills; orientation receives three
     * angles in radians.
     */
    private float[] rotationMatrix = null;
    private float[] orientation = null;
    /**
     * Key of the collection in progress; null means idle, so startCollect accepts a new key and
     * onSensorChanged drops events.
     */
    private String collectKey = null;
    private Random random = null;

    /**
     * Stored acceleration samples per key: startCollect sets the entry to 0 and stopCollect
     * removes it.
     */
    private HashMap<String, Integer> collectCounts = null;

    SensorCollector() {
        random = new Random();
        if (sensorManager == null) { // 获取SensorManager
            // Without an application context, sensorManager and both sensors stay null for the
            // life of the singleton, and startCollect never registers.
            Context context = BioCacheManager.getInstance().getApplication();
            if (context != null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            }

        }

        if (sensorManager != null) {
            if (magneticSensor == null) {
                magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
            if (accelerometerSensor == null) {
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }

        ProbeSession.getInstance().init();

        if (rotationMatrix == null) {
            rotationMatrix = new float[9];
        }
        if (orientation == null) {
            orientation = new float[3];
        }

        if (collectCounts == null) {
            collectCounts = new HashMap<String, Integer>();
        }

    }

    /**
     * Lazy double-checked creation on the volatile field, so the constructor's sensor lookup runs
     * once, on the first call.
     */
    public static SensorCollector getInstance() {
        if (instance == null) {
            synchronized (SensorCollector.class) {
                if (instance == null) {
                    instance = new SensorCollector();
                }
            }
        }
        return instance;
    }

    public void startCollect(String key) {
        LogMgr.i("============startCollect==============");
        // A second start while a key is active is ignored, even for a different key, so
        // stopCollect must come first.
        if (collectKey == null && key != null) {
            collectKey = key;
            // 注册磁场和加速度传感器监听器
            if (sensorManager != null && magneticSensor != null && accelerometerSensor != null) {
                sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
                if (collectCounts != null) {
                    // Resets the count so a restarted key gets ten fresh samples.
                    collectCounts.remove(key);
                    collectCounts.put(key, 0);
                }
            }
        }
    }

    public void stopCollect(String key) {
        LogMgr.i("============stopCollect==============");
        // collectKey == key compares references, so stopping takes effect only with the same
        // String instance passed to startCollect.
        if (key != null && collectKey != null && collectKey == key && sensorManager != null) {
            LogMgr.i("============unregisterListener==============");
            // One call removes this listener from both sensors.
            sensorManager.unregisterListener(this);
            collectKey = null;
            if (collectCounts != null) {
                collectCounts.remove(key);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (collectKey == null)
            return;

        try {
            int type = event.sensor.getType();
            if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = event.values;
            } else if (type == Sensor.TYPE_ACCELEROMETER) {
                float[] mValuesAccelerometer = event.values;
                if (mValuesAccelerometer != null) {
                    try {
                        // nextInt(3) returns 0, 1 or 2, so about one reading in three is kept; ten
                        // stored samples take roughly thirty accelerometer events.
                        boolean sampled = random == null || (random.nextInt(3) == 1);
                        if (sampled && collectCounts != null) {
                            // If the key has no count entry, unboxing throws and the inner catch
                            // skips this sample.
                            int collectNum = collectCounts.get(collectKey);
                            LogMgr.i("sensor acc collectNum: " + collectNum);
                            // 保留10个样本
                            if (collectNum < 10) {
                                MotionRecorder motionRecorder = (MotionRecorder) ProbeRegistry.getInstance().getRecorders().get(collectKey);
                                motionRecorder.addAcceleration(mValuesAccelerometer[0], mValuesAccelerometer[1], mValuesAccelerometer[2]);
                                collectCounts.put(collectKey, (collectNum + 1));
                            } else {
                                // Once ten are stored, the next sampled reading ends collection;
                                // collectKey is passed back, so the reference check in stopCollect
                                // passes.
                                stopCollect(collectKey);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                LogMgr.i("mValuesMagnetic: " + magneticValues + ", " + "mValuesAccelerometer: " + mValuesAccelerometer + ", " + "mR: " + rotationMatrix + ", " + "mValues: " + orientation);

                if (magneticValues != null && mValuesAccelerometer != null) {
                    if (rotationMatrix != null && orientation != null) {
                        // 获得旋转矩阵
                        SensorManager.getRotationMatrix(rotationMatrix, null, mValuesAccelerometer, magneticValues);
                        SensorManager.getOrientation(rotationMatrix, orientation);
                        MotionRecorder motionRecorder = (MotionRecorder) ProbeRegistry.getInstance().getRecorders().get(collectKey);
                        // getOrientation fills [0] azimuth, [1] pitch and [2] roll, so the
                        // recorder receives pitch, roll, azimuth in that order.
                        motionRecorder.addOrientation(orientation[1], orientation[2], orientation[0]);
                    }
                }
            }
        } catch (Exception e){

        }
    }


}
