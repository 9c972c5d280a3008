/*
 * Checks the cellular turbo of MultiLinkConfig against Robolectric's ConnectivityManager shadow. A
 * first getTurboNetwork registers a network request, the test then plays the system granting a
 * network through the registered callbacks, and the next call must return that network.
 */
package com.velreren.multilink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.test.core.app.ApplicationProvider;

import com.velreren.multilink.model.TurboNetwork;
import com.velreren.multilink.turbo.TurboFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetwork;

/** The cellular turbo hands out the cellular network the system grants as the second link. */
@RunWith(RobolectricTestRunner.class)
public class MultiLinkConfigTest {

    @Test
    public void grantedCellularNetworkBecomesTheTurboNetwork() {
        Context context = ApplicationProvider.getApplicationContext();
        MultiLinkConfig.getInstance().init(context, TurboFactory.TYPE_CELLULAR);
        // Asks for the cellular network (nothing granted yet).
        MultiLinkConfig.getInstance().getTurboNetwork();

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network cellular = ShadowNetwork.newInstance(42);
        // Calling onAvailable on every registered callback plays the system's part in granting the
        // network.
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(cellular);
        }

        TurboNetwork network = MultiLinkConfig.getInstance().getTurboNetwork();
        assertNotNull(network);
        // The turbo network must report net type 1 and hold the very Network object that was
        // granted.
        assertEquals(1, network.getNetType());
        assertSame(cellular, network.getNetwork());
    }

    @Test
    public void askingAgainKeepsOneCellularRequest() {
        Context context = ApplicationProvider.getApplicationContext();
        MultiLinkConfig.getInstance().init(context, TurboFactory.TYPE_CELLULAR);
        MultiLinkConfig.getInstance().getTurboNetwork();
        // A second ask before any grant must not register another callback, which the shadow's
        // callback list counts.
        MultiLinkConfig.getInstance().getTurboNetwork();

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).getNetworkCallbacks().size());
    }
}
