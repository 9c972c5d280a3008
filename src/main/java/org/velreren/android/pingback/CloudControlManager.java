/*
 * Keeps per-category allow lists that decide which business events may be reported, plus the SID
 * refresh settings, all driven by a remote switch response. Rules live in a static map guarded by
 * its own lock. requestSwitch fetches the switch once per process and applies it, while
 * applySwitchConfig takes an object that was already fetched. isBizAllowed starts a background
 * read of the copy saved on disk the first time it runs, so early calls may return false until
 * that read or a switch response fills the map. Rule application does nothing while cloud control
 * is off, but SID settings are applied either way.
 */
package org.velreren.android.pingback;

import android.os.Build;
import android.text.TextUtils;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.StringUtils;
import org.velreren.android.pingback.util.DeviceInfo;
import org.velreren.android.pingback.util.FileUtils2;

public class CloudControlManager {
    /**
     * Each key names one rule. The switch JSON carries each one as a comma-separated string of
     * allowed values, and only these keys are read.
     */
    private static final String[] CONTROL_KEYS = {"startupexit_pbcldctr", "player_pbcldctr",
            "act_pbcldctr", "ins_pbcldctr", "qos_pbcldctr", "evt_pbcldctr", "backtrace"};
    /**
     * Written by applyCloudConfig and read by isBizAllowed on other threads, so every access locks
     * on the map itself.
     */
    private static final HashMap<String, CloudRule> ruleMap = new HashMap<>(CONTROL_KEYS.length);
    private static volatile String storagePrefer = "";
    private static volatile String useMmkv = "";
    /**
     * Together with cloudLoading, this stops isBizAllowed from starting another file read while
     * one is running or after config has been loaded. applyCloudConfig also sets it, so a remote
     * config that arrives first prevents the file read.
     */
    private static volatile boolean cloudLoaded = false;
    private static volatile boolean cloudLoading = false;
    private static volatile boolean cloudControlEnabled = false;
    private static volatile boolean switchRequestEnabled = true;

    public static void setSwitchRequestEnabled(boolean switchRequestEnabled) {
        CloudControlManager.switchRequestEnabled = switchRequestEnabled;
    }

    public static void setCloudControlEnabled(boolean cloudControlEnabled) {
        CloudControlManager.cloudControlEnabled = cloudControlEnabled;
    }

    public static String getUseMmkv() {
        return useMmkv;
    }

    public static boolean isCloudControlEnabled() {
        return cloudControlEnabled;
    }

    private static void requestCloudControl() {
        // Set before the task is queued, so calls arriving in the meantime do not queue a second
        // read.
        cloudLoading = true;
        PingbackExecutorUtil.executeMisc(new Runnable() {
            @Override
            public void run() {
                File file = getCloudFile();
                String content = null;
                if (file != null) {
                    content = FileUtils2.readFileText(file);
                }
                if (!TextUtils.isEmpty(content)) {
                    try {
                        // save is false because the content came from the file itself, so writing
                        // it back would change nothing.
                        applyCloudConfig(new JSONObject(content), false);
                    } catch (JSONException e) {
                        PingbackLogger.info("PingbackManager.CloudControlManager", e);
                    }
                }
                // Marked loaded even when the file is missing, empty or malformed, so later calls
                // do not retry the read.
                cloudLoaded = true;
                cloudLoading = false;
            }
        });
    }

    /**
     * Only set, never reset, in this class. The switch is therefore requested at most once per
     * process, even if that request fails.
     */
    private static boolean switchRequested = false;

    static void requestSwitch() {
        if (!switchRequestEnabled) {
            return;
        }
        if (switchRequested) {
            return;
        }
        switchRequested = true;

        PingbackContext pbContext = PingbackGlobal.getManager().getPingbackContext();
        if (TextUtils.isEmpty(pbContext.platformId())) {
            return;
        }
        HttpRequest.HttpRequestBuilder<String> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setMethod(HttpRequest.Method.GET);
        builder.setUrl(System.getProperty("api.base.url", "https://iface.example/") + "fusion/3.0/switch/ext");
        builder.addParam("content", "pingback_ctrl,pingback");
        builder.addParam("platform_id", pbContext.platformId());
        builder.addParam("qyid", pbContext.u());
        builder.addParam("app_k", pbContext.mkey());
        builder.addParam("app_v", pbContext.v());
        builder.addParam("dev_os", Build.VERSION.RELEASE);
        builder.addParam("dev_ua", StringUtils.encode(DeviceInfo.getPhoneModel()));
        // Caching is disabled, so a stored response is never reused in place of the current switch
        // values.
        builder.setCacheEnabled(false);
        builder.setResponseType(String.class);
        builder.build().enqueue(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String t) {
                JSONObject jsonObject = parseSwitchContent(t);
                if (jsonObject != null) {
                    // Rules are applied and saved only while cloud control is on. The SID settings
                    // under "pingback" are applied either way.
                    if (cloudControlEnabled) {
                        applyCloudConfig(jsonObject.optJSONObject("pingback_ctrl"), true);
                    }
                    applySidConfig(jsonObject.optJSONObject("pingback"));
                }
            }

            @Override
            public void onError(Exception e) {
                if (e != null) {
                    PingbackLogger.error("PingbackManager.CloudControlManager", e);
                } else {
                    PingbackLogger.error("PingbackManager.CloudControlManager", "Failed to request Switch.");
                }
            }
        });
    }

    static void applySwitchConfig(JSONObject jsonObject) {
        // An object containing "pingback_ctrl" is treated as the full switch content, and its rule
        // and SID parts are applied separately. Any other object is taken as the rule config
        // itself, and no SID settings are read from it.
        if (jsonObject.has("pingback_ctrl")) {
            if (cloudControlEnabled) {
                applyCloudConfig(jsonObject.optJSONObject("pingback_ctrl"), true);
            }
            applySidConfig(jsonObject.optJSONObject("pingback"));
        } else {
            if (cloudControlEnabled) {
                applyCloudConfig(jsonObject, true);
            }
        }
    }

    /**
     * Returns the "content" object of the raw response. It returns null when the text is empty, is
     * not JSON, or has no object under "content".
     */
    private static JSONObject parseSwitchContent(String raw) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(raw)) {
            try {
                jsonObject = new JSONObject(raw);
                jsonObject = jsonObject.optJSONObject("content");
            } catch (JSONException e) {
                PingbackLogger.error("PingbackManager.CloudControlManager", e);
            }
        }
        return jsonObject;
    }

    private static void applySidConfig(JSONObject contentJson) {
        if (contentJson == null) {
            return;
        }
        //sid刷新相关配置
        int interval = contentJson.optInt("sid_hot_interval", -1);
        // Only positive values are applied. A missing key yields -1, so absent or non-positive
        // settings leave the current ones in place.
        if (interval > 0) {
            PingbackConfig.setSidHotInterval(interval);
        }
        int total = contentJson.optInt("sid_total", -1);
        if (total > 0) {
            PingbackConfig.setSidTotal(total);
        }
    }

    static boolean isBizAllowed(String key, String biz) {
        boolean result = false;
        // Returns false whenever an argument is null or cloud control is off, and in that case no
        // load is started.
        if (key != null && biz != null && cloudControlEnabled) {
            // Starts an asynchronous read of the saved config without waiting for it, so this call
            // sees only the rules already in the map.
            if (!cloudLoaded && !cloudLoading) {
                requestCloudControl();
            }
            CloudRule rule;
            synchronized (ruleMap) {
                rule = ruleMap.get(key);
            }
            // A key with no rule denies everything. For example, with player_pbcldctr set to
            // "a,b", biz "a" is allowed and "c" is not.
            if (rule != null) {
                result = rule.isAllowed(biz);
            }
        }
        return result;
    }

    static boolean isBacktraceAllowed(String event) {
        return isBizAllowed("backtrace", event);
    }

    public static String getStoragePrefer() {
        return storagePrefer;
    }

    private static void applyCloudConfig(JSONObject jsonObject, boolean save) {
        if (!cloudControlEnabled) {
            return;
        }
        // Set even for empty input, so an empty remote response also prevents the lazy file read.
        cloudLoaded = true;
        // An empty object leaves existing rules untouched. When saving, it empties the file, so
        // the next process start loads nothing.
        if (jsonObject == null || jsonObject.length() <= 0) {
            if (save) {
                saveCloudConfig("");
            }
            return;
        }
        for (String key : CONTROL_KEYS) {
            Set<String> values = parseKeySet(jsonObject, key);
            // Keys that are missing or blank keep their previous rule instead of clearing it.
            if (values != null && !values.isEmpty()) {
                synchronized (ruleMap) {
                    ruleMap.put(key, new CloudRule(key, values));
                }
            }
        }
        // Unlike the rules, these two values are reset to empty when absent.
        storagePrefer = jsonObject.optString("storage_prefer", "");
        useMmkv = jsonObject.optString("use_mmkv", "");
        if (save) {
            saveCloudConfig(jsonObject.toString());
        }
    }

    private static File getCloudFile() {
        File pingbackDir = FileUtils2.getPingbackDir(ContextHolder.getAppContext());
        // Returns null when the pingback directory cannot be obtained. In that case the read is
        // skipped and saves are dropped.
        if (pingbackDir != null) {
            return new File(pingbackDir, "pb_cloud_control");
        }
        return null;
    }

    private static Set<String> parseKeySet(JSONObject jsonObject, String key) {
        String value = jsonObject.optString(key);
        if (!TextUtils.isEmpty(value)) {
            // Values are split on commas without trimming, so "a, b" yields "a" and " b", and
            // repeated values collapse into one entry.
            return new HashSet<>(Arrays.asList(value.split(",")));
        }
        return null;
    }

    private static void saveCloudConfig(String content) {
        File file = getCloudFile();
        if (file != null) {
            if (content == null) {
                content = "";
            }
            FileUtils2.writeTextToFile(content, file);
        }
    }

    /**
     * Wraps one key's allow set. Matching is exact, case-sensitive set membership.
     */
    private static class CloudRule {
        final Set<String> allowedValues;

        CloudRule(String key, Set<String> allowedValues) {
            this.allowedValues = allowedValues;
        }

        boolean isAllowed(String value) {
            return allowedValues != null && allowedValues.contains(value);
        }
    }
}
