/*
 * Wraps a ClassNotFoundException, which is a checked exception, in a runtime exception of this
 * library. The nested classifier matches on the config's throwable and, once matched, creates the
 * wrapper around the cause and stores the caller's business message on it.
 */
package org.velreren.android.bizexception.classifier;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

/**
 * ClassNotFound异常
 *
 */
@Keep
public class QYClassNotFoundException extends QYRuntimeException {
    public QYClassNotFoundException(Throwable cause) {
        super(cause);
    }

    public QYClassNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static class ClassNotFoundClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {

        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof ClassNotFoundException;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            BizException exception = new QYClassNotFoundException(cause);
            exception.setBizMessage(message);
            return exception;
        }
    }
}
