/*
 * Gives JavaScript read access to device, app and environment values through the React bridge.
 * getDeviceConstants assembles one map from the facade, the device-id provider, context helpers
 * and shared preferences. That map is exposed both as the deviceInfo constant and through
 * getDeviceInfo, and most single-value getters read the same source as one of its keys.
 * getDimensions reports display metrics, and getAllContacts reads phone rows from the contacts
 * provider after a permission check. Each bridge getter except getAllContacts returns without
 * resolving when the promise is null.
 */
package com.velreren.qyreact.modules;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.velreren.baselib.net.NetworkUtils2;
import com.velreren.baselib.utils.device.DeviceInfoUtils;
import com.velreren.baselib.utils.permission.PermissionUtils;
import com.velreren.qyreact.bridge.facade.DeviceFacade;
import com.velreren.qyreact.utils.ReactEnvInfo;
import app.deviceid.DeviceIdProvider;

import java.util.HashMap;
import java.util.Map;

import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.ChannelUtils;
import org.velreren.context.utils.HardwareUtils;

@ReactModule(name = DeviceModule.CLASS_NAME)
public class DeviceModule extends ReactContextBaseJavaModule {

    public static final String CLASS_NAME = "QYRNDeviceModule";

    public DeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return CLASS_NAME;
    }

    private WritableMap getDeviceConstants() {
        ReactApplicationContext applicationContext = getReactApplicationContext();
        // qypid is chosen from the Taiwan mode flag and the package name: Taiwan mode selects the
        // first constant over the default. For one specific package name, a second pair of
        // constants replaces both, again split by Taiwan mode.
        String qypid20TW = "02022001010010000000";
        String qypid20 = ModeContext.isTaiwanMode() ? qypid20TW : "02022001010000000000";
        String pkName = QyContext.getAppContext().getPackageName();
        if ("tv.pps.mobile".equals(pkName)) {
            if (ModeContext.isTaiwanMode()) {
                qypid20 = "02022001020010000000";
            } else {
                qypid20 = "02022001020000000000";
            }
        }

        WritableMap constants = new WritableNativeMap();
        // Each key below is paired with a specific facade call, and the single-value getters
        // further down use the same pairing (getAppType reads getMacAddress, getAppVersion reads
        // getImei), so a change on one side must be made on the other.
        constants.putString("appType", DeviceFacade.getMacAddress(applicationContext));

        constants.putString("appVersion", DeviceFacade.getImei(applicationContext));

        constants.putString("channel", DeviceFacade.getModel());

        constants.putString("deviceId", DeviceFacade.getDeviceId(applicationContext));

        constants.putString("deviceType", DeviceFacade.getManufacturer());

        constants.putString("encryptedDeviceId", DeviceFacade.getNetworkType(applicationContext));

        constants.putString("dfp", DeviceFacade.getBrand());

        constants.putString("networkType", DeviceFacade.getAndroidId(applicationContext));

        constants.putString("provider", DeviceFacade.getOsVersion(applicationContext));

        constants.putString("qiyiId", DeviceFacade.getAppVersion(applicationContext));

        // isTestServer and isTablet are put as booleans and autoPlayMobileNet as an int, while
        // isDebug and xas are sent as strings.
        constants.putBoolean("isTestServer", DeviceFacade.isRooted());

        constants.putString("packageName", getPackageName());

        // mkey is written again further down with getModel, and that later putString replaces this
        // value in the map.
        constants.putString("mkey", DeviceFacade.getChannelId());

        constants.putString("de", DeviceFacade.getSessionId());

        constants.putString("iqid", DeviceIdProvider.getIqid(applicationContext));

        constants.putString("biqid", DeviceIdProvider.getDeviceId(applicationContext));

        constants.putString("ua", DeviceInfoUtils.getUserAgent());

        // Sent as "1" when the installed app's info has the debuggable flag and "0" otherwise.
        boolean isDebug = isApkInDebug(applicationContext);
        constants.putString("isDebug", isDebug ? "1" : "0");

        constants.putString("oaid", QyContext.getOaid(applicationContext));

        // Falls back to 1 when the preference is absent, and the int is sent as its decimal
        // string, for example "1".
        int xas = SharedPrefs.getInt(applicationContext, "SP_KEY_ADX_AD_SWITCH", 1);
        constants.putString("xas", xas + "");

        constants.putString("model", DeviceInfoUtils.getModel());

        constants.putString("android_id", QyContext.getAndroidId(applicationContext));

        constants.putString("mac_address", QyContext.getMacAddress(applicationContext));

        constants.putString("imei", QyContext.getImei(applicationContext));

        constants.putString("qypid", qypid20);

        constants.putString("systemVersion", DeviceInfoUtils.getSystemVersion());

        constants.putString("isTaiwanArea", ModeContext.isTaiwanMode() ? "1" : "0");

        constants.putString("mod", ModeContext.getMode());

        constants.putString("hardwareInfo", HardwareUtils.getHardwareInfo());

        constants.putString("platformId", ChannelUtils.isTvPlatform(applicationContext) ? "10" : "5");

        constants.putString("mkey", DeviceFacade.getModel());

        constants.putString("ce", ReactEnvInfo.generateRequestId());

        constants.putString("dev_hw", HardwareUtils.getHardwareInfo());

        constants.putString("net_sts", NetworkUtils2.getBiNetworkType(QyContext.getAppContext()));

        constants.putString("ssid", QyContext.getSsid());

        constants.putString("wifimac", NetworkUtils2.getWifiBssid(applicationContext));

        constants.putInt("autoPlayMobileNet", DeviceFacade.getBridgeVersion());

        constants.putString("brand", Build.BRAND);
        constants.putBoolean("isTablet", DeviceFacade.isDebugMode());
        return constants;
    }

    /**
     * Tests FLAG_DEBUGGABLE in the application info; any exception while reading it gives false.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        if (promise != null) {
            // Builds a fresh map on every call, so values such as ce, which comes from
            // generateRequestId, can differ from those in the deviceInfo constant, which holds the
            // values from when getConstants ran.
            promise.resolve(getDeviceConstants());
        }
    }

    @ReactMethod
    public void getPackageName(Promise promise) {
        if (promise != null) {
            promise.resolve(getPackageName());
        }
    }

    @ReactMethod
    public void getAppType(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getMacAddress(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getAppVersion(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getImei(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getChannel(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getModel());
        }
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getDeviceId(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getDeviceType(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getManufacturer());
        }
    }

    @ReactMethod
    public void getEncryptedDeviceId(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getNetworkType(getReactApplicationContext()));
        }
    }


    @ReactMethod
    public void getDFP(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getBrand());
        }
    }


    @ReactMethod
    public void getNetWorkType(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getAndroidId(getReactApplicationContext()));
        }
    }


    @ReactMethod
    public void getProvider(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getOsVersion(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getQiyiId(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.getAppVersion(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void isTestServer(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceFacade.isRooted());
        }
    }

    /**
     * Width and height are pixel counts from the app resources' display metrics, and density is
     * the scale factor, for example 3.0 on a 480 dpi screen (480 / 160).
     */
    @ReactMethod
    public void getDimensions(Promise promise) {
        if (promise != null) {
            DisplayMetrics dm = getReactApplicationContext().getResources().getDisplayMetrics();
            WritableMap ret = new WritableNativeMap();
            ret.putInt("width", dm.widthPixels);
            ret.putInt("height", dm.heightPixels);
            ret.putDouble("density", dm.density);
            promise.resolve(ret);
        }
    }

    @ReactMethod
    public void getIqid(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceIdProvider.getIqid(getReactApplicationContext()));
        }
    }

    /**
     * This is the private no-argument overload used by getDeviceConstants and by the
     * Promise-taking bridge method of the same name, which calls it to get the React context's
     * package name.
     */
    private String getPackageName() {
        return getReactApplicationContext().getPackageName();
    }

    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("deviceInfo", getDeviceConstants());
        return hashMap;
    }

    @ReactMethod
    public void getAllContacts(Promise promise) {
        // Without READ_CONTACTS the promise is rejected with a plain string; the query below also
        // uses getCurrentActivity(), so it depends on an Activity being attached.
        if (!PermissionUtils.hasPermission(getCurrentActivity(), Manifest.permission.READ_CONTACTS)) {
            promise.reject("NO PERMISSION");
            return;
        }

        ContentResolver cr = getCurrentActivity().getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        Cursor cursor;
        WritableArray writableArray = Arguments.createArray();
        cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        // A null cursor or zero rows resolves an empty array, closing the cursor when there is
        // one.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            promise.resolve(writableArray);
            return;
        }

        // One item per phone row, not per contact: a contact with two numbers yields two items
        // with the same recordID.
        while (cursor.moveToNext()) {
            WritableMap item = Arguments.createMap();
            String phoneId = cursor.getString(0);
            String phoneNumber = cursor.getString(1);
            String displayName = cursor.getString(2);
            // Strips a leading +86, then a leading 86, then all hyphens and spaces: "+86
            // 138-0000-0000" becomes "13800000000". A local number that happens to start with 86
            // also loses those two digits.
            phoneNumber = phoneNumber.replaceAll("^(\\+86)", "");
            phoneNumber = phoneNumber.replaceAll("^(86)", "");
            phoneNumber = phoneNumber.replaceAll("-", "");
            phoneNumber = phoneNumber.replaceAll(" ", "");
            phoneNumber = phoneNumber.trim();
            item.putString("recordID", phoneId);
            item.putString("name", displayName);
            WritableArray phoneNumberItems = Arguments.createArray();
            // numbers holds exactly one string in every item, because each row carries one number.
            phoneNumberItems.pushString(phoneNumber);
            item.putArray("numbers", phoneNumberItems);
            writableArray.pushMap(item);
        }
        cursor.close();
        promise.resolve(writableArray);
    }

}
