package com.iqiyi.iqmall.reactnative;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.iqiyi.mall.common.rn.RNConfig;
import com.velreren.qyreact.container.view.QYReactView;
import com.velreren.qyreact.utils.BundleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.context.QyContext;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: open an RN page inside a native screen. With the mall's bundle installed the mall's RN
 * fragment is made for the route, and its view holds the page's React view, registered under the
 * page's id, with the activity resumed. (The RN engine's native maps are not
 * on this host: the bridge package is instrumented, so their native calls do nothing.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook.react.bridge")
public class MallReactFragmentTest {

    @Test
    public void theMallPageOpensWithItsReactView() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QyContext.setAppContext(activity.getApplicationContext());
        ReactNativeBootstrap.init(activity.getApplication());
        File index = new File(BundleManager.getInstance(activity).getIndexPath(RNConfig.RNMALL_ID, activity));
        index.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(index)) {
            out.write("__d(function(){});".getBytes("UTF-8"));
        }
        MallReactFragment fragment = MallReactFragment.newInstance(activity, RNConfig.HomePage, null);
        assertNotNull(fragment);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) fragment.getView();
        assertTrue(container.getChildAt(0) instanceof QYReactView);
        QYReactView reactView = (QYReactView) container.getChildAt(0);
        assertNotNull(fragment.getUniqueID());
        assertEquals(reactView.getUniqueID(), fragment.getUniqueID());
        index.delete();
    }
}
