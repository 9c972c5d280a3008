package testing;

import android.graphics.Interpolator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * The host's key-frame interpolator (the host's part). Robolectric's legacy graphics leave
 * android.graphics.Interpolator's native part empty: its time never passes the last key frame, so a view's
 * scroll-bar fade (ScrollabilityCache) never ends and the view redraws itself every frame. As on a phone,
 * values go linearly from key frame to key frame and hold the first before it and the last after it.
 */
@Implements(Interpolator.class)
public class ShadowKeyFrameInterpolator {
    private final TreeMap<Integer, float[]> frames = new TreeMap<>(); // index: its time, then its values

    @Implementation
    protected void setKeyFrame(int index, int msec, float[] values, float[] blend) {
        float[] frame = new float[values.length + 1];
        frame[0] = msec;
        System.arraycopy(values, 0, frame, 1, values.length);
        frames.put(index, frame);
    }

    @Implementation
    protected Interpolator.Result timeToValues(int msec, float[] values) {
        float[] before = null;
        for (Map.Entry<Integer, float[]> entry : frames.entrySet()) {
            float[] frame = entry.getValue();
            if (msec < frame[0]) {
                float t = before == null ? 0 : (msec - before[0]) / (frame[0] - before[0]);
                for (int i = 0; values != null && i < values.length; i++) {
                    values[i] = before == null ? frame[i + 1] : before[i + 1] + t * (frame[i + 1] - before[i + 1]);
                }
                return before == null ? Interpolator.Result.FREEZE_START : Interpolator.Result.NORMAL;
            }
            before = frame;
        }
        for (int i = 0; before != null && values != null && i < values.length; i++) {
            values[i] = before[i + 1];
        }
        return Interpolator.Result.FREEZE_END;
    }
}
