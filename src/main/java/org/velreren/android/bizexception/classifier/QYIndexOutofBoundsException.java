/*
 * Wraps IndexOutOfBoundsException in a runtime exception of this library. The nested classifier
 * matches the config's throwable by instanceof, which also covers ArrayIndexOutOfBoundsException
 * and StringIndexOutOfBoundsException, and then creates the wrapper with the cause and the
 * business message.
 */
package org.velreren.android.bizexception.classifier;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

@Keep
public class QYIndexOutofBoundsException extends QYRuntimeException {

    public QYIndexOutofBoundsException(Throwable cause) {
        super(cause);
    }

    public QYIndexOutofBoundsException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static class IndexOutOfBoundsClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {

        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            // A null throwable returns false here, and only the top-level throwable is examined,
            // never its causes.
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof IndexOutOfBoundsException;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            BizException exception = new QYIndexOutofBoundsException(cause);
            exception.setBizMessage(message);
            return exception;
        }
    }
}
