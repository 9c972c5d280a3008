package push.channel.im.config;

import android.Manifest;

/**
 * What the IM push channel needs from the app's manifest.
 */
public class HCPaperWeight {
    public static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK
    };
}
