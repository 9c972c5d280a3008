/*
 * Wraps ConcurrentModificationException, which is raised when a collection is changed while it is
 * being iterated, in a runtime exception of this library. The nested classifier checks the
 * config's throwable and, on a match, builds the wrapper with the cause and the given business
 * message.
 */
package org.velreren.android.bizexception.classifier;

import androidx.annotation.Keep;

import java.util.ConcurrentModificationException;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

/**
 * 当并发集合类同步机制受到破坏或者不足时，会抛出{@link java.util.ConcurrentModificationException}异常
 *
 */
@Keep
public class QYConcurrentException extends QYRuntimeException {

    public QYConcurrentException(Throwable cause) {
        super(cause);
    }

    public QYConcurrentException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static class ConcurrentClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {

        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof ConcurrentModificationException;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            BizException exception = new QYConcurrentException(cause);
            // The business message is set after construction, so the wrapper's own constructor
            // message stays whatever the cause-only constructor produces.
            exception.setBizMessage(message);
            return exception;
        }
    }
}
