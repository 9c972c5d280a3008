/*
 * Wraps a ClassCastException in a runtime exception of this library. The nested classifier reports
 * a match when the config's throwable is a ClassCastException, then builds the wrapper and
 * attaches the business message passed in by the caller.
 */
package org.velreren.android.bizexception.classifier;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

/**
 * 类型转换异常
 *
 */
@Keep
public class QYClassCastException extends QYRuntimeException {

    public QYClassCastException(Throwable cause) {
        super(cause);
    }

    public QYClassCastException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static class ClassCastClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {
        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof ClassCastException;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            BizException exception = new QYClassCastException(cause);
            // The business message goes through setBizMessage rather than the constructor, so the
            // wrapper always keeps the original throwable as its cause.
            exception.setBizMessage(message);
            return exception;
        }
    }
}
