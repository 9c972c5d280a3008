/*
 * Builds the qos pingback from a two-slot pool of instances. obtain applies qos defaults, the
 * setters fill the content type and type, and build adds them as ct and t. The legacy common
 * appender and the registry appender run after that. The signature joins type and content type
 * with "||". reset clears both fields and returns the instance to the pool.
 */
package org.velreren.android.pingback.contract;

import androidx.core.util.Pools;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.appender.AppenderRegistry;
import org.velreren.android.pingback.legacy.LegacyCommonAppender;

/**
 * Contract for {@code qos_pbcldctr}.
 */
@Deprecated
public final class QosContract extends TypedContract {

    /**
     * Built once from PingbackGlobal.getBaseUrl() and shared by all instances.
     */
    private static String cachedUrl = null;

    private static final Pools.SynchronizedPool<QosContract> POOL = new Pools.SynchronizedPool<>(2);

    private QosContract() {
    }

    public static QosContract obtain() {
        // A reused instance holds no earlier values because reset cleared them before release;
        // initDefaults then applies the qos settings.
        QosContract instance = POOL.acquire();
        if (instance == null) {
            instance = new QosContract();
        }
        instance.initDefaults();
        return instance;
    }

    @Override
    protected void fillPingback(Pingback pingback) {
        super.fillPingback(pingback);

        // Values the Pingback already holds for ct or t are kept.
        pingback.addParamIfNotContains("ct", contentType);
        pingback.addParamIfNotContains("t", type);
        pingback.appendParameters(LegacyCommonAppender.getInstance(), true);
        pingback.appendParameters(AppenderRegistry.getAppender(pingback), true);
    }

    /**
     * 设置内容类型
     *
     * @param contentType 内容类型
     */
    public QosContract setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * 设置t
     */
    public QosContract setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    protected String getUrl() {
        if (cachedUrl == null) {
            cachedUrl = PingbackGlobal.getBaseUrl() + "/qos";
        }
        return cachedUrl;
    }

    @Override
    protected void initDefaults() {
        super.initDefaults();

        // Default settings for QosContract
        batchEnabled = true;
        usePost = true;
        disableDefaults = false;
        // Unlike act, qos makes build call enableRetry(3) through its retryCount > 0 check, and it
        // leaves schema off.
        retryCount = 3;
        delayMillis = 0;
        guaranteed = false;
        enableSchema = false;
    }

    @Override
    protected void reset() {
        super.reset();

        contentType = null;
        type = null;

        try {
            // release throws IllegalStateException when this instance is already pooled, as after
            // a second recycle; that exception is ignored.
            POOL.release(this);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    protected String[] getParamValues() {
        // Example: type "1" with a null content type gives the signature "1||".
        return new String[] {type, contentType};
    }

    @Override
    public String getName() {
        return "qos_pbcldctr";
    }
}
