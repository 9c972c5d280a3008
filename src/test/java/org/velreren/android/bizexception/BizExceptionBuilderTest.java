package org.velreren.android.bizexception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.velreren.android.bizexception.classifier.QYBizException;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A business exception built by the app is classified and handed to the host's reporter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizExceptionBuilderTest {

    @Test
    public void bizExceptionReachesReporter() throws Exception {
        BlockingQueue<Object[]> reports = new ArrayBlockingQueue<>(1);
        QYBizExceptionInitializer.getInstance().init((throwable, message) -> reports.add(new Object[]{throwable, message}));

        IllegalStateException cause = new IllegalStateException("bad state");
        BizExceptionBuilder.create()
                .setCategory("react")
                .setTag("rn_home")
                .setKey("{'bizId':'home'}")
                .setLimits(1, 1)
                .setThrowable(cause, false)
                .report2();

        Object[] report = reports.poll(10, TimeUnit.SECONDS);
        assertNotNull("the reporter got nothing", report);
        Throwable reported = (Throwable) report[0];
        assertTrue(String.valueOf(reported), reported instanceof QYBizException);
        assertEquals(cause, reported.getCause());
    }
}
