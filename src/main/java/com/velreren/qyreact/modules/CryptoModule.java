/*
 * Exposes AES/CBC/PKCS5Padding encryption and decryption to JavaScript through the React bridge,
 * using hex strings as the ciphertext format. Encrypt takes plain text and resolves lowercase hex
 * built by bytesToHexString. Decrypt takes hex, turns it into bytes with hexStringToBytes, and
 * resolves the decoded text. In both methods the key and IV are the default-charset bytes of the
 * key argument and of the third string argument. The listed cryptographic exceptions are logged
 * and turned into a promise rejection with a fixed message.
 */
package com.velreren.qyreact.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.velreren.basecore.util.ExceptionUtils;

@ReactModule(name = CryptoModule.CLASS_NAME)
public class CryptoModule extends ReactContextBaseJavaModule {

    public static final String CLASS_NAME = "QYRNCryptoModule";

    public CryptoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return CLASS_NAME;
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, with a leading zero
     * added when needed: byte 5 gives "05" and byte -1 gives "ff". Null or empty input yields
     * null, not an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        if (src != null && src.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Reads two characters per byte after upper-casing, so "0a" and "0A" both give 10 (0 << 4 |
     * 10). The length is halved with integer division, so an odd trailing character is ignored.
     * Null or empty input returns null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]) & 0xff);
        }
        return d;
    }

    @ReactMethod
    public void AES128Decrypt(String ivString, String key, String output, Promise promise) {
        if (promise == null) {
            return;
        }
        try {
            byte[]raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(output.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(hexStringToBytes(ivString));
            promise.resolve(new String(original));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            ExceptionUtils.logException(e);
            promise.reject(new Throwable("decrypt error"));
        }
    }

    @ReactMethod
    public void AES128Encrypt(String content, String key, String output, Promise promise) {
        if (promise == null) {
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[]raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(output.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(content.getBytes());
            promise.resolve(bytesToHexString(encrypted));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            ExceptionUtils.logException(e);
            promise.reject(new Throwable("encrypt error"));
        }
    }


}
