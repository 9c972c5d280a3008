/*
 * Holds the IPv6 settings in a single shared instance. init wires in a storage and a requester,
 * then loads cached JSON from storage and applies it. requestConfig fetches fresh JSON, and
 * onSuccess stores it only if its upstamp is newer than the applied one. Fresh config is written
 * to storage but not applied to this instance, because applyConfig ignores every call after the
 * first successful load. Until something is applied, IPv6 is disabled, the timeout and fail rate
 * are zero and the domain set is empty.
 */
package org.velreren.android.network.share.ipv6.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.velreren.android.network.share.ipv6.common.util.JsonUtils;

/**
 * ipv6的配置管理器
 * 1. 初始化时，加载本地缓存的配置
 * 2. 下载最新的配置信息，比本地新时写入本地缓存
 */

public class IPv6Config implements ConfigCallback {

    /**
     * Collects optional overrides for init. The context is needed, since the default storage and
     * requester are built from it.
     */
    public static class IPv6ConfigBuilder {
        private KeyValueStorage storage = null;
        private ConfigRequester requester = null;
        private Context context = null;

        public IPv6ConfigBuilder setStorage(KeyValueStorage storage) {
            this.storage = storage;
            return this;
        }

        public IPv6ConfigBuilder setRequester(ConfigRequester requester) {
            this.requester = requester;
            return this;
        }

        public IPv6ConfigBuilder setContext(Context context) {
            this.context = context;
            return this;
        }
    }

    /**
     * 键值存储器
     */
    private KeyValueStorage storage;
    /**
     * http的请求器接口
     */
    private ConfigRequester requester;
    /**
     * 上下文
     */
    private Context context;
    /**
     * ipv6连接的超时时间配置
     */
    private int timeout = 0;
    /**
     * 单个域名ipv6连接失败率的阈值
     */
    private double failRate = 0.0;
    private boolean enabled = false;
    /**
     * Replaced as a whole by applyConfig, and becomes null when the applied config lists no
     * domains.
     */
    private Set<String> domains = new HashSet<>();
    /**
     * Timestamp of the applied config. It stays 0 until a config is applied, so any positive
     * remote upstamp counts as newer.
     */
    private long upstamp = 0;
    /**
     * Set after the first successful apply; later applyConfig calls return early.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile IPv6Config instance = null;

    private IPv6Config()
    {
    }

    public static IPv6Config getInstance()
    {
        if (instance == null) {
            synchronized (IPv6Config.class) {
                if (instance == null) {
                    instance = new IPv6Config();
                }
            }
        }

        return instance;
    }

    private void loadFromStorage() {
        if (storage != null) {
            // SharedPreferencesStorage returns an empty string for a missing key, and the
            // emptiness check below treats that as nothing cached.
            String json = storage.get("key_network_configuration_info");
            IPv6Logger.log("IPv6Configuration", json);
            if (TextUtils.isEmpty(json)){
                return;
            }

            try {
                JSONObject ipv6JSONObject = new JSONObject(json);
                this.applyConfig(ipv6JSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void init(IPv6ConfigBuilder builder) {
        // A non-null context marks the instance as initialized, so builders passed to later calls
        // are ignored.
        if (context != null) {
            // 已经初始化过，直接退出
            return;
        }

        context = builder.context;

        if (builder.storage == null) {
            storage = new SharedPreferencesStorage(context);
        } else {
            storage = builder.storage;
        }

        if (builder.requester == null) {
            requester = new ConfigHttpRequester(context);
        } else {
            requester = builder.requester;
        }

        // 从本地缓存加载
        loadFromStorage();
    }

    public Set<String> getDomains() {
        return domains;
    }

    public double getFailRate() {
        return failRate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void requestConfig() {
        if (requester != null) {
            requester.requestConfig("https://iface2.config.example/fusion/3.0/https/ipv6", this);
        }
    }

    @Override
    public void onSuccess(String response) {
        // 配置下载完成后并写入本地的缓存, 验证不通过，则不会写入缓存中
        try {
            // The response must have code 0 and a content.ipv6 object. Anything else, including
            // malformed JSON, leaves storage untouched.
            JSONObject resp = new JSONObject(response);
            int code = JsonUtils.getInt(resp, "code", -1);
            if (code != 0) {
                return;
            }

            JSONObject content = JsonUtils.getJSONObject(resp, "content");
            if (content == null) {
                return;
            }

            JSONObject ipv6 = JsonUtils.getJSONObject(content, "ipv6");
            if (ipv6 == null) {
                return;
            }

            long stamp = JsonUtils.getLong(ipv6, "upstamp", 0L);
            // The whole response is saved, not just the ipv6 part, so the cached text has the root
            // shape that applyConfig reads back. Example: with an applied upstamp of 7, a remote 7
            // is skipped and a remote 8 is saved.
            if (stamp > upstamp) {
                saveConfig(resp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveConfig(JSONObject ipv6Config)
    {
        if (ipv6Config != null && storage != null) {
            String result = ipv6Config.toString();
            storage.put("key_network_configuration_info", result);
        }
    }

    public int getTimeout()
    {
        return timeout;
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }

    public void applyConfig(JSONObject rootConfig)
    {
        if (rootConfig == null) {
            return;
        }

        if (loaded.get()) {
            // 已经加载过
            return;
        }

        JSONObject content = JsonUtils.getJSONObject(rootConfig, "content");
        if (content == null) {
            return;
        }

        JSONObject ipv6 = JsonUtils.getJSONObject(content, "ipv6");
        if (ipv6 == null) {
            return;
        }

        // Missing keys fall back to defaults: disabled, timeout 0, fail rate 0.0 and upstamp 0.
        // Only an ipv6 value of exactly 1 enables IPv6.
        boolean enbl = JsonUtils.getInt(ipv6, "ipv6", 0) == 1;

        final int time_out = JsonUtils.getInt(ipv6, "ipv6_conn_timeout", 0);
        final double fail_rate = JsonUtils.getDouble(ipv6, "ipv6_fail_rate", 0.0);
        final Set<String> dmns = parseDomains(JsonUtils.getJSONArray(ipv6, "ipv6_domains"));
        final long ts = JsonUtils.getLong(ipv6, "upstamp", 0L);

        // 1. 启用标志
        // 2. 连接超时时间
        // 3. 某个域名的连接失败后的不使用ipv6的阈值
        // 4. 启用ipv6的域名
        synchronized (this) {
            // Fields change only after every value has been read, so the earlier returns leave the
            // previous settings intact.
            enabled = enbl;
            timeout = time_out;
            failRate = fail_rate;
            domains = dmns;
            upstamp = ts;
            loaded.set(true);
        }
    }

    private Set<String> parseDomains(JSONArray array) {
        Set<String> domains = null;
        // Returns null, not an empty set, for a missing or empty array. Duplicate entries collapse
        // into one in the set.
        if (array == null || array.length() <= 0) {
            return domains;
        }

        domains = new HashSet<>();
        for (int i = 0; i < array.length(); i ++) {
            String d = array.optString(i);
            domains.add(d);
        }

        return domains;
    }
}
