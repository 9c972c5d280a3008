/*
 * Describes one pingback: its target URL, an ordered parameter map and the options that decide how
 * it is sent. instantPingback() and delayPingback() set the timing policy, and fluent setters then
 * add parameters and options. send() passes the object to the manager chosen by bizKey. The object
 * is Serializable so it can be written to the store. The appender and validator are transient, so
 * a pingback read back from the store has neither. The id stays -1 until a store assigns a row id.
 */
package org.velreren.android.pingback;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.velreren.android.pingback.appender.PingbackAppender;

/**
 * One pingback: the URL it goes to, its parameters and how it is to be sent (method, timing,
 * retry, batching, storage). Built with instantPingback()/delayPingback(), sent with send().
 */
public class Pingback implements java.io.Serializable {

    /** Timing policies: sent with the cached ones due by then, sent at once, sent in a batch. */
    public static final int POLICY_DELAY = 0;
    public static final int POLICY_INSTANT = 1;
    public static final int POLICY_BATCH = 2;

    /** States: waiting, being sent. */
    public static final int STATE_WAITING = 0;
    public static final int STATE_SENDING = 1;

    /**
     * Retry count used by enableRetry() when no count is given.
     */
    private static final int DEFAULT_RETRY = 3;

    /**
     * A value of -1 means no store row yet. SqlitePingbackStore.save and the store queries set it
     * to the row id, and resetId() returns it to -1.
     */
    private long id = -1;
    /**
     * The uuid and createAt are set in the constructor. A pingback read from the store keeps the
     * values it was created with; the setters can overwrite them.
     */
    private String uuid;
    private long createAt;
    private String url;
    /**
     * LinkedHashMap keeps parameters in the order they were added. addParam turns a null value
     * into "", so this map never holds a null value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String bizKey;
    private String name;
    private String signature;
    private String[] signatureKeys;
    private String schemaEventId;
    private boolean enableSchema;
    private boolean post;
    private boolean addDefaultParams = true;
    private boolean batch = true;
    private boolean supportCompress;
    private boolean guarantee;
    private boolean highPriority;
    private boolean fromDb;
    /**
     * Defaults to 0 (POLICY_DELAY) until a factory method or setTimingPolicy changes it.
     */
    private int timingPolicy;
    private long delayTimeMillis;
    /**
     * Stays 0 for an instant pingback, because only setDelayTimeMillis and updateSendTargetTime
     * set it. The store's "send_target<=now" query therefore matches such a pingback at once.
     */
    private long sendTargetTimeMillis;
    private int maxRetry;
    private int retryCount;
    private int state = STATE_WAITING;
    private transient PingbackAppender parameterAppender;
    private transient PingbackValidator validator;

    protected Pingback() {
        // createAt must be set before setDelayTimeMillis runs, because the send target is computed
        // from it.
        createAt = System.currentTimeMillis();
        uuid = UUID.randomUUID().toString();
    }

    /** A pingback that is sent at once. */
    public static Pingback instantPingback() {
        Pingback p = new Pingback();
        p.timingPolicy = POLICY_INSTANT;
        return p;
    }

    /** A pingback that may wait up to delayMillis to go out with others. */
    public static Pingback delayPingback(long delayMillis) {
        Pingback p = new Pingback();
        p.timingPolicy = POLICY_DELAY;
        // A negative delay is clamped: delayPingback(-5) gives a delay of 0 and a send target
        // equal to createAt.
        p.setDelayTimeMillis(delayMillis);
        return p;
    }

    public Pingback initUrl(String url) {
        this.url = url;
        return this;
    }

    public Pingback replaceUrl(String url) {
        // Unlike initUrl, a null or empty URL is ignored and the current URL is kept.
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** The path of the URL ("/act", "/qos", ...), "" if it has none. */
    public String getPath() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    /** The parameters written into the URL's query. */
    public Map<String, String> getQueryParams() {
        if (TextUtils.isEmpty(url)) {
            return Collections.emptyMap();
        }
        Uri uri = Uri.parse(url);
        Map<String, String> query = new LinkedHashMap<>();
        // These come from the URL string and are separate from the params map. For a repeated key
        // the first value is used, so "?a=1&a=2" gives a=1.
        for (String key : uri.getQueryParameterNames()) {
            query.put(key, uri.getQueryParameter(key));
        }
        return query;
    }

    public Pingback addParam(String key, String value) {
        if (key != null) {
            // A null key is dropped. A null value is stored as "", so addParamIfNotContains still
            // sees the key afterwards.
            params.put(key, value == null ? "" : value);
        }
        return this;
    }

    public Pingback addParams(Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                // Entries are added in the map's iteration order, and a later entry overwrites an
                // earlier value for the same key.
                addParam(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public Pingback addParamIfNotContains(String key, String value) {
        // A key that is already present is kept even when its value is "".
        if (key != null && !params.containsKey(key)) {
            addParam(key, value);
        }
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** Lets the appender add its parameters; force also when default parameters are off. */
    public boolean appendParameters(PingbackAppender appender, boolean force) {
        // Returns false without calling the appender when there is no appender, or when default
        // parameters are off and force is false. Otherwise it returns whatever the appender
        // returns.
        if (appender == null || (!force && !addDefaultParams)) {
            return false;
        }
        return appender.append(this);
    }

    /** Adds the parameters of this pingback's appender (unless default parameters are off). */
    public void addAutoParameters() {
        // Follows the same rule as appendParameters with force false, but ignores the appender's
        // result.
        if (addDefaultParams && parameterAppender != null) {
            parameterAppender.append(this);
        }
    }

    public Pingback setParameterAppender(PingbackAppender appender) {
        parameterAppender = appender;
        return this;
    }

    public PingbackAppender getParameterAppender() {
        return parameterAppender;
    }

    public Pingback disableDefaultParams() {
        addDefaultParams = false;
        return this;
    }

    public boolean isAddDefaultParams() {
        return addDefaultParams;
    }

    public Pingback usePostMethod() {
        post = true;
        return this;
    }

    public Pingback useGetMethod() {
        post = false;
        return this;
    }

    public boolean isPost() {
        return post;
    }

    public Pingback disableBatch() {
        batch = false;
        // Only POLICY_BATCH is moved to POLICY_INSTANT; delay and instant policies are left as
        // they are.
        if (timingPolicy == POLICY_BATCH) {
            timingPolicy = POLICY_INSTANT;
        }
        return this;
    }

    public boolean isBatchEnabled() {
        return batch;
    }

    public Pingback setSupportCompress(boolean compress) {
        supportCompress = compress;
        return this;
    }

    public boolean isSupportCompress() {
        return supportCompress;
    }

    public Pingback setGuaranteed(boolean guaranteed) {
        guarantee = guaranteed;
        return this;
    }

    public boolean isGuarantee() {
        return guarantee;
    }

    public Pingback setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
        return this;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    public Pingback setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Pingback setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    /** The signature given, else the values of the signature keys joined by ",". */
    public String getSignature() {
        // An explicit signature, even "", takes priority over signature keys. With keys {"a","b"},
        // a=1 and b missing, the result is "1,". An empty keys array gives "".
        if (signature == null && signatureKeys != null) {
            StringBuilder sb = new StringBuilder();
            for (String key : signatureKeys) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                String v = params.get(key);
                sb.append(v == null ? "" : v);
            }
            return sb.toString();
        }
        return signature;
    }

    public Pingback setSignatureKeys(String[] keys) {
        signatureKeys = keys;
        return this;
    }

    public Pingback setSchemaEventId(String eventId) {
        schemaEventId = eventId;
        return this;
    }

    public String getSchemaEventId() {
        return schemaEventId;
    }

    public boolean isBuiltByEventId() {
        return !TextUtils.isEmpty(schemaEventId);
    }

    public Pingback setEnableSchema(boolean enable) {
        enableSchema = enable;
        return this;
    }

    public boolean isEnableSchema() {
        return enableSchema;
    }

    public Pingback setBizKey(String bizKey) {
        this.bizKey = bizKey;
        return this;
    }

    public String getBizKey() {
        return bizKey;
    }

    public Pingback setValidator(PingbackValidator validator) {
        this.validator = validator;
        return this;
    }

    public PingbackValidator getValidator() {
        return validator;
    }

    /** The manager of this pingback's bizKey (the default one if it has none). */
    public PingbackManager myManager() {
        // A null or empty bizKey falls back to the global default key.
        return PingbackManagerFactory.getManagerOrEmpty(TextUtils.isEmpty(bizKey) ? PingbackGlobal.getBizKey() : bizKey);
    }

    /** Hands the pingback to its manager. */
    public void send() {
        myManager().send(this);
    }

    /** Hands the pingback to the default manager. */
    public void sendDefault() {
        // Ignores this pingback's bizKey.
        PingbackGlobal.getManager().send(this);
    }

    public int getTimingPolicy() {
        return timingPolicy;
    }

    public Pingback setDelayTimeMillis(long delayMillis) {
        // The target is counted from createAt, not from now. With createAt=1000 and delay=500 the
        // target is 1500, no matter when this is called.
        delayTimeMillis = Math.max(0L, delayMillis);
        sendTargetTimeMillis = createAt + delayTimeMillis;
        return this;
    }

    public long getDelayTimeMillis() {
        return delayTimeMillis;
    }

    public boolean isDelay() {
        // Looks only at the delay, not at the timing policy.
        return delayTimeMillis > 0;
    }

    public long getSendTargetTimeMillis() {
        return sendTargetTimeMillis;
    }

    /** Moves the send time to now plus the delay; returns it. */
    public long updateSendTargetTime() {
        // Unlike setDelayTimeMillis, this counts from the current time: with now=9000 and
        // delay=500 the target becomes 9500.
        sendTargetTimeMillis = System.currentTimeMillis() + delayTimeMillis;
        return sendTargetTimeMillis;
    }

    public Pingback enableRetry() {
        return enableRetry(DEFAULT_RETRY);
    }

    public Pingback enableRetry(int times) {
        // A negative count is clamped to 0, which turns retry off (isRetryPingback returns false).
        maxRetry = Math.max(0, times);
        return this;
    }

    public boolean isRetryPingback() {
        return maxRetry > 0;
    }

    /** Counts one more try; true while tries are left. */
    public boolean handleRetry() {
        // With maxRetry=3 the first three calls return true (retryCount goes 1, 2, 3) and the
        // fourth returns false. updateRetryTimes, by contrast, increments without this check.
        if (retryCount >= maxRetry) {
            return false;
        }
        retryCount++;
        return true;
    }

    public void updateRetryTimes() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** Forgets the store id, so the pingback is stored anew. */
    public void resetId() {
        id = -1;
    }

    public String getUuidValue() {
        return uuid;
    }

    public void setUuidValue(String uuid) {
        this.uuid = uuid;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setFromDb(boolean fromDb) {
        this.fromDb = fromDb;
    }

    public boolean isFromDb() {
        return fromDb;
    }

    public void setTimingPolicy(int timingPolicy) {
        this.timingPolicy = timingPolicy;
    }

    /** Clears the pingback once it is done with. */
    public void recycle() {
        // Clears only the parameters and the transient helpers; the URL, id and flags are kept.
        params.clear();
        parameterAppender = null;
        validator = null;
    }

    @Override
    public String toString() {
        return "Pingback{id=" + id + ", url=" + url + ", params=" + params + '}';
    }
}
