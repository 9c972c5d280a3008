/*
 * Groups several illegal-state and illegal-argument failures under one runtime wrapper. The nested
 * classifier accepts any of five throwable types from the config and builds a
 * QYIllegalStateException that holds the original throwable as its cause and carries the caller's
 * business message.
 */
package org.velreren.android.bizexception.classifier;

import androidx.annotation.Keep;

import java.util.IllegalFormatException;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

/**
 * 运行时非法异常
 *
 */
@Keep
public class QYIllegalStateException extends QYRuntimeException {

    public QYIllegalStateException(Throwable cause) {
        super(cause);
    }

    public QYIllegalStateException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static class IllegalStateClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {

        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof IllegalStateException
                    || cause instanceof IllegalArgumentException
                    || cause instanceof IllegalFormatException
                    || cause instanceof IllegalThreadStateException
                    || cause instanceof IllegalAccessException;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            BizException exception = new QYIllegalStateException(cause);
            // Whichever of the five types matched, the result is always a QYIllegalStateException;
            // the original type is kept only as the cause.
            exception.setBizMessage(message);
            return exception;
        }
    }
}
