/*
 * Singleton that wires up reporting: one init hands an ExceptionReporter to
 * QYExceptionReporterProxy, the other hands a Stringifier to Sampler, and both return the instance
 * for chaining.
 */
package org.velreren.android.bizexception;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.util.Sampler;

@Keep
public final class QYBizExceptionInitializer {

    private QYBizExceptionInitializer() {
    }

    @Keep
    public QYBizExceptionInitializer init(ExceptionReporter reporter) {
        QYExceptionReporterProxy.initReporter(reporter);
        return this;
    }

    @Keep
    public QYBizExceptionInitializer init(Stringifier stringifier) {
        Sampler.setFormatter(stringifier);
        return this;
    }

    @Keep
    public static QYBizExceptionInitializer getInstance() {
        return Holder.instance;
    }

    /**
     * The instance is created when Holder is first initialized, on the first getInstance call.
     */
    static class Holder {
        static QYBizExceptionInitializer instance = new QYBizExceptionInitializer();
    }
}
