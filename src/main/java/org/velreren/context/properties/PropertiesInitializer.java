/*
 * Loads app properties once from bundled assets and pushes derived values into global config,
 * preferences and platform mode. init reads the plain asset only when DebugLog reports debug, then
 * a DES-encrypted asset, both into one PropertyStore whose constructor seeds defaults. Each static
 * property getter calls ensureInitialized first, so the first read anywhere triggers init with the
 * app context. After loading, init applies configs in order: export key, SSL preference, version,
 * client type, then one-time settings.
 */
package org.velreren.context.properties;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.file.FileUtils2;
import org.velreren.basecore.flag.ModeFlag;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.context.config.GlobalConfig;
import org.velreren.context.error.ErrorReporter;
import org.velreren.context.utils.ChannelUtils;
import org.velreren.context.utils.PlatformUtil;
import org.velreren.context.utils.PlatformUtil.CLIENT_TYPE;

public class PropertiesInitializer {
    /**
     * Volatile so the unlocked read in ensureInitialized sees the value set by init on another
     * thread.
     */
    private static volatile boolean initialized = false;

    private PropertyStore store = new PropertyStore();

    private void applyClientType(Context context) {
        // -1 means the property is unset or not a number; then the channel decides, checking GPAD
        // first, then PPS, then GPLAY, else GPHONE, and the derived number is also what ModeFlag
        // receives.
        int type = getClientType();

        PlatformUtil.CLIENT_TYPE clientType = CLIENT_TYPE.OTHER;
        if (type == -1) { // 还没指定client type
            if (ChannelUtils.isGpad(context)) {
                type = 1;
                clientType = CLIENT_TYPE.GPAD;
            } else {
                if (ChannelUtils.isPps(context)) {
                    type = 3;
                    clientType = CLIENT_TYPE.PPS;
                } else if (ChannelUtils.isGplay(context)) {
                    type = 2;
                    clientType = CLIENT_TYPE.GPLAY;
                } else {
                    type = 0;
                    clientType = CLIENT_TYPE.GPHONE;
                }
            }
        } else {
            switch (type) {
                case 0:
                    clientType = CLIENT_TYPE.GPHONE;
                    break;
                case 1:
                    clientType = CLIENT_TYPE.GPAD;
                    break;
                case 2:
                    clientType = CLIENT_TYPE.GPLAY;
                    break;
                case 3:
                    clientType = CLIENT_TYPE.PPS;
                    break;
                // A value outside 0-3, e.g. 7, keeps OTHER while ModeFlag still receives 7.
                default:
                    break;
            }
        }

        PlatformUtil.setClientType(clientType);
        ModeFlag.setMode(type);
    }

    /**
     * Last-resort key when neither the properties nor the manifest meta-data supply one; PPS is
     * checked before GPLAY, so a channel matching both gets the PPS key.
     */
    private static String getDefaultExportKey(Context context) {
        if (ChannelUtils.isPps(context)) {
            return "PPS_EXPORT_KEY_PLACEHOLDER";
        } else if (ChannelUtils.isGplay(context)) {
            return "GPLAY_EXPORT_KEY_PLACEHOLDER";
        }

        return "DEFAULT_EXPORT_KEY_PLACEHOLDER";
    }

    /**
     * The holder class is initialized on the first getInstance call, so the JVM builds the
     * instance lazily and exactly once across threads.
     */
    private static final class PropertiesHolder {
        private static final PropertiesInitializer instance = new PropertiesInitializer();
    }

    public static PropertiesInitializer getInstance() {
        return PropertiesHolder.instance;
    }

    /**
     * Reads the properties first and only then the manifest meta-data; lookup failures are
     * swallowed and leave an empty string.
     */
    public static String getHuiduVersion(Context context) {
        ensureInitialized();
        String version = getInstance().store.getStringWithDefault("qiyi.huidu.version", "");
        if (TextUtils.isEmpty(version)) {
            try { // fall back to the manifest meta-data
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    version = info.metaData.getString("qiyi.huidu.version", "");
                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (RuntimeException e) {
            }
        }
        return version;
    }

    private void applyConfigs(Context context) {
        GlobalConfig.exportKey = getExportKey(context);

        // Rewritten each time the process initializes, so the preference follows the current
        // properties.
        SharedPrefs.putBoolean2(context, "webview_ssl", isSslEnabled());

        String huiduVersion = getHuiduVersion(context);
        // An empty result leaves any earlier GlobalConfig value untouched.
        if (!TextUtils.isEmpty(huiduVersion)) {
            DebugLog.info("QYProperties", "set huidu version from qiyi.properties: " + huiduVersion);
            GlobalConfig.setHuiduVersion(huiduVersion);
        }

        applyClientType(context);

        initSettings(context);
    }

    private void initSettings(Context context) {
        // The "-1" default also covers a missing key, so the setup below runs only while the key
        // is absent or holds "-1".
        String inited = SharedPrefs.getString(context, "KEY_INIT_SETTING", "-1");
        if (!"-1".equals(inited)) { // 必须是非-1的，才表示已经初始化过的
            return;
        }

        // 标记为已经初始化过
        SharedPrefs.putString2(context, "KEY_INIT_SETTING", "1");

        // 设置GPS定位开关
        String gpsLoc = getGpsLocValue();
        SharedPrefs.putString2(context, "KEY_SETTING_GPS_LOC_OFF", gpsLoc);
    }

    public void init(Context context) {
        synchronized (PropertiesInitializer.class) {
            if (initialized) {
                DebugLog.info("QYProperties", "has initialed!");
                return;
            }
        }

        // Load plain properties, only in debug mode.
        if (DebugLog.isDebug()) {
            InputStream propStream = null;
            try {
                // A missing or unreadable plain asset is ignored, and the encrypted asset below is
                // still read.
                propStream = context.getAssets().open("qiyi.properties");
                store.load(propStream);
                DebugLog.debug("QYProperties", "debug: properties normal load from qiyi.properties");
            } catch (IOException e) {
            } finally {
                FileUtils2.closeQuietly(propStream);
            }
        }

        // Load encrypted properties
        CipherInputStream cipherInputStream = null;
        // Loaded after the plain asset, so its keys override debug values with the same name.
        try {
            Cipher cipher = Cipher.getInstance("DES");
            Key desKey = buildDesKey("PROPERTIES_DES_KEY_PLACEHOLDER");
            cipher.init(Cipher.DECRYPT_MODE, desKey);

            cipherInputStream = new CipherInputStream(
                    context.getAssets().open("qiyi.properties.bin"), cipher);
            store.load(cipherInputStream);
            DebugLog.debug("QYProperties", "properties bin load from qiyi.properties.bin");
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.report(e);
        } catch (NoSuchPaddingException e) {
            ErrorReporter.report(e);
        } catch (InvalidKeyException e) {
            ErrorReporter.report(e);
        } catch (IOException e) {
            ErrorReporter.report(e);
        } catch (InternalError e) {
            ErrorReporter.report(e);
        } catch (AssertionError e) {
            ErrorReporter.report(e);
        } finally {
            FileUtils2.closeQuietly(cipherInputStream);
        }

        // Set before applyConfigs because the getters it calls run ensureInitialized; with false
        // they would call init again and reload both assets.
        initialized = true;

        applyConfigs(context);
    }

    /**
     * Seeds defaults that both asset loads can override; the GPS seed of "-1" is what initSettings
     * stores when no asset sets it.
     */
    private PropertiesInitializer() {
        store.setString("qiyi.debug", "false");
        store.setString("qiyi.qos", "false");
        store.setString("qiyi.gps.loc.value", "-1");
        store.setString("qiyi.oem.first.logo.switch", "false");
    }

    /**
     * Falls through three sources in order: properties, manifest meta-data, then the channel
     * default, so the result is never empty.
     */
    public static String getExportKey(Context context) {
        ensureInitialized();
        String retAppKey = getInstance().store.getStringWithDefault("qiyi.export.key", "");
        if (TextUtils.isEmpty(retAppKey)) {
            try { // fall back to the manifest meta-data
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    retAppKey = info.metaData.getString("qiyi.export.key", "");
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        if (TextUtils.isEmpty(retAppKey)) {
            retAppKey = getDefaultExportKey(context);
        }
        return retAppKey;
    }

    public static String getGpsLocValue() {
        ensureInitialized();
        return getInstance().store.getStringWithDefault("qiyi.gps.loc.value", "-1");
    }

    public static boolean isSslEnabled() {
        ensureInitialized();
        return getInstance().store.getBoolean("qiyi_ssl", false);
    }

    public static int getClientType() {
        ensureInitialized();
        // -1 tells applyClientType to derive the type from the channel; a non-numeric value is
        // reported and also yields -1.
        return getInstance().store.getInt("qiyi.client.type", -1);
    }

    /**
     * Uses the platform default charset for the bytes, and bytes beyond the eighth are dropped: a
     * 12-byte password keeps bytes 0-7 and discards 8-11.
     */
    private Key buildDesKey(String password){
        byte[] bytes = password.getBytes();
        byte[] desKey = new byte[8];
        // first 8 bytes of the password, zero-padded if shorter
        for (int i = 0; i < 8 && i < bytes.length; i++) {
            desKey[i] = bytes[i];
        }

        SecretKeySpec keySpec =
                new SecretKeySpec(desKey, "DES");

        return keySpec;
    }

    /**
     * Unlocked fast path; init rechecks the flag under the class lock.
     */
    private static void ensureInitialized() {
        if (!initialized) {
            getInstance().init(QyContext.getAppContext());
        }
    }
}
