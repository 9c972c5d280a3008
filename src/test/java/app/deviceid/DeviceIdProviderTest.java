/*
 * Tests the device id the provider makes while a privacy delegate allows nothing. One test checks
 * the id's shape and check digit, checks that later calls and the store return the same id, and
 * checks that clearing makes a new id that the store then holds. The other runs the network start
 * on a worker thread against a client that answers 200 with an empty body, and checks that it
 * neither throws nor records a request time.
 */
package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.deviceid.config.storage.DeviceIdStore;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.privacy.PrivacyDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.v2.net.BaseNetClient;
import org.velreren.video.v2.net.IqidManager;
import org.velreren.video.v2.net.NetResponse;
import org.velreren.video.v2.net.Request;
import org.velreren.video.v2.net.impl.HttpUrlConnectionFetcher;

import java.util.concurrent.atomic.AtomicReference;

/** The device id before the privacy agreement: generated once in its checked form, kept, made anew after a clear. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {

    @After
    public void tearDown() {
        // PrivacyApi's delegate and IqidManager's client are static, so both are reset here: the
        // delegate to null and the client to a new HttpUrlConnectionFetcher, so no later test runs
        // with this class's fakes.
        PrivacyApi.setDelegate(null);
        IqidManager.getInstance().setClient(new HttpUrlConnectionFetcher());
    }

    @Test
    public void generatedIdIsCheckedKeptAndRenewedAfterClear() throws InterruptedException {
        final Context context = ApplicationProvider.getApplicationContext();
        // Only the context is real; every privacy question answers false or zero.
        PrivacyApi.setDelegate(new PrivacyDelegate() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public boolean hasPermission(Context c) {
                return false;
            }

            @Override
            public long getCacheDuration(int type) {
                return 0;
            }
        });

        String id = DeviceIdProvider.getDeviceId(context);
        // The id has 36 characters: 32 lowercase hex digits, the literal 0xf, then one hex check
        // digit at index 35. The id itself is the failure message.
        assertTrue(id, id.matches("[0-9a-f]{32}0xf[0-9a-f]"));
        // the checksum digit: 15 - (sum of the hash's chars weighted 2,7,1,...) % 16
        int sum = 0;
        int[] weights = {2, 7, 1};
        for (int i = 0; i < 32; i++) {
            // charAt gives the char's code, so '0' counts 48 and 'a' counts 97. If sum % 16 is 3,
            // for example, the check digit must be 15 - 3 = 12, written c.
            sum += weights[i % 3] * id.charAt(i);
        }
        assertEquals(Integer.toHexString(15 - sum % 16), id.substring(35));

        // Asking again and reading the store both give the first id, so the id is kept rather than
        // made anew on each call.
        assertEquals(id, DeviceIdProvider.getDeviceId(context));
        assertEquals(id, DeviceIdStore.getDeviceId(context));

        DeviceIdProvider.clearCache(context);
        Thread.sleep(2); // the id is made from the time, among others
        String renewed = DeviceIdProvider.getDeviceId(context);
        assertNotEquals(id, renewed);
        assertEquals(renewed, DeviceIdStore.getDeviceId(context));
    }

    @Test
    public void emptyAnswerOfTheIdServerEndsTheFetchWithoutARecord() throws InterruptedException {
        final Context context = ApplicationProvider.getApplicationContext();
        // the id server answers 200 with no body
        IqidManager.getInstance().setClient(new BaseNetClient() {
            @Override
            protected NetResponse<?> execute(Request<?> request, ResponseCallback<?> callback) {
                return new NetResponse.NetResponseBuilder<Object>().setStatusCode(200).setBody("").build();
            }
        });
        // An exception thrown on another thread would not fail this test by itself, so the
        // worker's handler stores it here for the assertion below.
        final AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceIdProvider.initNetwork(context);
            }
        });
        worker.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                crash.set(throwable);
            }
        });
        worker.start();
        worker.join();

        assertNull(crash.get());
        // A last request time of zero shows the empty answer left no record of a fetch.
        assertEquals(0, DeviceIdStore.getLastRequestTime(context));
    }
}
