/*
 * Exposes four static native methods whose bodies come from the whitebox library, which is loaded
 * when the class initializes.
 */
package com.lordaza;

public class Utils {
    public static native boolean saveData(Object context, String key, String value);

    public static native String fetchData(Object context, String key);

    public static native String encryptData(Object context, String plaintext);

    public static native String decryptData(Object context, String ciphertext);

    static {
        System.loadLibrary("whitebox");
    }
}
