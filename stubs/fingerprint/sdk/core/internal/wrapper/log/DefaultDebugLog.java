package fingerprint.sdk.core.internal.wrapper.log;

import android.util.Log;

import com.velreren.security.fingerprint.wrapper.log.IFingerPrintDebugLog;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): logger used until the host app sets one.
 */
public class DefaultDebugLog implements IFingerPrintDebugLog {
    private boolean debug;

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public void log(String msgTag, Object... obj) {
        if (debug) {
            Log.d(msgTag, java.util.Arrays.toString(obj));
        }
    }

    @Override
    public void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
