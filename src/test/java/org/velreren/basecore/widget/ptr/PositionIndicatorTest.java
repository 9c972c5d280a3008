/*
 * Checks the pull indicator's arithmetic: how far each move went, the ratio it reports, and when a
 * pull has crossed the refresh line.
 */
package org.velreren.basecore.widget.ptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.basecore.widget.ptr.internal.PositionIndicator;


/** The pull indicator the refresh layouts rest on: damping of long pulls and the refresh line. */
@RunWith(RobolectricTestRunner.class)
public class PositionIndicatorTest {

    @Test
    public void indicatorDampsLongPullsAndDetectsTheRefreshLine() {
        PositionIndicator indicator = new PositionIndicator();
        indicator.setPullRefreshHeight(100);
        indicator.setResistance(100);
        indicator.setCurrentPos(10);
        assertTrue(indicator.hasMovedFromStart());
        assertEquals(1.0f, indicator.getOffsetRatio(), 0f);
        indicator.setCurrentPos(90);
        // The delta is the new position less the previous one, 90 - 10 = 80.
        assertEquals(80, indicator.getPositionDelta());
        // The ratio is read from the indicator: 1.0 at position 10 and 4 at position 90, with
        // resistance and refresh height both 100.
        assertEquals(4f, indicator.getOffsetRatio(), 0f);
        assertFalse(indicator.isRefreshTriggered());
        // With the refresh height at 100, position 90 stays short of the line and 120 crosses it.
        indicator.setCurrentPos(120);
        assertTrue(indicator.isRefreshTriggered());
        assertTrue(indicator.isPullingDown());
    }
}
