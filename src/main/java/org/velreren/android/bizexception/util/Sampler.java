/*
 * Provides two static helpers: a random sampling test that passes with probability sampleNum out
 * of totalNum, and object-to-string formatting that delegates to a single process-wide Stringifier
 * set through setFormatter.
 */
package org.velreren.android.bizexception.util;

import java.util.Random;

import org.velreren.android.bizexception.Stringifier;

/**
 * 采样与对象格式化
 *
 */
public final class Sampler {

    /**
     * Shared by every caller of stringify; it stays null until setFormatter is called.
     */
    private static Stringifier formatter;

    /**
     * 判断是否命中采样
     *
     * @param sampleNum 命中份数
     * @param totalNum  总份数
     */
    public static boolean isSampled(int sampleNum, int totalNum) {
        // Rejects negative counts and a sample larger than the total; for example, 5 out of 3
        // returns false.
        if (totalNum < 0 || totalNum < sampleNum || sampleNum < 0) {
            return false;
        }
        // Handles the 0 out of 0 case before nextInt is called, so it returns true and nextInt is
        // never called with zero.
        if (sampleNum == totalNum) {
            return true;
        }
        // nextInt(totalNum) yields 0 to totalNum minus 1; for 3 out of 10, the values 0, 1 and 2
        // pass, giving a 30 percent rate.
        return new Random().nextInt(totalNum) < sampleNum;
    }

    public static String stringify(Object message) {
        // A null message returns an empty string without calling the formatter.
        if (message == null) return "";
        if (formatter != null) {
            return formatter.stringify(message);
        }
        return "";
    }

    public static void setFormatter(Stringifier formatter) {
        Sampler.formatter = formatter;
    }
}
