/*
 * Unchecked BizException that reports its wrapped throwable instead of itself when the conditions
 * in returnOriginalThrowable hold, and itself otherwise. report passes it to
 * QYExceptionReporterProxy for background delivery.
 */
package org.velreren.android.bizexception;

import android.text.TextUtils;

public class QYRuntimeException extends RuntimeException implements BizException {

    /**
     * Classes are compared by simple name, so any class named Exception, in any package, counts as
     * the default.
     */
    private static final String BASENAME = QYRuntimeException.class.getSimpleName();
    private static final String DEFAULTNAME = Exception.class.getSimpleName();
    protected Throwable mSysThrowable;
    protected String mBizMessage;

    public QYRuntimeException() {
        super("qiyi_biz_exception");
    }

    public QYRuntimeException(String message) {
        super(message);
    }

    public QYRuntimeException(Throwable throwable) {
        super(throwable);
        mSysThrowable = throwable;
    }

    public QYRuntimeException(String message, Throwable throwable) {
        super(message, throwable);
        mSysThrowable = throwable;
    }

    /**
     * Example: new QYRuntimeException(npe) returns npe from getThrowable, while a subclass
     * instance, a missing cause, or a wrapped plain Exception returns this wrapper instead.
     */
    private boolean returnOriginalThrowable() {
        return TextUtils.equals(this.getClass().getSimpleName(), BASENAME)
                && (mSysThrowable != null)
                && !TextUtils.equals(mSysThrowable.getClass().getSimpleName(), DEFAULTNAME);
    }

    @Override
    public final Throwable getThrowable() {
        if (returnOriginalThrowable()) {
            return mSysThrowable;
        } else {
            return this;
        }
    }

    @Override
    public BizException setBizMessage(String bizMessage) {
        mBizMessage = bizMessage;
        return this;
    }

    @Override
    public String getBizMessage() {
        return mBizMessage;
    }

    @Override
    public void report() {
        QYExceptionReporterProxy.reportAsync(this);
    }
}
