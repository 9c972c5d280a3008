/*
 * Throws IllegalStateException with the given message when a required object is null.
 */
package com.iqiyi.cable.util;

public class Preconditions {

    public static void requireNonNull(Object obj, String failedDesc) {
        if (obj == null) {
            throw new IllegalStateException(failedDesc);
        }
    }

}
