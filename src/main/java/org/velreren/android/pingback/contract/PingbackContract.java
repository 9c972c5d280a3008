/*
 * Base for contracts that each describe one pingback request. Callers set flags and params, then
 * dispatch hands the contract to the PingbackManager for its channel key. build, from
 * PingbackProvider, copies the transport flags onto a fresh Pingback and attaches the cached
 * signature and the name. It then runs fillParams, where subclass fields from fillPingback go in
 * before the free-form params map. recycle calls reset, which subclasses extend to clear their own
 * fields and return to their pool.
 */
package org.velreren.android.pingback.contract;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.PingbackManager;
import org.velreren.android.pingback.PingbackManagerFactory;
import org.velreren.android.pingback.PingbackProvider;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.internal.log.PingbackLogger;

/**
 * A contract used to create pingback for a specific URL.
 */
public abstract class PingbackContract implements PingbackProvider<Pingback> {

    // Signature for the request, built lazily from getParamValues().
    private String signature = null;
    /**
     * Extra parameters from putParam and putParams; created on first use, and cleared but kept by
     * reset.
     */
    protected Map<String, String> params = null;

    /**
     * -1 means unset. build enables retry and sets a delay only for values above zero, so both 0
     * and -1 leave the Pingback's own behaviour.
     */
    protected int retryCount = -1;
    protected long delayMillis = -1;
    protected boolean usePost = true;
    protected boolean batchEnabled = true;
    protected boolean compress = false;
    protected boolean disableDefaults = false;
    protected boolean guaranteed = false;
    protected boolean highPriority = false;
    protected boolean enableSchema = false;
    protected String schemaEventId = null;
    protected boolean useHttps = false;
    protected String channelKey = null;

    protected PingbackContract() {
        // Runs the global init check for every new instance, including pooled ones created on
        // demand.
        PingbackGlobal.initChecker();
    }

    protected void initDefaults() {
    }

    protected abstract String getUrl();

    public abstract String getName();

    protected abstract String[] getParamValues();

    /**
     * Appends "||" after each value, writing null as nothing, then removes the trailing separator.
     * Example: {"22", null} builds "22||||" and returns "22||". A null or empty array gives an
     * empty string.
     */
    private String buildSignature() {
        String[] values = getParamValues();
        if (values == null || values.length <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value != null) {
                builder.append(value);
            }
            builder.append("||");
        }
        int length = builder.length();
        if (length > 1) {
            return builder.delete(length - 2, length).toString();
        } else {
            return builder.toString();
        }
    }

    /**
     * Puts every base setting back to its initial value and clears the cached signature, so a
     * reused instance recomputes it from its new fields.
     */
    protected void reset() {
        retryCount = -1;
        delayMillis = -1;
        usePost = true;
        batchEnabled = true;
        compress = false;
        disableDefaults = false;
        guaranteed = false;
        highPriority = false;
        enableSchema = false;
        if (params != null) {
            params.clear();
        }
        signature = null;
        schemaEventId = null;
        useHttps = false;
        channelKey = null;
    }

    /**
     * Computed on the first call and cached. Later field changes do not alter it until reset
     * clears the cache.
     */
    public final String getSignature() {
        if (signature == null) {
            signature = buildSignature();
        }
        return signature;
    }

    /**
     * 生成并发送一个请求。
     */
    public final void dispatch() {
        // A missing channel key falls back to the global business key, and that key stays on the
        // instance until reset. If no manager exists for the key, nothing is queued and the
        // contract is not recycled here.
        if (channelKey == null) {
            channelKey = PingbackGlobal.getBizKey();
        }
        PingbackManager manager = PingbackManagerFactory.getManager(channelKey);
        if (manager != null) {
            manager.addCallback(this);
        }
    }

    /**
     * @param delayTimeMillis 延迟时间
     */
    public final PingbackContract setDelayMillis(long delayTimeMillis) {
        this.delayMillis = delayTimeMillis;
        return this;
    }

    /**
     * 设置是不是一个需要保证到达的请求
     *
     * @param guaranteed 是不是
     */
    public final PingbackContract setGuaranteed(boolean guaranteed) {
        this.guaranteed = guaranteed;
        return this;
    }

    @Override
    public void recycle() {
        reset();
    }

    /**
     * Copies entries with non-empty keys and stores a null value as "". A non-String value throws
     * PingbackRuntimeException when the logger is enabled, leaving earlier entries already added;
     * otherwise that entry is skipped. The cast to T is unchecked, so the caller's target type
     * must match the real one.
     */
    public <T extends PingbackContract> T putParams(Map<String, String> ps) {
        if (ps != null && !ps.isEmpty()) {
            if (params == null) {
                params = new HashMap<>(ps.size());
            }
            Iterator<Map.Entry<String, String>> iterator = ps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String name = entry.getKey();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                String value = "";
                Object valueObj = entry.getValue();
                if (valueObj instanceof String) {
                    value = (String) valueObj;
                } else if (valueObj != null) {
                    if (PingbackLogger.isEnabled()) {
                        throw new PingbackRuntimeException("Expecting String value, found: "
                                + valueObj.getClass().getCanonicalName());
                    } else {
                        continue;
                    }
                }
                params.put(name, value);
            }
        }
        return (T) this;
    }

    protected void fillPingback(Pingback request) {
    }

    /**
     * Contract-specific fields are added before the free-form params map.
     */
    protected void fillParams(Pingback request) {
        fillPingback(request);

        if (params != null) {
            request.addParams(params);
        }
    }

    /**
     * Empty or null keys are ignored, a null value becomes "", and a repeated key replaces the
     * earlier value.
     */
    public <T extends PingbackContract> T putParam(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return (T) this;
        }

        if (params == null) {
            params = new HashMap<>(10);
        }
        if (value == null) {
            value = "";
        }

        params.put(key, value);
        return (T) this;
    }

    @Override
    public final Pingback build(String channelKey) {
        String url = getUrl();
        String requestUrl = useHttps ? url.replaceFirst("http://", "https://") : url;

        Pingback p = Pingback.instantPingback()
                .initUrl(requestUrl)
                .setBizKey(channelKey);

        if (!batchEnabled) {
            p.disableBatch();
        }
        if (usePost) {
            p.usePostMethod();
        } else {
            p.useGetMethod();
        }
        if (disableDefaults) {
            p.disableDefaultParams();
        }
        // E.g. QosContract's retryCount of 3 leads to enableRetry(3), while ActContract's 0 skips
        // the call.
        if (retryCount > 0) {
            p.enableRetry(retryCount);
        }
        if (delayMillis > 0) {
            p.setDelayTimeMillis(delayMillis);
        }
        // These setters are always called, so the Pingback takes the contract's values even when
        // they are false or null.
        p.setSupportCompress(compress);
        p.setGuaranteed(guaranteed);
        p.setHighPriority(highPriority);
        p.setSignature(getSignature());
        p.setName(getName());
        p.setSchemaEventId(schemaEventId);
        p.setEnableSchema(enableSchema);
        // Params are filled last, after the flags and signature are already set.
        fillParams(p);
        return p;
    }
}
