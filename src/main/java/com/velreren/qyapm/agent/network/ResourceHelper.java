/*
 * Static helpers for an Android app context: reading a text asset, finding the installed APK path,
 * and decrypting Base64 text with AES. decryptBase64 decodes the text and hands the bytes to
 * decrypt, which calls crypt in decrypt mode; crypt takes the mode so one cipher setup can serve
 * either direction. Errors in the asset and path lookups are swallowed and show up as partial,
 * empty or null results, while crypto errors propagate to the caller.
 */
package com.velreren.qyapm.agent.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ResourceHelper {
    public static String readAsset(Context context, String filename) {
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        BufferedReader in = null;
        try {
            json = context.getAssets().open(filename);
            in = new BufferedReader(new InputStreamReader(json, "UTF-8"));

            String str;
            while ((str = in.readLine()) != null) {
                // readLine strips line ends and each line gets "\n" back, so the result ends in a
                // newline even if the file does not, and \r\n endings come back as \n.
                buf.append(str + "\n");
            }
        } catch (IOException e) {
            // On a read error, the text read so far is returned, possibly empty.
            e.printStackTrace();
        } finally {
            if (json != null) {
                try {
                    json.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buf.toString();
    }

    /**
     * Returns the path of the installed APK, or null if the lookup throws for any reason.
     */
    public static String getApkPath(Context context) {
        String result = null;
        String pkgName = context.getPackageName();

        PackageManager pkgMng = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pkgMng.getApplicationInfo(pkgName, 0);
            result = appInfo.publicSourceDir;
        } catch (Throwable e) {
        }

        return result;
    }

    public static String decryptBase64(String src, String key)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        byte[] baseData = Base64.decode(src, Base64.DEFAULT);
        // The key's UTF-8 bytes serve directly as the raw AES key, so the key must encode to 16,
        // 24 or 32 bytes or cipher init throws InvalidKeyException.
        byte[] rawkey = key.getBytes("UTF-8");

        byte[] data = decrypt(baseData, rawkey);
        return new String(data, "UTF-8");
    }

    public static byte[] decrypt(byte[] encrypted, byte[] raw) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return crypt(encrypted, raw, Cipher.DECRYPT_MODE);
    }

    private static byte[] crypt(byte[] data, byte[] raw, int mode) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The IV is fixed: the constant is 16 ASCII characters, giving the 16 bytes CBC requires,
        // and the encrypting side must use the same IV.
        byte[] IV = "A-BB-CCCC-DDDDDD".getBytes("UTF-8");
        IvParameterSpec ivSpec = new IvParameterSpec(IV);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, skeySpec, ivSpec);
        // doFinal strips the PKCS5 padding; input whose length is not a multiple of 16 throws
        // IllegalBlockSizeException, and a wrong key or corrupted data usually throws
        // BadPaddingException.
        byte[] result = cipher.doFinal(data);
        return result;
    }
}
