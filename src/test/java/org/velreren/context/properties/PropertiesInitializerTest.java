package org.velreren.context.properties;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.context.utils.PlatformUtil;

/** Loading the app properties at start: the channel key, client type and first-run settings they give. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesInitializerTest {

    @Test
    public void initAppliesDefaultsWhenNoPropertiesFileOverridesThem() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(context);
        // a fresh process: earlier tests of this JVM (the passport SDK's common parameters) may have loaded them
        java.lang.reflect.Field initialized = PropertiesInitializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);

        PropertiesInitializer.getInstance().init(context);

        // No qiyi.properties(.bin) and no meta-data: the channel's default export key.
        assertEquals("DEFAULT_EXPORT_KEY_PLACEHOLDER", QyContext.getAppChannelKey());
        assertEquals(PlatformUtil.CLIENT_TYPE.GPHONE, PlatformUtil.getClientType());
        // The first init marks the settings as made and stores the default GPS switch.
        assertEquals("1", SharedPrefs.getString(context, "KEY_INIT_SETTING", "-1"));
        assertEquals("-1", SharedPrefs.getString(context, "KEY_SETTING_GPS_LOC_OFF", ""));
        assertEquals("-1", PropertiesInitializer.getGpsLocValue());
    }
}
