/*
 * Collects the package name, Android ID, stored device id, OAID and the Build brand, model, OS
 * release and SDK level into one JSONObject.
 */
package app.deviceid.data.info;

import android.content.Context;
import android.os.Build;

import app.deviceid.DeviceIdProvider;
import app.deviceid.util.DeviceSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device description sent with an IQID request.
 */
public class DeviceInfoBuilder {

    public static JSONObject build(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("package", context.getPackageName());
            json.put("androidId", DeviceSupport.getAndroidId(context));
            json.put("deviceId", DeviceIdProvider.getStoredDeviceId(context));
            json.put("oaid", DeviceIdProvider.getOaid(context));
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.RELEASE);
            // SDK level goes in as a JSON number, the other fields as strings.
            json.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
