/*
 * Collects report settings into a DefaultExceptionConfig through chained setters. On report, it
 * hands that config to a background job that classifies it into a BizException and reports it.
 * create captures a new Exception at the call site as the fallback throwable. report first asks
 * the config whether to report at all, and queues nothing otherwise.
 */
package org.velreren.android.bizexception;

import org.velreren.basecore.jobquequ.JobManagerUtils;

public final class BizExceptionBuilder {

    /**
     * Used as the config's throwable only when none was set before report.
     */
    private Throwable throwable;

    private ExceptionConfig config;

    private BizExceptionBuilder(Throwable t) {
        throwable = t;
        config =  new DefaultExceptionConfig();
    }

    public BizExceptionBuilder setKey(String key) {
        if (config != null) {
            config.setKey(key);
        }
        return this;
    }

    public BizExceptionBuilder setThrowable(Throwable throwable, boolean isSystemError) {
        if (config != null) {
            config.setThrowable(throwable, isSystemError);
        }
        return this;
    }

    public BizExceptionBuilder setMaxRetry(int maxRetry) {
        if (config != null) {
            config.setMaxRetry(maxRetry);
        }
        return this;
    }

    public BizExceptionBuilder setLimits(int max, int limit){
        if (config != null) {
            config.setLimits(max, limit);
        }
        return this;

    }

    public BizExceptionBuilder setCategory(String category) {
        if (config != null) {
            config.setCategory(category);
        }
        return this;
    }

    public BizExceptionBuilder setTag(String tag) {
        if (config != null) {
            config.setTag(tag);
        }
        return this;
    }

    /**
     * Created lazily inside the first job that runs, then shared by all builders.
     */
    private static  ExceptionClassifier processor;

    public static BizExceptionBuilder create() {
        return new BizExceptionBuilder(new Exception());
    }

    public void report(){
        if(config!=null && config.shouldReport()){
            // A fallback throwable is marked as not a system error, so classify sends it to
            // QYBizException rather than through the handler list.
            if(config.getThrowable()==null){
                config.setThrowable(throwable, false);
            }else{
                throwable = null;
            }
            submit(config);
        }
    }
    
    private static void submit(ExceptionConfig config){
        final ExceptionConfig c = config;
        JobManagerUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                if(processor==null){
                    processor = new ExceptionClassifier();
                }
                BizException exception = processor.classify(c);
                if (exception != null) {
                    exception.report();
                }
            }
        }, "SimpleExceptionReporter");
    }
}
