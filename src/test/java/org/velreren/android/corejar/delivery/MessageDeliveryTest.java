/*
 * Delivers a PlayStats bean through MessageDelivery and checks the URL handed to the callback. A
 * passport module registered for the test answers every data request with a fixed token. The
 * delivery runs on a worker thread, and onUrl puts each URL into a queue that the test reads with
 * a 30 s timeout. The URL must start with the bean's requestUrl, carry rpage and block as
 * parameters and leave out the field marked DeliveryIgnore. tearDown unregisters the passport
 * module.
 */
package org.velreren.android.corejar.delivery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.corejar.delivery.annotation.DeliveryIgnore;
import org.velreren.android.corejar.delivery.annotation.DeliveryMeta;
import org.velreren.context.QyContext;
import org.velreren.video.module.deliver.exbean.DeliverBean;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/** A delivered object's fields (but ignored ones) become the parameters of its delivery URL. */
@RunWith(RobolectricTestRunner.class)
public class MessageDeliveryTest {

    /**
     * requestUrl is the prefix the delivered URL must start with.
     */
    @DeliveryMeta(requestUrl = "placeholder", name = "stats")
    public static class PlayStats extends DeliverBean {
        public String rpage = "player";
        public String block = "ad";
        /**
         * Its value must not appear anywhere in the delivered URL.
         */
        @DeliveryIgnore
        public String secret = "not-sent";
    }

    @After
    public void tearDown() {
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.PASSPORT);
    }

    @Test
    public void beanFieldsAreDeliveredToItsUrl() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Context context = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(context);
        // The signed-in user's token comes from the passport module the app registers at start.
        ModuleManager.getInstance().registerModule(ModuleManager.PASSPORT, new BaseCommunication<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public <V> V getDataFromModule(Object bean) {
                return (V) "token-1";
            }
        });

        // Off the main thread the object is delivered on the caller's thread.
        Thread worker = new Thread(() -> MessageDelivery.deliver(context, new PlayStats(), new MessageDelivery.DeliveryCallback() {
            @Override
            public void onQosUrl(String url) {
            }

            @Override
            public void onUrl(String url) {
                // The url prefix marks text that came from onUrl; onQosUrl results are dropped.
                received.add("url " + url);
            }
        }));
        worker.start();
        // join waits for deliver to return. The poll below still waits up to 30 s in case the
        // callback comes later from another thread, and returns null on timeout, which fails
        // assertNotNull.
        worker.join();

        String url = received.poll(30, TimeUnit.SECONDS);
        assertNotNull(url);
        assertTrue(url, url.startsWith("url placeholder"));
        assertTrue(url, url.contains("rpage=player") && url.contains("block=ad"));
        assertTrue(url, !url.contains("not-sent"));
    }
}
