/*
 * Holds one report's settings: key, category, tag, throwable, retry count and sampling limits,
 * defaulting to maxCount 10, maxLength 100 and maxRetry 3. shouldReport decides once whether to
 * report and caches that decision: it skips when category or tag is empty and otherwise asks
 * Sampler. build lazily assembles and caches a MessageBuilder from a MessageItem keyed by key plus
 * the other fields, then returns its text. The ExceptionConfig setters delegate to apply methods
 * that return the concrete type.
 */
package org.velreren.android.bizexception;

import android.text.TextUtils;

import org.velreren.android.bizexception.message.MessageBuilder;
import org.velreren.android.bizexception.message.MessageItem;
import org.velreren.android.bizexception.util.Sampler;

public class DefaultExceptionConfig implements ExceptionConfig {

    protected int maxCount = 10;
    protected int maxLength = 100;
    protected int maxRetry = 3;
    protected String category;
    protected String tag;
    protected String key;
    protected Throwable throwable;
    protected boolean systemError;
    protected MessageBuilder result;
    // -1: not decided yet, 0: skip, 1: report
    private int decision = -1;

    @Override
    public ExceptionConfig setKey(String key) {
        applyKey(key);
        return this;
    }

    @Override
    public ExceptionConfig setThrowable(Throwable throwable, boolean systemError) {
        applyThrowable(throwable, systemError);
        return this;
    }

    /**
     * Stored directly rather than through an apply method; max becomes maxCount and limit becomes
     * maxLength, and both are also passed to Sampler.
     */
    @Override
    public ExceptionConfig setLimits(int max, int limit){
        this.maxCount = max;
        this.maxLength = limit;
        return this;
    }

    @Override
    public ExceptionConfig setCategory(String category) {
        applyCategory(category);
        return this;
    }

    @Override
    public ExceptionConfig setTag(String tag) {
        applyTag(tag);
        return this;
    }

    @Override
    public ExceptionConfig setMaxRetry(int maxRetry) {
        applyMaxRetry(maxRetry);
        return this;
    }

    @Override
    public boolean shouldReport(){
        // The first call fixes the decision, so later changes to category, tag or limits do not
        // change it, and Sampler runs at most once per config.
        if(decision<0){
            // TextUtils.isEmpty treats null and an empty string alike, so a config lacking either
            // is skipped without sampling.
            if(TextUtils.isEmpty(category)||TextUtils.isEmpty(tag)){
                decision = 0;
            }else{
                decision = Sampler.isSampled(maxCount, maxLength) ? 1 : 0;
            }
        }
        return decision>0;
    }

    @Override
    public boolean isSystemError() {
        return systemError;
    }

    @Override
    public String build() {
        // result is cached, so setters called after the first build do not change its content.
        if (result == null) {
            MessageItem holder = createSourceHolder();
            if(null != holder){
                holder.describeRatio(maxCount, maxLength);
            }
            result = buildResult(holder);
        }
        return result != null ? result.build() : null;
    }

    protected MessageItem createSourceHolder(){
        return new MessageItem(key);
    }

    public DefaultExceptionConfig applyKey(String key){
        this.key = key;
        return this;
    }

    public DefaultExceptionConfig applyThrowable(Throwable throwable, boolean systemError){
        this.throwable = throwable;
        this.systemError = systemError;
        return this;
    }


    public DefaultExceptionConfig applyMaxRetry(int maxRetry){
        this.maxRetry = maxRetry;
        return this;
    }

    public DefaultExceptionConfig applyCategory(String category){
        this.category = category;
        return this;
    }

    public DefaultExceptionConfig applyTag(String tag){
        this.tag = tag;
        return this;
    }

    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    protected MessageBuilder buildResult(MessageItem holder){
        MessageBuilder builder = new MessageBuilder();
        // Fields map across: maxRetry becomes the code, category the tag, and tag the message.
        builder.withCode(maxRetry);
        builder.withTag(category);
        builder.withMessage(tag);
        builder.setItem(holder);
        return builder;
    }
}
