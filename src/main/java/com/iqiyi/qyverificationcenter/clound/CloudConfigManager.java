/*
 * Holds the verification center's remote switch configuration as one process-wide instance. fetch
 * downloads the config JSON on a background thread. parseConfig decodes the outer document and
 * then the inner config string into switch settings, and isVersionEnabled reads those settings to
 * decide whether collection is on for a scene. Until a download succeeds, loadDefaultConfig fills
 * the same fields from a built-in document whose all_switch is "0", so checks report disabled.
 * fetched lets loadOrFetch skip the network once a download has succeeded.
 */
package com.iqiyi.qyverificationcenter.clound;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.utils.Utils;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants;

public class CloudConfigManager {

    private static volatile CloudConfigManager instance = null;
    /**
     * Static and counted across all fetch calls, and reset to 0 only after a successful parse.
     * Three attempts without a success in between make every later fetch fail at once without a
     * request.
     */
    private static int fetchRetries = 0;
    private boolean fetched = false;

    private VerifyCloudConfigBean cloudConfig;
    private SwitchConfigBean switchConfig;

    private CloudConfigManager() {
    }

    public static CloudConfigManager getInstance() {
        if (instance == null) {
            synchronized (CloudConfigManager.class) {
                if (instance == null) {
                    instance = new CloudConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes in two stages because the config field inside content.m_qiyi_verifycenter is itself
     * a JSON string, parsed a second time into SwitchConfigBean. A missing level throws, and
     * fetch's catch turns that into a failure callback.
     */
    private void parseConfig(String response) {
        Gson gson = new Gson();
        cloudConfig = gson.fromJson(response, VerifyCloudConfigBean.class);
        switchConfig = new Gson().fromJson(cloudConfig.getContent().getM_qiyi_verifycenter().getConfig(),
                SwitchConfigBean.class);
    }

    private void notifyFailure(ActiveCollectCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    private void notifySuccess(ActiveCollectCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void refresh() {
        fetch(null);
    }

    /**
     * The request runs on a new thread, so the callback fires off the caller's thread.
     */
    public void fetch(final ActiveCollectCallback callback) {
        if (fetchRetries >= 3) {
            notifyFailure(callback);
            return;
        }
        fetchRetries++;
        // Installs the default config first, unless a fetch already succeeded, so switchConfig is
        // non-null while the request is in flight.
        loadDefaultConfig();
        Utils.startThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = Utils.httpGet(QYVerifyConstants.cloudUrl);
                    LogMgr.i("cloudConfig: " + result);
                    // A null result throws here and is reported as a failure by the catch below.
                    if (result.isEmpty()) {
                        notifyFailure(callback);
                        return;
                    }
                    parseConfig(result);
                    setFetched(true);
                    fetchRetries = 0;
                    notifySuccess(callback);
                } catch (Throwable e) {
                    LogMgr.i("fetchCloudConfig error: " + e.toString());
                    notifyFailure(callback);
                }
            }
        });
    }

    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    /**
     * Returns false when no config is loaded, when all_switch is 0, or when switch_off or this
     * version's collect_off list contains "1.4.5". Otherwise it returns true, including when
     * reading the lists throws. Example: all_switch 1, switch_off ["1.0.11"], collect_off
     * {"login-password":["1.2.1"]} and version "login-password" gives true.
     */
    public boolean isVersionEnabled(String version) {
        if (switchConfig == null) {
            return false;
        }
        if (switchConfig.getAll_switch() == 0) {
            return false;
        }
        try {
            for (String item : switchConfig.getSwitch_off()) {
                if (item.equals("1.4.5")) {
                    return false;
                }
            }
            JsonObject collOffs = switchConfig.getCollect_off();
            if (collOffs.has(version)) {
                JsonArray vArr = collOffs.get(version).getAsJsonArray();
                for (int i = 0; i < vArr.size(); ++i) {
                    String vStr = vArr.get(i).getAsString();
                    if (vStr.equals("1.4.5")) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void loadOrFetch(ActiveCollectCallback callback) {
        if (fetched) {
            // The callback is called without a null check, so callers must pass one here.
            callback.onSuccess();
        } else {
            fetch(callback);
        }
    }

    public void loadDefaultConfig() {
        if (!fetched) {
            String defaultConfig =
                    "{\"code\":0,\"content\":{\"m_qiyi_verifycenter\":{\"config\":"+
                            "\"{\\\"all_switch\\\":\\\"0\\\",\\\"switch_off\\\":[\\\"1.0.11\\\",\\\"1.0.12\\\"],"+
                            "\\\"collect_off\\\":{\\\"login-password\\\":[\\\"1.2.1\\\",\\\"1.2.4\\\"],"+
                            "\\\"verificationCode\\\":[\\\"1.0.0\\\"]}}\"}}}";
            parseConfig(defaultConfig);
        }
    }

    public boolean isEnabled() {
        // Passes an empty string, so only a collect_off entry under the key "" can affect the
        // result.
        return isVersionEnabled("");
    }

}
