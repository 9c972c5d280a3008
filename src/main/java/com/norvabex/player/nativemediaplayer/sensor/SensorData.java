package com.norvabex.player.nativemediaplayer.sensor;

/**
 * One head-tracking sample: the 4x4 head-view matrix.
 */
public class SensorData {

    public final float[] headView = new float[16];

    /**
     * Swaps rows and columns of the matrix in place.
     */
    public void transpose() {
        for (int row = 0; row < 4; row++) {
            for (int col = row + 1; col < 4; col++) {
                float tmp = headView[row * 4 + col];
                headView[row * 4 + col] = headView[col * 4 + row];
                headView[col * 4 + row] = tmp;
            }
        }
    }
}
