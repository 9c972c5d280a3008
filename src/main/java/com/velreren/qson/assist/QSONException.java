package com.velreren.qson.assist;

/**
 * A value that QSON can't hold or a lookup that failed.
 */
public class QSONException extends Exception {

    public QSONException(String message) {
        super(message);
    }

    public QSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
