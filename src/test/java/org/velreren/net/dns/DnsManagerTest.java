/*
 * Checks how the shared DnsManager answers lookups when the system resolver or the HTTP-DNS
 * service succeeds or fails. Each test points the super-pipe dispatch hosts at the local machine
 * and sets a Wi-Fi connection with its own BSSID. It then configures the singleton with init,
 * setSystemResolver and onNetworkChanged, in that order, before resolving. The resolvers are
 * anonymous QYDns and HttpDnsConfig objects that count calls or throw. From those calls the tests
 * show where each answer came from: the per-network cache, HTTP-DNS or the system resolver.
 */
package org.velreren.net.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.test.core.app.ApplicationProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.velreren.net.NetConfigHolder;
import org.velreren.net.dns.httpdns.HttpDnsConfig;
import org.velreren.net.toolbox.NetworkUtils;

import qiyi.extension.DnsResult;
import qiyi.extension.QYDns;

/** DnsManager keeps what the system resolver found per network and answers from it when DNS fails. */
@RunWith(RobolectricTestRunner.class)
public class DnsManagerTest {

    /**
     * The system resolver answers only its first call. Any answer after that has to come from what
     * the manager kept for this network.
     */
    @Test
    public void resolvedHostIsServedFromTheNetworksCache() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The holder is a process-wide singleton. The context it keeps may come from an earlier
        // test, which is why the Wi-Fi service is looked up through it below and not through this
        // context.
        NetConfigHolder.getInstance().init(context, null);
        // The super-pipe refresh that a network change starts stays on this machine (left set: the
        // refresh may still run after the test).
        System.setProperty("superpipe.dispatch.host1", "127.0.0.1:9");
        System.setProperty("superpipe.dispatch.host2", "127.0.0.1:9");
        System.setProperty("superpipe.dispatch.host3", "127.0.0.1:9");
        // A BSSID used by no other test gives this test its own network key. Answers the shared
        // manager cached in other tests then belong to other networks.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setSSID("standin");
        // The network key is read from the Wi-Fi of the context the stack was built on: the holder keeps
        // the first one of the process, which an earlier test class may have given.
        shadowOf((WifiManager) NetConfigHolder.getInstance().getContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // Counts calls to the system resolver so the assertions can tell a resolver answer from a
        // cached one.
        final AtomicInteger systemLookups = new AtomicInteger();
        QYDns system = new QYDns() {
            @Override
            public DnsResult resolveHost(String host) throws UnknownHostException {
                // The first call makes the count 1 and returns 127.0.0.1. A second call would make
                // it 2 and throw, so resolving twice only passes if the cache served the second
                // lookup.
                if (systemLookups.incrementAndGet() > 1) {
                    throw new UnknownHostException("dns down");
                }
                // The second constructor argument is the result type, which getType reads back.
                // The HTTP-DNS tests use 1 for system answers and 2 for the service's answer.
                return new DnsResult(Collections.singletonList(InetAddress.getByName("127.0.0.1")), 1);
            }

            @Override
            public List<InetAddress> lookup(String host) throws UnknownHostException {
                // lookup goes through resolveHost, so it is counted too and fails the same way.
                return resolveHost(host).getAddresses();
            }
        };
        // getInstance returns the same object in every test. init and setSystemResolver replace
        // its configuration and resolver before the network change that selects the current
        // network.
        DnsManager dns = DnsManager.getInstance();
        dns.init(new DnsManager.DnsConfig());
        dns.setSystemResolver(system);
        // Reports the Wi-Fi network set above, so cached entries are kept under its key.
        dns.onNetworkChanged(NetworkUtils.NetworkStatus.WIFI);

        DnsResult first = dns.resolveHost("api.standin.invalid");
        DnsResult second = dns.resolveHost("api.standin.invalid");

        assertEquals("127.0.0.1", first.getAddresses().get(0).getHostAddress());
        assertEquals("127.0.0.1", second.getAddresses().get(0).getHostAddress());
        // Exactly one system lookup means the second resolveHost never reached the resolver.
        assertEquals(1, systemLookups.get());
    }

    @Test
    public void httpDnsAnswerIsUsedBeforeTheSystem() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        NetConfigHolder.getInstance().init(context, null);
        System.setProperty("superpipe.dispatch.host1", "127.0.0.1:9");
        System.setProperty("superpipe.dispatch.host2", "127.0.0.1:9");
        System.setProperty("superpipe.dispatch.host3", "127.0.0.1:9");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:02");
        shadowOf((WifiManager) NetConfigHolder.getInstance().getContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        final AtomicInteger systemLookups = new AtomicInteger();
        QYDns system = new QYDns() {
            @Override
            public DnsResult resolveHost(String host) throws UnknownHostException {
                // Counted before throwing, so any attempt to use the system resolver shows up in
                // the final assertion.
                systemLookups.incrementAndGet();
                throw new UnknownHostException("system dns down");
            }

            @Override
            public List<InetAddress> lookup(String host) throws UnknownHostException {
                return resolveHost(host).getAddresses();
            }
        };
        // The HTTP-DNS service's answer for the host.
        HttpDnsConfig service = host -> new DnsResult(Collections.singletonList(InetAddress.getByName("127.0.0.2")), 2);
        DnsManager dns = DnsManager.getInstance();
        // Mode 2 together with the service is the configuration this test and the next one use to
        // have HTTP-DNS consulted.
        dns.init(new DnsManager.DnsConfig().setDnsMode(2).setHttpDnsConfig(service));
        dns.setSystemResolver(system);
        dns.onNetworkChanged(NetworkUtils.NetworkStatus.WIFI);

        // The prefetch may report on another thread, so the test waits on a latch. The 30-second
        // bound turns a missing callback into a failed assertion rather than a hang.
        final CountDownLatch fetched = new CountDownLatch(1);
        dns.prefetchHttp("api.standin.invalid", new DnsCallback() {
            @Override
            public void onPrefetchSuccess(String host, DnsResult result) {
                fetched.countDown();
            }

            @Override
            public void onPrefetchFailure(String host) {
            }
        });
        assertTrue(fetched.await(30, TimeUnit.SECONDS));

        DnsResult result = dns.resolveHost("api.standin.invalid");
        assertEquals("127.0.0.2", result.getAddresses().get(0).getHostAddress());
        // Type 2 is the type the service gave, so the result is the HTTP-DNS answer and not a
        // system one.
        assertEquals(2, result.getType());
        assertEquals(0, systemLookups.get());
    }

    /**
     * HTTP-DNS fails for every host. A host the system resolver knows still resolves through it,
     * and a host it rejects makes resolveHost throw that same exception.
     */
    @Test
    public void failedHttpDnsFallsBackToTheSystemAndNoAnswerAtAllThrows() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        NetConfigHolder.getInstance().init(context, null);
        System.setProperty("superpipe.dispatch.host1", "127.0.0.1:9");
        System.setProperty("superpipe.dispatch.host2", "127.0.0.1:9");
        System.setProperty("superpipe.dispatch.host3", "127.0.0.1:9");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:03");
        shadowOf((WifiManager) NetConfigHolder.getInstance().getContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        QYDns system = new QYDns() {
            @Override
            public DnsResult resolveHost(String host) throws UnknownHostException {
                if (host.startsWith("gone.")) {
                    throw new UnknownHostException("no such host " + host);
                }
                return new DnsResult(Collections.singletonList(InetAddress.getByName("127.0.0.3")), 1);
            }

            @Override
            public List<InetAddress> lookup(String host) throws UnknownHostException {
                return resolveHost(host).getAddresses();
            }
        };
        // The HTTP-DNS service can't be reached.
        HttpDnsConfig service = host -> {
            throw new UnknownHostException("http dns down");
        };
        DnsManager dns = DnsManager.getInstance();
        dns.init(new DnsManager.DnsConfig().setDnsMode(2).setHttpDnsConfig(service));
        dns.setSystemResolver(system);
        dns.onNetworkChanged(NetworkUtils.NetworkStatus.WIFI);

        final CountDownLatch failed = new CountDownLatch(1);
        dns.prefetchHttp("cdn.standin.invalid", new DnsCallback() {
            @Override
            public void onPrefetchSuccess(String host, DnsResult result) {
            }

            @Override
            public void onPrefetchFailure(String host) {
                failed.countDown();
            }
        });
        // The latch only opens through onPrefetchFailure; onPrefetchSuccess does nothing, so a
        // successful prefetch would fail this assertion after the wait.
        assertTrue(failed.await(30, TimeUnit.SECONDS));

        DnsResult result = dns.resolveHost("cdn.standin.invalid");
        assertEquals("127.0.0.3", result.getAddresses().get(0).getHostAddress());
        // Type 1 is the system resolver's type, so the answer came from the fallback after
        // HTTP-DNS failed.
        assertEquals(1, result.getType());
        try {
            dns.resolveHost("gone.standin.invalid");
            fail("a host nobody resolves must fail");
        } catch (UnknownHostException expected) {
            // The message is the one the system resolver built, which shows its exception reached
            // the caller with its message unchanged.
            assertEquals("no such host gone.standin.invalid", expected.getMessage());
        }
    }
}
