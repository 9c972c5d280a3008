package com.velreren.qyreact.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iqiyi.iqmall.reactnative.MallReactFragment;
import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;

import java.io.File;
import java.nio.file.Files;

/**
 * Job: check the RN environment before a page opens. A bundle is present by its scheme (file:// on
 * disk, assets:// in the app's assets, anything else never); a page is allowed only with its
 * bundle, so the mall screen gets no RN fragment when neither of its bundles is there.
 */
@RunWith(RobolectricTestRunner.class)
public class RnEnvCheckerTest {

    @Test
    public void bundlePresenceFollowsTheSchemeAndNoBundleMeansNoPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QyContext.setAppContext(activity.getApplicationContext());
        ReactNativeBootstrap.init(activity.getApplication());
        File bundle = Files.createTempFile("index.android", ".js").toFile();

        assertTrue(RnEnvChecker.isBundleExist(activity, "file://" + bundle.getAbsolutePath()));
        assertFalse(RnEnvChecker.isBundleExist(activity, "file://" + bundle.getAbsolutePath() + ".gone"));
        assertFalse(RnEnvChecker.isBundleExist(activity, "assets://fanfan.bundle"));
        assertFalse(RnEnvChecker.isBundleExist(activity, bundle.getAbsolutePath()));

        assertTrue(RnEnvChecker.isEnabled(activity, "RN_imall", "file://" + bundle.getAbsolutePath()));
        assertFalse(RnEnvChecker.isEnabled(activity, "RN_imall", "file://" + bundle.getAbsolutePath() + ".gone"));
        // neither the mall's installed bundle nor the packaged fanfan.bundle is there: no page
        assertNull(MallReactFragment.newInstance(activity, "NORHomePage", null));
    }
}
