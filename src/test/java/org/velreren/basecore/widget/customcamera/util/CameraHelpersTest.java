package org.velreren.basecore.widget.customcamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The camera helpers: a camera that opens and takes its parameters is usable; gravity gives the shot's rotation. */
@RunWith(RobolectricTestRunner.class)
public class CameraHelpersTest {

    @Test
    public void openableCameraIsAvailableAndGravityGivesTheRotation() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        assertTrue(CameraUtil.isCameraAvailable(0));

        assertEquals(0, OrientationUtil.getOrientation(0.5f, 9.8f));    // upright
        assertEquals(180, OrientationUtil.getOrientation(0.5f, -9.8f)); // upside down
        assertEquals(270, OrientationUtil.getOrientation(9.8f, 0.5f));  // on its left side
        assertEquals(90, OrientationUtil.getOrientation(-9.8f, 0.5f));  // on its right side
        assertEquals(0, OrientationUtil.getOrientation(2f, 1f));        // flat: no clear side
    }
}
