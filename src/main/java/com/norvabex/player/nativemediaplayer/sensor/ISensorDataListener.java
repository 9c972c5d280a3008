/*
 * Callback that subscribers of an ISensor implement to receive SensorData samples.
 */
package com.norvabex.player.nativemediaplayer.sensor;

public interface ISensorDataListener {

    void onSensorDataChanged(SensorData data);
}
