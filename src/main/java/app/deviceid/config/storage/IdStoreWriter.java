package app.deviceid.config.storage;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import app.deviceid.config.StorageInfo;

/**
 * Holds where the id records may be written.
 */
public class IdStoreWriter {

    private static volatile StorageInfo sStorageInfo;
    private static volatile e.a.c.f.a_2 sParamProvider;

    public static void setStorageInfo(StorageInfo storageInfo) {
        sStorageInfo = storageInfo;
    }

    public static void setParamProvider(e.a.c.f.a_2 paramProvider) {
        sParamProvider = paramProvider;
    }

    public static StorageInfo getStorageInfo() {
        return sStorageInfo;
    }

    /** The ids sent along with an IQID request: the stored device id and IQID, then the host's parameters. */
    public static Map<String, String> getIdParams(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("deviceId", DeviceIdStore.getDeviceId(context));
        params.put("iqid", DeviceIdStore.getIqid(context));
        if (sParamProvider != null) {
            params.putAll(sParamProvider.c(context));
        }
        return params;
    }
}
