/*
 * Reads the method, line, file or class of the code that called these helpers, taken from a fresh
 * stack trace.
 */
package com.iqiyi.mall.common.util;

class Fuction {

    private Fuction() {

    }

    public static String getMethodName() {
        // Index 0 is this method and 1 is the method that called it, so 2 is the one that called
        // that method.
        return new Throwable().getStackTrace()[2].getMethodName();

    }

    public static int getLineNumber() {
        return new Throwable().getStackTrace()[2].getLineNumber();

    }

    public static String getFileName() {

        return new Throwable().getStackTrace()[2].getFileName();

    }

    public static String getClassName() {
        return new Throwable().getStackTrace()[2].getClassName();
    }

}
