package com.norvabex.player.nativemediaplayer.sensor;

/**
 * A head-tracking source that listeners subscribe to.
 */
public interface ISensor {

    void reset();

    void startListener(ISensorDataListener listener);

    void stopListener(ISensorDataListener listener);
}
