/*
 * Maps an x/y reading to a rotation of 0, 90, 180 or 270 degrees. The axis with the larger
 * magnitude decides. x must pass ±4 and y must pass ±7, otherwise the result stays 0.
 */
package org.velreren.basecore.widget.customcamera.util;

public class OrientationUtil {
    private static final float UP_THRESHOLD = 7F;
    private static final float DOWN_THRESHOLD = -7F;
    private static final float RIGHT_THRESHOLD = 4F;
    private static final float LEFT_THRESHOLD = -4F;

    public static int getOrientation(float eventX, float eventY) {
        int oritention = 0;
        // Equal magnitudes take the y branch. For example, x=5, y=2 gives 270; x=2, y=-8 gives
        // 180; x=3, y=1 gives 0 because 3 is under the threshold.
        if (Math.abs(eventX) > Math.abs(eventY)) {
            if (eventX > RIGHT_THRESHOLD) {
                oritention = 270;
            } else if (eventX < LEFT_THRESHOLD) {
                oritention = 90;
            }
        } else {
            if (eventY > UP_THRESHOLD) {
                oritention = 0;
            } else if (eventY < DOWN_THRESHOLD) {
                oritention = 180;
            }
        }
        return oritention;
    }

}
