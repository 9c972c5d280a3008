/*
 * Business exception extending QYException, with four constructors covering none, a message, a
 * cause, or both, each handed to the superclass.
 */
package org.velreren.android.bizexception.classifier;

import androidx.annotation.Keep;

import org.velreren.android.bizexception.QYException;

/**
 * 业务异常
 *
 */
@Keep
public class QYBizException extends QYException {
    public QYBizException() {
    }

    public QYBizException(String msg) {
        super(msg);
    }

    public QYBizException(Throwable cause) {
        super(cause);
    }

    public QYBizException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
