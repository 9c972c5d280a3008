package org.velreren.net.exception;

import java.net.UnknownHostException;

/**
 * A host could not be resolved because running the lookup failed.
 */
public class ExecuteDnsException extends UnknownHostException {

    public ExecuteDnsException(String message) {
        super(message);
    }
}
