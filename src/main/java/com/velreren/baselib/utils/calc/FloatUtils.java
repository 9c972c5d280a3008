/*
 * Treats two floats as equal when their absolute difference is below 1e-6; equals runs the same
 * test.
 */
package com.velreren.baselib.utils.calc;

/**
 * Float comparison within a small tolerance.
 */
public class FloatUtils {

    /**
     * The tolerance is absolute, so it does not scale with the size of the values.
     */
    private static final float EPSILON = 1e-6f;

    public static boolean floatsEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }

    public static boolean equals(float a, float b) {
        return floatsEqual(a, b);
    }
}
