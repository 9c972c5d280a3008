package com.iqiyi.psdk.base.encrypt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.psdk.base.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the account data that the passport SDK stores (account name, phone, email): AES-GCM
 * under a key bound to the app's package, Base64 text out. A value that does not decrypt (plain
 * text stored earlier) is handed back as it is.
 */
public class CipherUtils {

    private static final int IV_LENGTH = 12;

    private static SecretKeySpec key() throws GeneralSecurityException {
        Context context = AppContext.getContext();
        String pkg = context == null ? "" : context.getPackageName();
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
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return plain;
        }
    }

    public static String decrypt(String sealed) {
        if (TextUtils.isEmpty(sealed)) {
            return sealed;
        }
        try {
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return sealed;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return sealed;
        }
    }

    public static String decode(String sealed) {
        return decrypt(sealed);
    }
}
