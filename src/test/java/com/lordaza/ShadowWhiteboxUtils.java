/*
 * Replaces the methods of Utils under Robolectric with a no-op static initializer, AES-GCM
 * encryption and file-based save and fetch. The key is a SHA-256 digest of a fixed prefix and the
 * package name. saveData writes the ciphertext as text at the path given as the key, and fetchData
 * reads it back through decryptData. A value therefore round-trips only when both calls see the
 * same package name.
 */
package com.lordaza;

import android.content.Context;
import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native "whitebox" library behind com.lordaza.Utils (a device-side native
 * library that no registry serves and the JVM host cannot load). In Robolectric runs it takes the
 * place of the native methods: data is encrypted with AES-GCM under a key bound to the app's
 * package, and saveData/fetchData keep it in the file the key names.
 */
@Implements(Utils.class)
public class ShadowWhiteboxUtils {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    /**
     * SHA-256 yields 32 bytes, so the cipher runs as AES-256. Every argument that is not an
     * Android Context gets the same key.
     */
    private static byte[] key(Object context) throws GeneralSecurityException {
        String pkg = context instanceof Context ? ((Context) context).getPackageName() : "";
        return MessageDigest.getInstance("SHA-256").digest(("whitebox:" + pkg).getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected static String encryptData(Object context, String plaintext) {
        if (plaintext == null) {
            return null;
        }
        try {
            // A fresh random 12-byte IV per call means the same plaintext encrypts differently
            // each time. The output is the IV followed by the ciphertext with its 128-bit tag,
            // Base64-encoded without line breaks.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(context), "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected static String decryptData(Object context, String ciphertext) {
        if (ciphertext == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(ciphertext, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV and the rest is ciphertext plus tag. A wrong key,
            // altered data, input shorter than the IV or text that is not Base64 all land in the
            // catch and give null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(context), "AES"), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @Implementation
    protected static boolean saveData(Object context, String key, String value) {
        try {
            File file = new File(key);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // A null value or a failed encryption makes encryptData return null, and the resulting
            // NullPointerException turns into false. An existing file at the path is overwritten.
            Files.write(file.toPath(), encryptData(context, value).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    @Implementation
    protected static String fetchData(Object context, String key) {
        try {
            // A missing or unreadable file gives null.
            return decryptData(context, new String(Files.readAllBytes(new File(key).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }
}
