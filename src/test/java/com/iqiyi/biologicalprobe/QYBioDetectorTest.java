/*
 * Tests QYBioDetector's touch collection on an activity window under key "720". After init, and
 * after the uid and dfp are set, no data exists yet. A down/up pair at (10, 20) is dispatched
 * between start and stop, and a second pair at (50, 60) after stop. The collected JSON must hold
 * exactly one touch entry, whose first value is the x of 10, along with the uid set earlier.
 */
package com.iqiyi.biologicalprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QYBioDetectorTest {

    @Test
    public void collectionRecordsTouchesOfTheActivityWindow() throws Exception {
        QYBioDetector.init(ApplicationProvider.getApplicationContext(), "app", "key");
        QYBioDetector.initUidAndDfp("uid1", "dfp1");
        // Nothing has been collected under this key yet, so there is no data.
        assertNull(QYBioDetector.getBioData("720"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QYBioDetector.startActiveCollect(activity, "720");
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 20f, 0));
        // Events dispatched after this still reach the window callback, but they must be left out
        // of the data.
        QYBioDetector.stopActiveCollect("720");
        // a touch after the stop is not recorded
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 60f, 0));
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50f, 60f, 0));

        JSONObject data = new JSONObject(QYBioDetector.getBioData("720"));
        // The down and up before the stop give a single entry.
        assertEquals(1, data.getJSONArray("touch").length());
        assertEquals(10.0, data.getJSONArray("touch").getJSONArray(0).getDouble(0), 0.01);
        assertEquals("uid1", data.getString("uid"));
    }
}
