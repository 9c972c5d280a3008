/*
 * Unchecked exception for codec failures. unexpectedType builds its message by prefixing
 * "unexpected type 0x" to TypeNames.typeName(type). The constructors only forward to
 * RuntimeException.
 */
package com.velreren.qson.codec.exception;

import com.velreren.qson.encoder.TypeNames;

public class CodecException extends RuntimeException {
    public static CodecException unexpectedType(int type) {
        return new CodecException("unexpected type 0x" + TypeNames.typeName(type));
    }

    public CodecException() {
        super();
    }

    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodecException(Throwable cause) {
        super(cause);
    }
}
