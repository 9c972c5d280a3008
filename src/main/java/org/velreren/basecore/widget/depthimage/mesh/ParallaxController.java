/*
 * Turns device yaw and pitch, in radians, into bounded parallax offsets. The constructor converts
 * degree bounds to radians, clamps the device range to 0..90 degrees, and precomputes the ratio
 * from device angle span to offset span. The first update after creation or resetPosition records
 * the angles as a reference. Later calls return scaled, optionally smoothed offsets from that
 * reference. When an offset would pass its range, the reference is dragged along so motion past
 * the edge is not kept.
 */
package org.velreren.basecore.widget.depthimage.mesh;

public class ParallaxController
{
    ValueSmoother smootherX = new ValueSmoother(5, 0.3f, 0.2);
    ValueSmoother smootherY = new ValueSmoother(5, 0.1f, 0.3);

    double rangeMaxYaw;
    double maxYaw;
    double rangeMinYaw;

    double rangeMinPitch;
    double rangeMaxPitch;

    /**
     * Set larger than any angle the sensor reports in radians, so a position at or above it means
     * "no reference yet". Both positions start above it.
     */
    double limit = 15.707963267948966;
    double posX = limit + 1;
    double posY = limit + 1;

    double minPitch;
    double minYaw;
    double maxPitch;
    double yawScale;
    double pitchScale;
    double deltaX;
    double deltaY;
    boolean enabled;

    public ParallaxController(int minYaw, int maxYaw, double rangeMinYaw, double rangeMaxYaw,
                              int minPitch, int maxPitch, double rangeMinPitch, double rangeMaxPitch)
    {
        double rangeMinYawRadian = Math.toRadians(rangeMinYaw);
        double rangeMaxYawRadian = Math.toRadians(rangeMaxYaw);
        double rangeMinPitchRadian = Math.toRadians(rangeMinPitch);
        double rangeMaxPitchRadian = Math.toRadians(rangeMaxPitch);

        // Widening equal bounds by one degree on each side keeps the scale divisors below
        // non-zero.
        if (minYaw == maxYaw) { //避免出现除零错误
            minYaw = minYaw - 1;
            maxYaw = maxYaw + 1;
        }
        if (minYaw < 0) { // 控制角度限定在0-90度
            minYaw = 0;
        }
        if (maxYaw > 90) {
            maxYaw = 90;
        }
        if (minPitch == maxPitch) {
            minPitch = minPitch - 1;
            maxPitch = maxPitch + 1;
        }
        if (minPitch < 0) {
            minPitch = 0;
        }
        if (maxPitch > 90) {
            maxPitch = 90;
        }
        this.maxYaw = Math.toRadians(maxYaw);
        this.minYaw = Math.toRadians(minYaw);
        this.minPitch = Math.toRadians(minPitch);
        this.maxPitch = Math.toRadians(maxPitch);
        this.rangeMinYaw = rangeMinYawRadian;
        this.rangeMaxYaw = rangeMaxYawRadian;
        this.rangeMinPitch = rangeMinPitchRadian;
        this.rangeMaxPitch = rangeMaxPitchRadian;
        // Gives the offset change per radian of device turn. For example, device yaw 0..30 degrees
        // mapped onto -10..10 degrees gives 20/30 ≈ 0.667.
        yawScale = (rangeMaxYawRadian - rangeMinYawRadian)/(this.maxYaw - this.minYaw);
        pitchScale = (rangeMaxPitchRadian - rangeMinPitchRadian)/(this.maxPitch - this.minPitch);
    }

    public boolean update(double yaw, double pitch, double[] offsets)
    {
        if(posX < limit) {
            if (enabled) {
                yaw = smootherX.smooth(yaw);
                pitch = smootherY.smooth(pitch);
            }
            // offsets must have at least two entries. deltaX and deltaY keep the unscaled
            // difference from the reference.
            double dx = yawScale*(yaw - posX);
            deltaX = yaw - posX;
            double dy = pitchScale*(pitch - posY);
            deltaY = pitch - posY;
            offsets[0] = dx;
            offsets[1] = dy;
            if(offsets[0] < rangeMinYaw) {
                // Moves the reference so the offset lands exactly on the range edge. For example,
                // with yawScale 0.667, rangeMaxYaw 0.1745, posX 0 and yaw 0.3, dx is 0.2, posX
                // becomes 0.0382, and the same yaw next time gives about 0.1745 again.
                posX = posX - (rangeMinYaw - offsets[0])/yawScale;
                offsets[0] = rangeMinYaw;
            } else if (offsets[0] > rangeMaxYaw) {
                posX = posX - (rangeMaxYaw - offsets[0])/yawScale;
                offsets[0] = rangeMaxYaw;
            }
            if (offsets[1] < rangeMinPitch) {
                posY = posY - (rangeMinPitch - offsets[1])/pitchScale;
                offsets[1] = rangeMinPitch;
            } else if(offsets[1] > rangeMaxPitch) {
                posY = posY - (rangeMaxPitch - offsets[1])/pitchScale;
                offsets[1] = rangeMaxPitch;
            }
            return true;
        }
        // This is the reference-taking call: it writes no offsets and returns false. Smoothing is
        // not applied to this reading.
        posX = yaw;
        posY = pitch;
        return false;
    }

    public void resetPosition() {
        posX = limit;
        posY = limit;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
