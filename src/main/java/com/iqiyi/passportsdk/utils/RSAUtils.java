/*
 * Wraps the JCA RSA primitives: it builds keys from decimal modulus and exponent strings, DER
 * bytes or Base64 text with marker lines, encrypts and decrypts with them, and generates key
 * pairs. The String overloads of encryptData and decryptData rebuild their key from the class
 * constants on every call. encryptData(String) prefers the two static fields set through
 * setCustomPublicKeyAndExponent. The stream loaders chain readKey into loadPublicKey or
 * loadPrivateKey, which turn failures into exceptions with short messages. The four encrypt and
 * decrypt methods print failures and return null rather than throwing, so callers must check for
 * null.
 */
package com.iqiyi.passportsdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 *@description RSA加密解密类
 */

public class RSAUtils {
    /**
     * Selector values accepted by getPublicKey(int); any other value makes it return an empty
     * string.
     */
    public static final int TYPE_RSA_PASSPORT = 0;
    public static final int TYPE_RSA_PUNCH = 1;

    /**
     * Algorithm name used by the factory lookups in generateRSAKeyPair, decryptData(String) and
     * the getPublicKey/getPrivateKey overloads; other methods spell "RSA" inline.
     */
    private static String RSA = "RSA";
    // modulus
    public static final String modulus = "123231024861560499362784829505541672821103246773970427251573278946113545114583453236377879226718473255982550411090488098408118776599452804764087477335351406985611664390615395752158156735437392761654549697169823613085403109821393132440742672234928806193015212021388141434969957269803335008260862435298807846197";
    // publicExponent
    public static final String publicExponent = "65537";
    // privateExponent
    public static final String privateExpont = "<RSA_PRIVATE_EXPONENT>";

    /**
     * Default decimal modulus and exponent that encryptData(String) uses whenever either custom
     * static field is empty.
     */
    public static final String PASSPORT_RSA_ANDROID_PUBLIC_KEY = "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    public static final String PASSPORT_RSA_ANDROID_EXPONENT = "65537";

    /**
     * Optional override of the default key, held as decimal strings and shared by every caller in
     * the process; it takes effect only when both fields are non-empty.
     */
    public static String sPassportRsaPublicKey;
    public static String sPassportRsaExponent;

    /**
     * Stores both values unparsed, so a non-numeric string is only caught later, when
     * encryptData(String) fails to build a BigInteger and returns null.
     */
    public static void setCustomPublicKeyAndExponent(String publicKey, String exponent) {
        sPassportRsaPublicKey = publicKey;
        sPassportRsaExponent = exponent;
    }

    /**
     * 加密数据
     */
    public static String encryptData(String data) {
        String encode;
        try {
            // The UTF-8 bytes of the whole string go into a single RSA block, so they must fit
            // within the modulus.
            byte[] input = data.getBytes("UTF8");
            BigInteger exponent;
            BigInteger ptMod;
            // Falls back to the built-in key unless both overrides are set. For example, a custom
            // modulus with a null exponent still uses the default modulus and exponent, never a
            // mix of the two.
            if (TextUtils.isEmpty(sPassportRsaPublicKey) || TextUtils.isEmpty(sPassportRsaExponent)) {
                ptMod = new BigInteger(PASSPORT_RSA_ANDROID_PUBLIC_KEY);
                exponent = new BigInteger(PASSPORT_RSA_ANDROID_EXPONENT);
            } else {
                ptMod = new BigInteger(sPassportRsaPublicKey);
                exponent = new BigInteger(sPassportRsaExponent);
            }
            RSAPublicKeySpec spec = new RSAPublicKeySpec(ptMod, exponent);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PublicKey pub = fact.generatePublic(spec);
            // NoPadding is raw RSA: the input is read as one big-endian integer and must be no
            // longer than the modulus in bytes. Longer input makes doFinal throw, which yields
            // null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            byte[] cipherData = cipher.doFinal(input);
            // Base64.DEFAULT inserts line breaks and ends the text with a newline, so the result
            // is not a single bare line.
            encode = new String(Base64.encode(cipherData, Base64.DEFAULT), "UTF8");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a null data argument or an unparsable key string, is reported
            // as a null result.
            encode = null;
        }

        return encode;
    }

    /**
     * 解密数据
     */
    public static String decryptData(String encryptedData) {
        String decryptedData;
        try {
            // Expects Base64 text of a PKCS#1 v1.5 padded block made for the key in modulus;
            // malformed Base64 throws and yields null.
            byte[] encryptedBytes = Base64.decode(encryptedData.getBytes("UTF8"), Base64.DEFAULT);
            BigInteger ptMod = new BigInteger(modulus);
            // The private key is rebuilt from modulus and privateExpont on every call rather than
            // cached.
            BigInteger exponent = new BigInteger(privateExpont);
            RSAPrivateKeySpec spec = new RSAPrivateKeySpec(ptMod, exponent);
            KeyFactory fact = KeyFactory.getInstance(RSA);
            PrivateKey privateKey = fact.generatePrivate(spec);
            // Unlike encryptData(String), this expects PKCS#1 padding and uses a different
            // modulus, so it pairs with ciphertext made for the key in modulus, not with
            // encryptData(String) output.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] cipherData = cipher.doFinal(encryptedBytes);
            decryptedData = new String(cipherData, "UTF8");
        } catch (Exception ex) {
            ex.printStackTrace();
            decryptedData = null;
        }

        return decryptedData;
    }

    public static KeyPair generateRSAKeyPair() {
        // Defaults to a 1024-bit modulus.
        return generateRSAKeyPair(1024);
    }

    /**
     * Returns null only if no RSA provider exists; a length the provider rejects throws
     * InvalidParameterException, which is unchecked and escapes.
     */
    public static KeyPair generateRSAKeyPair(int len) {
        KeyPair keyPair = null;
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA);
            keyPairGenerator.initialize(len);
            keyPair = keyPairGenerator.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return keyPair;

    }

    /**
     * PKCS#1 v1.5 padding costs 11 bytes, so a 1024-bit (128-byte) key accepts at most 117 bytes
     * of data. Larger input, a null key or any other failure returns null.
     */
    public static byte[] encryptData(byte[] data,
            PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses the byte[] encryptData when given the matching private key; a wrong key or a
     * corrupt block fails the padding check and returns null.
     */
    public static byte[] decryptData(byte[] data,
            PrivateKey privateKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects DER-encoded X.509 SubjectPublicKeyInfo bytes, the format returned by getEncoded() on
     * an RSA public key; errors propagate to the caller.
     */
    public static PublicKey getPublicKey(byte[] encodedKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
                encodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Expects DER-encoded PKCS#8 bytes, the format returned by getEncoded() on an RSA private key;
     * errors propagate.
     */
    public static PrivateKey getPrivateKey(byte[] encodedKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
                encodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Both texts are base-10 integers; non-digit text throws NumberFormatException before any key
     * is built.
     */
    public static PublicKey getPublicKey(String modulusText, String exponentText)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        BigInteger modulus = new BigInteger(modulusText);
        BigInteger publicExponent = new BigInteger(exponentText);

        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus,
                publicExponent);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Same as the public variant but with the private exponent, giving a key without CRT
     * parameters.
     */
    public static PrivateKey getPrivateKey(String modulusText, String exponentText)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        BigInteger modulus = new BigInteger(modulusText);
        BigInteger privateExponent = new BigInteger(exponentText);

        RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(
                modulus, privateExponent);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * 从字符串中加载公钥(Base64编码)
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        PublicKey encodePublicKey = null;
        try {
            // A null string raises a NullPointerException inside Base64.decode, reported as the
            // empty-key message. Invalid Base64 throws IllegalArgumentException, which is not
            // caught and reaches the caller unchanged.
            byte[] encoded = Base64.decode(publicKeyStr, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The cast holds for keys from an RSA KeyFactory; bytes that are not a valid X.509 RSA
            // key surface as the invalid-key message.
            encodePublicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(
                    encoded));

        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }

        return encodePublicKey;
    }

    /**
     * 从字符串中加载私钥(Base64编码)
     */
    public static PrivateKey loadPrivateKey(String privateKeyStr)
            throws Exception {
        PrivateKey encodePrivateKey = null;
        try {
            // Same error handling as loadPublicKey(String), but the text must be Base64 of PKCS#8
            // bytes, so an X.509 public key passed here fails as an invalid key.
            byte[] buffer = Base64.decode(privateKeyStr, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            encodePrivateKey = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);

        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
        return encodePrivateKey;
    }

    /**
     * 从文件中输入流中加载公钥
     */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        try {
            // Exceptions thrown by loadPublicKey(String) are plain Exception and pass through
            // untouched; only read errors and a null stream are rewrapped here.
            return loadPublicKey(readKey(in));
        } catch (IOException e) {
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            throw new Exception("公钥输入流为空");
        }
    }

    /**
     * 从文件中加载私钥
     */
    public static PrivateKey loadPrivateKey(InputStream in) throws Exception {
        try {
            // A null stream fails inside readKey when the reader is built, which produces the
            // null-stream message.
            return loadPrivateKey(readKey(in));
        } catch (IOException e) {
            throw new Exception("私钥数据读取错误");
        } catch (NullPointerException e) {
            throw new Exception("私钥输入流为空");
        }
    }

    /**
     * 读取密钥信息，跳过以'-'开头的首尾标记行
     */
    public static String readKey(InputStream in) throws IOException {
        // Uses the platform default charset and never closes the reader, so the caller keeps
        // ownership of the stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String readLine = null;
        StringBuilder sb = new StringBuilder();
        while ((readLine = br.readLine()) != null) {
            // Drops blank lines and every line whose first character is '-', such as BEGIN/END
            // marker lines.
            if (readLine.length() == 0 || readLine.charAt(0) == '-') {
                continue;
            } else {
                sb.append(readLine);
                // Each kept line is followed by '\r'. For a marker line, body lines A and B, and
                // an end marker, the result is "A\rB\r", which the loaders pass straight to
                // Base64.decode.
                sb.append('\r');
            }
        }

        // Empty input, or input made only of marker lines, returns an empty string.
        return sb.toString();
    }

    /**
     * 打印公钥信息
     */
    public static void printPublicKeyInfo(PublicKey pbk) {
        // A key that is not an RSAPublicKey throws ClassCastException here.
        RSAPublicKey rsaPbk = (RSAPublicKey) pbk;
        L.i("TestRSA", "----------RSAPublicKey----------");
        // Bit lengths are shown alongside the values; a 1024-bit key with exponent 65537 gives
        // Modulus.length=1024 and PublicExponent.length=17.
        L.i("TestRSA", "Modulus.length=" + rsaPbk.getModulus().bitLength());
        L.i("TestRSA", "Modulus=" + rsaPbk.getModulus().toString());
        L.i("TestRSA",
                "PublicExponent.length="
                        + rsaPbk.getPublicExponent().bitLength());
        L.i("TestRSA",
                "PublicExponent=" + rsaPbk.getPublicExponent().toString());
    }

    /**
     * 打印私钥信息
     */
    public static void printPrivateKeyInfo(PrivateKey pvk) {
        // Passes the full private exponent as decimal text to L.i; the same ClassCastException
        // rule as printPublicKeyInfo applies.
        RSAPrivateKey rsaPvk = (RSAPrivateKey) pvk;
        L.i("TestRSA", "----------RSAPrivateKey ----------");
        L.i("TestRSA", "Modulus.length=" + rsaPvk.getModulus().bitLength());
        L.i("TestRSA", "Modulus=" + rsaPvk.getModulus().toString());
        L.i("TestRSA",
                "PrivateExponent.length="
                        + rsaPvk.getPrivateExponent().bitLength());
        L.i("TestRSA",
                "PrivatecExponent=" + rsaPvk.getPrivateExponent().toString());
    }

    /**
     * 根据定义的key和exponent的类型，获取公钥
     * @param type 0 passport   1punch
     */
    public static String getPublicKey(int type) {
        // Both known types return the same digits as PASSPORT_RSA_ANDROID_PUBLIC_KEY, a modulus
        // only with no exponent; the custom static fields are not consulted.
        switch (type) {
            case TYPE_RSA_PUNCH:
                return "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
            case TYPE_RSA_PASSPORT:
                return "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
        }
        // Any other type, such as 2, returns an empty string rather than null.
        return "";
    }

}
