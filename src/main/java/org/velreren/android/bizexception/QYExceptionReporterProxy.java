/*
 * Holds the static ExceptionReporter that QYException and QYRuntimeException reports reach.
 * reportAsync queues a background job that reads the reporter when the job runs; reportSync calls
 * it on the caller's thread. Both drop the report while no reporter is set.
 */
package org.velreren.android.bizexception;

import androidx.annotation.Keep;

import org.velreren.basecore.jobquequ.JobManagerUtils;

@Keep
public final class QYExceptionReporterProxy {

    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private QYExceptionReporterProxy(){
        throw new IllegalStateException("Utility class");
    }

    private static ExceptionReporter sReporter;

    @Keep
    public static void initReporter(ExceptionReporter reporter) {
        sReporter = reporter;
    }

    static void reportAsync(final BizException bizException) {
        if (bizException == null) {
            return;
        }
        JobManagerUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                if (sReporter != null) {
                    sReporter.report(bizException.getThrowable(), bizException.getBizMessage());
                }
            }
        }, "QYExceptionReporterProxy");
    }

    static void reportSync(final BizException bizException){
        // Reads the field once so the null check and the call use the same reporter.
        ExceptionReporter reporter = sReporter;
        if(reporter != null){
            if(bizException!=null){
                reporter.report(bizException.getThrowable(), bizException.getBizMessage());
            }
        }
    }
}
