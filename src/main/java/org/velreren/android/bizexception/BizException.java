package org.velreren.android.bizexception;

/**
 * A business exception: the throwable it stands for and the business message that goes with it,
 * reported through the host's ExceptionReporter.
 */
public interface BizException {

    Throwable getThrowable();

    BizException setBizMessage(String bizMessage);

    String getBizMessage();

    void report();
}
