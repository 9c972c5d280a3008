/*
 * Encrypts and decrypts the short account strings the SDK stores, as Base64 text of a random
 * 12-byte IV followed by the AES-GCM ciphertext and tag. The key comes from the Android key store
 * when it is there, else from a SHA-256 hash of the app's package name. Decryption tries the
 * key-store key first and the package key second, so a value sealed under either opens. Empty
 * input, and any input that is not Base64 or fails to decrypt, comes back unchanged; a failed
 * encryption also hands back the plain text.
 */
package com.iqiyi.psdk.base.encrypt;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.psdk.base.AppContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the account data that the passport SDK stores (account name, phone, email): AES-GCM
 * under a key held in the platform key store, Base64 text out. A value that does not decrypt (plain
 * text stored earlier) is handed back as it is.
 */
public class CipherUtils {

    /**
     * GCM's 96-bit nonce; it is written in front of every ciphertext, and decrypt reads it back
     * from the same place.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Every call looks the key up under this one alias, so the key generated on the first call is
     * reused by all later calls.
     */
    private static final String KEY_ALIAS = "psdk_cipher_key";

    private static SecretKey storeKey() throws GeneralSecurityException {
        // The key store needs API 23 and its provider; without them every call falls back to the
        // package-derived key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Security.getProvider("AndroidKeyStore") != null) {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            try {
                // The Android key store must be loaded before use; its IOException is wrapped so
                // callers catch one exception type.
                store.load(null);
            } catch (IOException e) {
                throw new GeneralSecurityException(e);
            }
            Key existing = store.getKey(KEY_ALIAS, null);
            if (existing instanceof SecretKey) {
                return (SecretKey) existing;
            }
            KeyGenerator gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            gen.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(false)
                    .build());
            return gen.generateKey();
        }
        return key();
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        Context context = AppContext.getContext();
        String pkg = context == null ? "" : context.getPackageName();
        // The same package gives the same 32-byte hash, and so the same AES-256 key, on every run,
        // which lets later runs decrypt. With no context, only the prefix is hashed.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(("psdk:" + pkg).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    public static String encrypt(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return plain;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, storeKey(), new GCMParameterSpec(128, iv));
            // With a 128-bit tag the output is the input bytes plus 16. For example "abc" gives 3
            // + 16 = 19 bytes, 31 with the IV, and 44 Base64 characters.
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // The value is then stored as plain text; decrypt later fails on it and hands it back
            // unchanged.
            return plain;
        }
    }

    public static String decrypt(String sealed) {
        if (TextUtils.isEmpty(sealed)) {
            return sealed;
        }
        try {
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            // 12 bytes or fewer cannot hold an IV plus any ciphertext, so the text is treated as
            // stored unencrypted.
            if (in.length <= IV_LENGTH) {
                return sealed;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] plain;
            try {
                // The IV is the first 12 decoded bytes; the rest is the ciphertext with its tag.
                cipher.init(Cipher.DECRYPT_MODE, storeKey(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
                plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            } catch (GeneralSecurityException e) {
                // A fresh cipher retries with the package-derived key, for values sealed when the
                // key store was unavailable.
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
                plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return sealed;
        }
    }

    public static String decode(String sealed) {
        return decrypt(sealed);
    }
}
