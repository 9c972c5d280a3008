package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Job: device info for JS. JS asks the device module of the app's RN host for the device info;
 * the promise resolves with the app's package, its product id, the ad switch the app keeps and
 * the device's model and brand (the host's bridge, a stand-in, has no more to give). JS gets the
 * phone's contacts only with the permission, each number without its +86 and separators.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class DeviceModuleTest {

    @Test
    public void deviceInfoResolvesWithTheAppsAndDevicesData() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the app's start once the user agreed: the context gets its application, the RN runtime starts
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        SharedPrefs.putInt(app, "SP_KEY_ADX_AD_SWITCH", 0);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));

        JsBridge.Answer answer = js.call(js.module("QYRNDeviceModule"), "getDeviceInfo");

        assertNotNull(answer);
        assertEquals(0, answer.callback);
        Map<?, ?> info = (Map<?, ?>) answer.value();
        assertEquals(app.getPackageName(), info.get("packageName"));
        assertEquals("02022001010000000000", info.get("qypid"));
        assertEquals("0", info.get("xas"));
        assertEquals("5", info.get("platformId"));
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(Build.BRAND, info.get("brand"));
        assertEquals(3.0, info.get("autoPlayMobileNet"));
    }

    /** The phone's contacts store (the device's; a test stand-in here): one row per phone number. */
    public static class Contacts extends testing.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"7", "+86 138-0000-1234", "Zhou"});
            cursor.addRow(new Object[] {"7", "8613900005678", "Zhou"});
            return cursor;
        }
    }

    @Test
    public void contactsNeedThePermissionAndComeWithPlainNumbers() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        js.getContext().onHostResume(page);

        JsBridge.Answer refused = js.call(js.module("QYRNDeviceModule"), "getAllContacts");
        assertEquals(1, refused.callback);
        assertEquals("NO PERMISSION", ((Map<?, ?>) refused.value()).get("message"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        JsBridge.Answer contacts = js.call(js.module("QYRNDeviceModule"), "getAllContacts");
        assertEquals(0, contacts.callback);
        List<?> items = (List<?>) contacts.value();
        assertEquals(2, items.size());
        assertEquals("Zhou", ((Map<?, ?>) items.get(0)).get("name"));
        assertEquals(Arrays.asList("13800001234"), ((Map<?, ?>) items.get(0)).get("numbers"));
        assertEquals(Arrays.asList("13900005678"), ((Map<?, ?>) items.get(1)).get("numbers"));
        js.getContext().onHostDestroy();
    }
}
