/*
 * Wraps OutOfMemoryError, which is an Error rather than an Exception, in a runtime exception of
 * this library. The nested classifier matches that error on the config's throwable and builds the
 * wrapper, keeping the error as its cause and attaching the business message.
 */
package org.velreren.android.bizexception.classifier;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

/**
 * 内存不足异常
 *
 */
@Keep
public class QYOutOfMemoryError extends QYRuntimeException {

    public QYOutOfMemoryError(Throwable cause) {
        super(cause);
    }

    public QYOutOfMemoryError(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static class OutOfMemoryClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {

        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            // Subclasses of OutOfMemoryError also match, because the check is instanceof on the
            // top-level throwable only.
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof OutOfMemoryError;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            // The error is re-expressed as a QYRuntimeException subclass, so callers catching
            // exceptions rather than errors will see the wrapper.
            BizException exception = new QYOutOfMemoryError(cause);
            exception.setBizMessage(message);
            return exception;
        }
    }

}
