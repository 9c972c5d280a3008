/*
 * Static entry point for the OAID. getOaid returns the in-memory value, then the persisted record,
 * and otherwise, if fetching is allowed, resolves one through a single shared OaidFetcher. On the
 * main thread the lookup is moved to a thread pool and an empty string is returned; a later call
 * sees the value once cachedInfo is filled. Which fetcher path runs depends on pluginEnabled and
 * on whether the current process is the :plugin1 process.
 */
package org.velreren.video.util.oaid;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import app.deviceid.util.DeviceSupport;
import app.deviceid.util.FileIoUtil;
import app.deviceid.util.ThreadPoolProvider;

public class OaidHelper {

    public static boolean disabled = false;

    public static boolean pluginEnabled = true;

    private static OaidInfo cachedInfo = null;

    /**
     * An empty result means the OAID is not known yet or fetching is not allowed.
     */
    public static synchronized String getOaid(final Context context) {
        if (cachedInfo != null && !TextUtils.isEmpty(cachedInfo.oaid)) {
            return cachedInfo.oaid;
        }
        OaidInfo oaidInfo = OaidFetcher.loadCachedOaid(context);
        if (oaidInfo != null && !TextUtils.isEmpty(oaidInfo.oaid)) {
            cachedInfo = oaidInfo;
            return cachedInfo.oaid;
        }
        // At this point the stored record is either null or has no OAID; canFetchOaid decides from
        // it.
        if (!canFetchOaid(context, oaidInfo)) {
            return "";
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadPoolProvider.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    getOaidWithFallback(context);
                }
            });
            return "";
        }
        return getOaidWithFallback(context);
    }

    private static String getOaidFromService(Context context) {
        OaidFetcher fetcher = getFetcher(context, false);
        String newOaid = "";
        try {
            OaidInfo oaidInfo = fetcher.loadOaid(context);
            if (cachedInfo == null) {
                cachedInfo = new OaidInfo();
            }
            cachedInfo.update(oaidInfo);
            newOaid = cachedInfo.oaid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newOaid;
    }

    /**
     * Checks cachedInfo again because a pool task may have filled it since getOaid returned; both
     * methods lock on the class.
     */
    private synchronized static String getOaidWithFallback(Context context) {
        if (cachedInfo != null && !TextUtils.isEmpty(cachedInfo.oaid)) {
            return cachedInfo.oaid;
        }
        if (pluginEnabled) {
            if (isPluginProcess(context)) {
                // In the plugin process the fetcher runs the SDK and open-ID lookups and stops
                // OaidService when disabled. Other processes read through the bound OaidService
                // instead.
                return fetchOaidOrStop(context, true);
            } else {
                return getOaidFromService(context);
            }
        } else {
            return fetchOaidOrStop(context, false);
        }
    }

    private static boolean isPluginProcess(Context context) {
        return TextUtils.equals(FileIoUtil.getCurrentProcessName(context), context.getPackageName() + ":plugin1");
    }

    private static void stopOaidService(Context context) {
        Intent bindIntent = new Intent(context, OaidService.class);
        bindIntent.setPackage(context.getPackageName());
        context.stopService(bindIntent);
    }

    /**
     * Allowed when not disabled and any of these holds: there is no record, open-ID is supported,
     * or the record has expired.
     */
    private static boolean canFetchOaid(Context context, OaidInfo oaidInfo) {
        if (disabled) {
            return false;
        }
        if (oaidInfo == null) {
            return true;
        }
        if (DeviceSupport.isOpenIdSupported()) {
            return true;
        }
        return oaidInfo.isExpired(context);
    }

    /**
     * ensureOaid only matters on the call that creates the fetcher; later calls return the
     * existing one whatever the flag.
     */
    private static synchronized OaidFetcher getFetcher(Context context, boolean ensureOaid) {
        if (fetcher == null) {
            fetcher = new OaidFetcher(context);
            if (ensureOaid) {
                fetcher.enableAndLoad();
            }
        }
        return fetcher;
    }

    private static OaidFetcher fetcher = null;

    /**
     * Returns whatever the fetcher holds at this moment and does not wait for the lookups that
     * enableAndLoad started.
     */
    private static String fetchOaidOrStop(Context context, boolean stopWhenDisabled) {
        OaidFetcher fetcher = getFetcher(context, true);
        String newOaid = "";
        if (fetcher.isEnabled()) {
            OaidInfo oaidInfo = fetcher.getOaidInfo();
            if (cachedInfo == null) {
                cachedInfo = new OaidInfo();
            }
            cachedInfo.update(oaidInfo);
            newOaid = cachedInfo.oaid;
        } else if (stopWhenDisabled) {
            stopOaidService(context);
        }
        return newOaid;
    }
}
