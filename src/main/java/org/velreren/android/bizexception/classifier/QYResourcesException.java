/*
 * Wraps the platform's Resources.NotFoundException, thrown when a resource id or name cannot be
 * found, in a runtime exception of this library. The nested classifier checks the config's
 * throwable and, when it matches, builds the wrapper with the cause and the business message.
 */
package org.velreren.android.bizexception.classifier;

import android.content.res.Resources;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.AbstractBizExceptionHandler;
import org.velreren.android.bizexception.BizException;
import org.velreren.android.bizexception.ExceptionConfig;
import org.velreren.android.bizexception.QYRuntimeException;

/**
 * 资源找不到异常
 *
 */
@Keep
public class QYResourcesException extends QYRuntimeException {

    public QYResourcesException(Throwable cause) {
        super(cause);
    }

    public QYResourcesException(String msg, Throwable cause) {
        super(msg, cause);
    }


    public static class ResourcesClassifier extends AbstractBizExceptionHandler<ExceptionConfig> {

        @Override
        public boolean matches(ExceptionConfig exceptionConfig) {
            // Only the outermost throwable is tested by instanceof, so a resource lookup failure
            // wrapped by another exception does not match.
            Throwable cause = exceptionConfig.getThrowable();
            return cause instanceof Resources.NotFoundException;
        }

        @Override
        public BizException createBizException(Throwable cause, String message) {
            BizException exception = new QYResourcesException(cause);
            exception.setBizMessage(message);
            return exception;
        }
    }
}
