/*
 * Wraps NullPointerException in a runtime exception of this library. The nested classifier matches
 * when the config's throwable is a NullPointerException and then creates the wrapper around it,
 * setting the business message supplied by the caller.
 */
package org.velreren.android.bizexception.classifier;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

/**
 * 空指针异常
 *
 */
@Keep
public class QYNullPointerException extends QYRuntimeException {

    public QYNullPointerException(Throwable cause) {
        super(cause);
    }

    public QYNullPointerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static class NullPointerClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {

        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            // Only the throwable itself is checked; if getThrowable returns null, instanceof is
            // false and the classifier does not match, so no wrapper is built.
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof NullPointerException;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            BizException exception = new QYNullPointerException(cause);
            exception.setBizMessage(message);
            return exception;
        }
    }
}
