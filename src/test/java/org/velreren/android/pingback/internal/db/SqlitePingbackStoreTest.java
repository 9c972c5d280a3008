package org.velreren.android.pingback.internal.db;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.pingback.Pingback;

/**
 * The store behind guaranteed pingbacks: one stored before it is sent (state 1, in flight) is not handed
 * out again to go with the next pingback, and storing it again (its retry) rewrites its row, which its
 * success then deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlitePingbackStoreTest {

    @Test
    public void aPingbackInFlightIsSentOnceAndStoredInOneRow() {
        SqlitePingbackStore store = new SqlitePingbackStore(ApplicationProvider.getApplicationContext());
        store.deleteBefore(Long.MAX_VALUE); // the database outlives a test: pingbacks an earlier one kept for their retry
        Pingback qos = Pingback.instantPingback().initUrl("http://127.0.0.1/v5/alt/qos").addParam("t", "11").setGuaranteed(true);
        qos.setState(Pingback.STATE_SENDING);
        store.save(qos);
        assertEquals(0, store.getReadyToSend(Long.MAX_VALUE).size());
        assertEquals(0, store.getPingbacks(qos.getTimingPolicy(), 10).size());

        qos.setState(Pingback.STATE_WAITING); // its send failed: it waits for a retry
        store.save(qos);
        assertEquals(1, store.count());
        assertEquals(qos.getUuidValue(), store.getReadyToSend(Long.MAX_VALUE).get(0).getUuidValue());
        store.delete(qos);
        assertEquals(0, store.count());
    }
}
