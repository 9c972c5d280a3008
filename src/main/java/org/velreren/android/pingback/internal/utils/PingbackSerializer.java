/*
 * Converts objects to and from bytes with Java object streams for storage. Any error is logged and
 * turned into null, so callers test for null rather than catching exceptions.
 */
package org.velreren.android.pingback.internal.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.velreren.android.pingback.internal.log.PingbackLogger;

/**
 * Java serialization of stored pingbacks. Failures give null.
 */
public final class PingbackSerializer {
    private static final String TAG = "PingbackManager.Serializer";

    private PingbackSerializer() {
    }

    /**
     * A non-Serializable object returns null without logging. A Serializable object with a field
     * that cannot be serialized fails inside writeObject, which is logged.
     */
    public static byte[] serialize(Object obj) {
        if (!(obj instanceof Serializable)) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // Closing before toByteArray flushes the data the object stream still buffers, so
            // without it the array could come out short.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            PingbackLogger.error(TAG, e);
            return null;
        }
    }

    /**
     * Null input gives null. Bytes that are corrupt, or that name a class that cannot be loaded,
     * are logged and give null. The stream is closed even when readObject throws.
     */
    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            return in.readObject();
        } catch (Exception e) {
            PingbackLogger.error(TAG, e);
            return null;
        } finally {
            IoUtils.close(in);
        }
    }
}
