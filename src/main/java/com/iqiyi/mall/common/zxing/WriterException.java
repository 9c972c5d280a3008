/*
 * Checked exception with no-argument, message and cause constructors.
 */
package com.iqiyi.mall.common.zxing;

public final class WriterException extends Exception {

    public WriterException() {
    }

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }

}
