/*
 * Checked exception with no message or fields, signalling an expired fingerprint.
 */
package com.iqiyi.security.fingerprint.exception;

public class FingerPrintExpiredException extends Exception {
    public FingerPrintExpiredException() {
    }
}
