package app.deviceid.config;

import android.content.Context;

import java.util.Map;

/**
 * What the host app tells the device-id module about itself: its ids, channel, app key and the
 * extra parameters sent with each IQID request.
 */
public interface ParamProvider {

    String getDeviceId(Context context);

    String getChannel();

    String getQiyiId(Context context);

    /** Extra parameters for the IQID request (for example platform_id, app_v, qyid). */
    Map<String, String> getExtraParams(Context context);

    String getAppKey(Context context);
}
