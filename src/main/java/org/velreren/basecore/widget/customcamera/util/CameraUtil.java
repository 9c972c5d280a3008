/*
 * Probes a camera by opening it by id, reading its parameters and writing them back, then
 * releasing it. Any exception counts as unavailable.
 */
package org.velreren.basecore.widget.customcamera.util;

import android.hardware.Camera;

/**
 * 此工具类中的方法不需要Context
 */
public class CameraUtil {

    /**
     * 是否还有可用的摄像头
     */
    public synchronized static boolean isCameraAvailable(int cameraId) {
        Camera camera = null;
        boolean result = false;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            // Writing the unchanged parameters back means a failing set also reports false.
            camera.setParameters(parameters);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The release sits in finally, so the camera is freed even when a step after open
            // throws.
            if (camera != null) {
                camera.release();
            }
        }
        return result;
    }

}
