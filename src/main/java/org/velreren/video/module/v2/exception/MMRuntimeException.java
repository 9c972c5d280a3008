package org.velreren.video.module.v2.exception;

/**
 * A failure inside the module framework (e.g. a ModuleBean that can't be parcelled).
 */
public class MMRuntimeException extends RuntimeException {

    public MMRuntimeException(Throwable cause) {
        super(cause);
    }

    public MMRuntimeException(String message) {
        super(message);
    }
}
