/*
 * Builds OkHttpIPv6Dns over a storage that returns a stored network configuration, and checks that
 * its timeout and its per-host IPv6 decision follow that configuration. The DNS's event listener
 * is also the HostFilter, so connect results reported to it decide allowIpv6 for the host. Three
 * successful connects to an IPv6 address for the configured domain are followed by failures until
 * the failure share passes the configured rate.
 */
package org.velreren.android.network.share.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.network.share.ipv6.common.HostFilter;
import org.velreren.android.network.share.ipv6.common.KeyValueStorage;

/**
 * The IPv6 DNS reads its settings from the stored configuration, and stops preferring IPv6 for a
 * host whose IPv6 connects fail more often than the configured rate.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpIPv6DnsTest {

    @Test
    public void hostWithFailingIpv6ConnectsLosesIpv6() throws Exception {
        // ipv6_conn_timeout gives the 300 that getTimeout returns, ipv6_fail_rate the 0.3
        // threshold, and ipv6_domains the host under test.
        final String stored = "{\"content\":{\"ipv6\":{\"ipv6\":1,\"ipv6_conn_timeout\":300,"
                + "\"ipv6_fail_rate\":0.3,\"ipv6_domains\":[\"v6.standin.invalid\"],\"upstamp\":1}}}";
        KeyValueStorage storage = new KeyValueStorage() {
            @Override
            public void put(String key, String value) {
            }

            @Override
            public String get(String key) {
                // Only the configuration key has a value, and put ignores writes, so the DNS
                // always reads this same configuration.
                return "key_network_configuration_info".equals(key) ? stored : null;
            }
        };
        OkHttpIPv6Dns dns = new OkHttpIPv6Dns(ApplicationProvider.getApplicationContext(), storage,
                (url, callback) -> { }, null);
        assertEquals(300, dns.getTimeout());

        OkHttpIPv6ConnectListener listener = (OkHttpIPv6ConnectListener) dns.getEventListener();
        HostFilter filter = listener;
        // getByAddress attaches the host name to the ::1 bytes without a lookup, giving an IPv6
        // address named after the configured domain.
        InetSocketAddress v6 = new InetSocketAddress(InetAddress.getByAddress("v6.standin.invalid",
                InetAddress.getByName("::1").getAddress()), 443);
        listener.connectEnd(null, v6, null, null);
        listener.connectEnd(null, v6, null, null);
        listener.connectEnd(null, v6, null, null);
        listener.connectFailed(null, v6, null, null, new IOException("refused"));
        // One failure in four is 0.25, not above 0.3, so IPv6 stays allowed.
        assertTrue("1 failure in 4 is within 0.3", filter.allowIpv6("v6.standin.invalid"));

        listener.connectFailed(null, v6, null, null, new IOException("refused"));
        // Two failures in five is 0.4, above 0.3, so IPv6 is refused for the host.
        assertFalse("2 failures in 5 is over 0.3", filter.allowIpv6("v6.standin.invalid"));
    }
}
