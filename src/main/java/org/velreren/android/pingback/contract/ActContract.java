/*
 * Builds the act pingback. Instances come from a small shared pool and are set to act defaults on
 * obtain, then filled through chained setters. After use, recycle resets them and returns them to
 * the pool. At build time fillPingback adds each field under its short parameter name, then
 * applies the legacy QyId appender and the registry appender chosen for that pingback.
 */
package org.velreren.android.pingback.contract;

import androidx.core.util.Pools;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.appender.AppenderRegistry;
import org.velreren.android.pingback.legacy.LegacyQyIdAppender;

/**
 * Contract for {@code act_pbcldctr}.
 */
@Deprecated
public final class ActContract extends ParamsContract {
    /**
     * Built on the first getUrl() call and kept for all later instances, so a later change to
     * PingbackGlobal.getBaseUrl() is not picked up.
     */
    private static String cachedUrl = null;

    /**
     * Keeps up to two idle instances. release returns false when the pool is full and throws
     * IllegalStateException when the instance is already pooled.
     */
    private static final Pools.SynchronizedPool<ActContract> POOL = new Pools.SynchronizedPool<>(2);

    private ActContract() {
    }

    /**
     * Reuses an idle instance when one exists, otherwise creates one. initDefaults runs either
     * way, so every caller starts from act's transport settings. Field values are null, because
     * recycled instances were cleared by reset.
     */
    public static ActContract obtain() {
        ActContract instance = POOL.acquire();
        if (instance == null) {
            instance = new ActContract();
        }
        instance.initDefaults();
        return instance;
    }

    @Override
    protected void fillPingback(Pingback pingback) {
        // addParamIfNotContains leaves alone any value the pingback already holds for that key.
        super.fillPingback(pingback);

        pingback.addParamIfNotContains("t", pingbackType);
        pingback.addParamIfNotContains("rpage", rpage);
        pingback.addParamIfNotContains("bstp", bstpType);
        pingback.addParamIfNotContains("ce", contentEvent);
        pingback.addParamIfNotContains("hu", huFlag);
        pingback.addParamIfNotContains("block", blockId);
        pingback.addParamIfNotContains("position", position);
        pingback.addParamIfNotContains("rseat", rSeat);
        pingback.addParamIfNotContains("r", rValue);
        pingback.addParamIfNotContains("s2", s2Value);
        pingback.addParamIfNotContains("s3", s3Value);
        pingback.addParamIfNotContains("s4", s4Value);
        pingback.addParamIfNotContains("itemlist", itemList);
        pingback.addParamIfNotContains("tm", timestamp);

        // The appenders run after the contract's own fields have been added.
        pingback.appendParameters(LegacyQyIdAppender.getInstance(), true);
        pingback.appendParameters(AppenderRegistry.getAppender(pingback), true);
    }

    /**
     * 设置板块id
     *
     * @param blockId 板块id
     */
    public ActContract setBlockId(String blockId) {
        this.blockId = blockId;
        return this;
    }

    /**
     * 设置rpage
     */
    public ActContract setRpage(String rPage) {
        this.rpage = rPage;
        return this;
    }

    /**
     * 设置rseat
     */
    public ActContract setRseat(String rSeat) {
        this.rSeat = rSeat;
        return this;
    }

    /**
     * 设置t
     */
    public ActContract setPingbackType(String type) {
        this.pingbackType = type;
        return this;
    }

    @Override
    public String getName() {
        return "act_pbcldctr";
    }

    @Override
    protected String getUrl() {
        if (cachedUrl == null) {
            cachedUrl = PingbackGlobal.getBaseUrl() + "/act";
        }
        return cachedUrl;
    }

    @Override
    protected void initDefaults() {
        super.initDefaults();

        // Default settings for ActContract
        batchEnabled = true;
        // Act sends in batches by POST and turns schema on. With retryCount 0 and delayMillis 0,
        // build skips enableRetry and setDelayTimeMillis, because both checks need values above
        // zero.
        usePost = true;
        disableDefaults = false;
        retryCount = 0;
        delayMillis = 0;
        guaranteed = false;
        enableSchema = true;
    }

    @Override
    protected void reset() {
        // Clears the base settings, then every act field, before returning the instance to the
        // pool, so a later obtain sees no stale values. Callers must not touch the contract after
        // recycle, since obtain may hand it to someone else.
        super.reset();
        itemList = null;
        timestamp = null;
        pingbackType = null;
        rpage = null;
        bstpType = null;
        contentEvent = null;
        huFlag = null;
        blockId = null;
        position = null;
        rSeat = null;
        rValue = null;
        s2Value = null;
        s3Value = null;
        s4Value = null;
        try {
            // A second recycle of the same instance makes release throw IllegalStateException,
            // which is ignored here.
            POOL.release(this);
        } catch (IllegalStateException ignored) {
        }
    }
}
