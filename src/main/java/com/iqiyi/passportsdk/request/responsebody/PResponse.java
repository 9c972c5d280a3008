package com.iqiyi.passportsdk.request.responsebody;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A passport server answer: its code ("A00000" is success), message and data.
 */
public class PResponse<T> {
    public String code;
    public String msg;
    public T data;

    /** The generic type raw&lt;args&gt;, for Gson to build data with its real class. */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public String toString() {
                return raw.getName() + Arrays.toString(args);
            }
        };
    }
}
