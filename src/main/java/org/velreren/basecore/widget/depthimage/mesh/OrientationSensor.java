/*
 * Shares one accelerometer and magnetometer reader across many listeners. register lazily creates
 * the single instance, which registers both sensors, and adds the listener through a weak
 * reference. Each time both sensors have reported since the last computation, it derives a
 * rotation matrix and orientation angles and pushes them to every live listener. unregister
 * removes a listener; once none remain, the sensors are unregistered and the instance is dropped,
 * so a later register starts over.
 */
package org.velreren.basecore.widget.depthimage.mesh;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class OrientationSensor implements SensorEventListener
{
    /**
     * Holds the static delay used when the instance registers its sensors. setSensorDelay also
     * re-registers an instance that is already live.
     */
    private static int sensorDelay = SensorManager.SENSOR_DELAY_UI;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    static OrientationSensor instance;
    float[] accelerometerValues = new float[3];
    float[] magneticValues = new float[3];
    float[] rotationMatrix = new float[16];
    float[] orientationAngles = new float[3];
    /**
     * Bit 0x01 marks a fresh accelerometer reading and bit 0x02 a fresh magnetometer reading since
     * the last computed orientation.
     */
    int updateFlags = 0;

    /**
     * Weak references let listeners be garbage-collected without unregistering. Cleared entries
     * are pruned during dispatch and during removal.
     */
    LinkedList<WeakReference<OrientationListener>> listeners = new LinkedList<>();

    public static void register(Context context,
                                OrientationListener listener)
    {
        if (instance == null) {
            instance = new OrientationSensor(context);
        }
        instance.addListener(listener);
    }

    public static void setSensorDelay(int delay) {
        sensorDelay = delay;
        if (instance != null) {
            instance.reregisterSensors(delay);
        }
    }

    public static void unregister(OrientationListener listener)
    {
        if (instance != null) {
            boolean removed = instance.removeListener(listener);
            if (removed) {
                // Clearing the instance after the last listener leaves means the next register
                // builds a new one and registers the sensors again.
                instance = null;
            }
        }
    }

    private OrientationSensor(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, accelerometer, sensorDelay);
        sensorManager.registerListener(this, magnetometer, sensorDelay);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values.clone();
            updateFlags |= 0x01;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values.clone();
            updateFlags |= 0x02;
        }
        // Orientation is computed only once both sensors have reported. Resetting the flags to
        // zero then makes the next computation wait for both sensors again.
        if (updateFlags != 0x03) {
            return;
        }
        updateFlags = 0;
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
        // getOrientation fills azimuth, pitch and roll in radians. The same array goes to every
        // listener and is overwritten on the next update, so a listener that keeps the values must
        // copy them.
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        Iterator<WeakReference<OrientationListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<OrientationListener> item = it.next();
            OrientationListener listener = item.get();
            if (listener != null) {
                listener.onOrientationChanged(orientationAngles);
            } else {
                it.remove();
            }
        }
    }

    private void addListener(OrientationListener listener)
    {
        for (WeakReference<OrientationListener> item : listeners) {
            // Comparison is by identity, so registering the same listener twice adds it only once.
            if (item.get() == listener) {
                return;
            }
        }
        WeakReference<OrientationListener> ref = new WeakReference<>(listener);
        listeners.add(ref);
    }

    private boolean removeListener(OrientationListener listener)
    {
        Iterator<WeakReference<OrientationListener>> it = listeners.iterator();

        while (it.hasNext()) {
            WeakReference<OrientationListener> item = it.next();
            // Removes the matching listener and also any entry whose referent has been collected.
            // Only when the list ends up empty are the sensors unregistered and true returned.
            if(item.get()!= null && item.get() != listener) {
                continue;
            }
            it.remove();
        }

        if (listeners.isEmpty()) {
            sensorManager.unregisterListener(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }


    public void reregisterSensors(int delay) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);

            sensorManager.registerListener(this, accelerometer, delay);
            sensorManager.registerListener(this, magnetometer, delay);
        }
    }

    public interface OrientationListener
    {
        void onOrientationChanged(float[] angles);
    }
}
