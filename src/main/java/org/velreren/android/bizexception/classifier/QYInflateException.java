/*
 * Wraps the platform's android.view.InflateException, thrown when a layout cannot be inflated, in
 * a runtime exception of this library. The nested classifier recognises it on the config's
 * throwable and builds the wrapper, storing the original as its cause and the caller's business
 * message.
 */
package org.velreren.android.bizexception.classifier;

import android.view.InflateException;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

/**
 * 视图Inflate异常
 *
 */
@Keep
public class QYInflateException extends QYRuntimeException {

    public QYInflateException(Throwable cause) {
        super(cause);
    }

    public QYInflateException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static class InflateClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {

        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            // The test uses instanceof on the direct throwable, so an inflate failure wrapped
            // inside another exception is not recognised by this classifier.
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof InflateException;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            BizException exception = new QYInflateException(cause);
            exception.setBizMessage(message);
            return exception;
        }
    }
}
