package app.deviceid.config.storage;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import app.deviceid.config.ParamProvider;
import app.deviceid.config.StorageInfo;

/**
 * Holds where the id records may be written.
 */
public class IdStoreWriter {

    private static volatile StorageInfo sStorageInfo;

    public static void setStorageInfo(StorageInfo storageInfo) {
        sStorageInfo = storageInfo;
    }

    private static volatile ParamProvider sParamProvider;

    public static void setParamProvider(ParamProvider paramProvider) {
        sParamProvider = paramProvider;
    }

    public static StorageInfo getStorageInfo() {
        return sStorageInfo;
    }

    /**
     * The ids sent along with an IQID request: the stored device id and IQID, then the host's
     * extra parameters when the host gave a ParamProvider.
     */
    public static Map<String, String> getIdParams(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("deviceId", DeviceIdStore.getDeviceId(context));
        params.put("iqid", DeviceIdStore.getIqid(context));
        ParamProvider provider = sParamProvider;
        Map<String, String> extra = provider == null ? null : provider.getExtraParams(context);
        if (extra != null) {
            params.putAll(extra);
        }
        return params;
    }
}
