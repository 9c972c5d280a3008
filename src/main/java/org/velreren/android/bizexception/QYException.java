/*
 * Checked BizException whose getThrowable returns the exception itself, with any wrapped throwable
 * reachable as its cause. report passes it to QYExceptionReporterProxy, which delivers it on a
 * background job.
 */
package org.velreren.android.bizexception;

public class QYException extends Exception implements BizException {

    protected Throwable mSysThrowable;
    protected String mBizMessage;

    public QYException() {
        super("qiyi_biz_exception");
    }

    public QYException(String message) {
        super(message);
    }

    public QYException(Throwable throwable) {
        super(throwable);
        mSysThrowable = throwable;
    }

    public QYException(String message, Throwable throwable) {
        super(message, throwable);
        mSysThrowable = throwable;
    }

    /**
     * Unlike QYRuntimeException, this never unwraps, and final keeps subclasses from changing
     * that.
     */
    @Override
    public final Throwable getThrowable() {
        return this;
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
