/*
 * Calls CryptoModule's AES methods directly, with a Recorder in place of the JS promise. A round
 * trip through encrypt and decrypt must give the text back, and a key of the wrong length must
 * reject instead of resolving.
 */
package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JS encrypts and decrypts with AES-128/CBC through the crypto module; bad keys are rejected. */
@RunWith(RobolectricTestRunner.class)
public class CryptoModuleTest {
    /**
     * 16 ASCII characters give 16 bytes, the AES-128 key size and the CBC block size the IV must
     * match.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void encryptedTextDecryptsBackAndABadKeyIsRejected() {
        CryptoModule module = new CryptoModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));

        Recorder encrypted = new Recorder();
        module.AES128Encrypt("order=42&sum=9.90", KEY, IV, encrypted);
        String hex = (String) encrypted.value;
        // The 17-byte text needs two 16-byte blocks, 32 bytes, written as 64 hex digits; the next
        // check pins them to lower case.
        assertEquals(64, hex.length());
        assertEquals(hex, hex.toLowerCase());

        Recorder decrypted = new Recorder();
        module.AES128Decrypt(hex, KEY, IV, decrypted);
        assertEquals("order=42&sum=9.90", decrypted.value);

        Recorder badKey = new Recorder();
        // A 5-byte key is not a valid AES key length, so encryption fails and the promise is
        // rejected with encrypt error.
        module.AES128Encrypt("x", "short", IV, badKey);
        assertNull(badKey.value);
        assertEquals("encrypt error", badKey.error.getMessage());
    }

    /**
     * Keeps the last resolved value or rejection; overloads given only a message or code wrap it
     * in a new Throwable so that getMessage reads the same way for each form.
     */
    private static class Recorder implements Promise {
        Object value;
        Throwable error;

        @Override public void resolve(Object value) { this.value = value; }
        @Override public void reject(Throwable throwable) { error = throwable; }
        @Override public void reject(String code, String message) { error = new Throwable(message); }
        @Override public void reject(String code, Throwable throwable) { error = throwable; }
        @Override public void reject(String code, String message, Throwable throwable) { error = throwable; }
        @Override public void reject(Throwable throwable, WritableMap userInfo) { error = throwable; }
        @Override public void reject(String code, WritableMap userInfo) { error = new Throwable(code); }
        @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { error = throwable; }
        @Override public void reject(String code, String message, WritableMap userInfo) { error = new Throwable(message); }
        @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { error = throwable; }
        @Override public void reject(String message) { error = new Throwable(message); }
    }
}
