/*
 * Static helpers for request encoding: form URL encoding and decoding, MD5 and hex formatting, RSA
 * encryption of a password under the two embedded key constants, and a canonical parameter string
 * passed to Protect. The three map methods build the same string: keys in ascending order, null or
 * empty values written as empty, and pairs joined with '&'. The MD5 helpers chain: encode16BitMD5
 * slices encodeMD5, which hex-formats encodeMD5Byte.
 */
package com.iqiyi.passportsdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.passportsdk.api.Passport;
import com.velreren.Protect;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Cipher;

public class EncoderUtils {

    private static final String TAG = "EncoderUtils";
    /**
     * Decimal modulus, paired with the exponent below in encryptPassword; both are parsed by new
     * BigInteger and must stay base-10 digits.
     */
    public static final String PASSPORT_RSA_ANDROID_PUBLIC_KEY = "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    public static final String PASSPORT_RSA_ANDROID_EXPONENT = "65537";


    /**
     * 对{@link String}类型的参数进行Encode URL处理
     *
     * @param param 要编码的参数
     * @return 编码后结果
     */
    public static String encodeURL(String param) {
        try {
            // Form-encodes with UTF-8, so "a b&c" gives "a+b%26c". UTF-8 is always supported, so
            // the catch that returns the input unchanged should not run.
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * 解码，对{@link String}类型的参数进行Decode URL处理
     *
     * @param param 要解码的参数
     * @return 解码后结果
     */
    public static String decodeURL(String param) {
        try {
            // Reverses encodeURL; a malformed escape such as a lone '%' throws
            // IllegalArgumentException, which is not caught here.
            param = URLDecoder.decode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * 对{@link String}类型的参数进行MD5散列
     *
     * @param param 待散列参数
     * @return MD5散列结果
     */
    public static String encodeMD5(String param) {
        byte[] md5 = encodeMD5Byte(param);
        // Null input or a missing MD5 provider yields null bytes and thus an empty string.
        if (null == md5) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        for (byte aMd5 : md5) {
            // Pads bytes below 0x10 so each of the 16 bytes gives two lowercase hex digits, 32 in
            // all: 0x0a becomes "0a", not "a".
            if ((aMd5 & 0xff) < 0x10) {
                ret.append("0");
            }
            ret.append(Long.toString(aMd5 & 0xff, 16));
        }
        return ret.toString();
    }

    /**
     * 对{@link String}取散列，并截取第9到第24个字符
     *
     * @param param 待取散列的参数
     * @return 散列结果中间的16位
     */
    public static String encode16BitMD5(String param) {
        // Keeps hex characters 8 to 23 of the 32-character digest. Param must be non-null, because
        // the empty string returned for null is too short to slice.
        return encodeMD5(param).substring(8, 8 + 16);
    }

    public static byte[] encodeMD5Byte(String param) {
        if (null == param) {
            return null;
        }
        // Uses the platform default charset, so digests of non-ASCII text depend on it.
        byte[] data = param.getBytes();

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hex String表示
     *
     * @param token token
     * @param size  最少16进制位数，不足时前补0
     * @return Hex表示
     */
    public static String toHexStr(long token, int size) {
        // Left-pads only and never truncates: (255, 4) gives "00ff" and (255, 1) gives "ff". A
        // negative token gives its 16 two's-complement digits.
        String str = Long.toHexString(token);
        StringBuilder stringBuilder = new StringBuilder(str);
        while (stringBuilder.length() < size) {
            stringBuilder.insert(0, '0');
        }
        return stringBuilder.toString();
    }

    public static String encodeString2Hex(String str) {
        byte[] ba = str.getBytes();
        StringBuffer hexString = new StringBuffer();
        // Two lowercase hex digits per byte of the default-charset encoding: "AB" gives "4142".
        for (int i = 0; i < ba.length; i++) {
            String strTmp = Integer.toHexString(ba[i] & 0xFF);
            if (strTmp.length() == 1) {
                hexString.append("0" + strTmp);
            } else {
                hexString.append(strTmp);
            }
        }
        return hexString.toString();
    }

    public static String encryptPassword(String password) {
        try {
            // Encrypts the UTF-8 password bytes with raw RSA (ECB, no padding) under the key built
            // from the two constants. It then Base64-encodes them with Android's DEFAULT flags,
            // which wrap lines and add a trailing newline.
            byte[] plainText = password.getBytes("UTF8");
            BigInteger modBigInteger = new BigInteger(PASSPORT_RSA_ANDROID_PUBLIC_KEY);//modulus
            BigInteger exponentBigInteger = new BigInteger(PASSPORT_RSA_ANDROID_EXPONENT);//publicExponent
            RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modBigInteger, exponentBigInteger);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PrivateKey priv = fact.generatePrivate(rsaPrivateKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, priv);
            byte[] encText = cipher.doFinal(plainText);
            password = new String(Base64.encode(encText, Base64.DEFAULT), "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i("encryptPassword", "encryptPassword finished");
        return password;
    }

    public static String newSign(Map<String, String> paramsMap) {
        // The TreeMap sorts keys in String order and rejects a null key, so {b="2", a=null}
        // becomes "a=&b=2". The map must be non-empty for the trailing '&' removal to work. If
        // Protect.b throws, the joined string itself is returned.
        SortedMap<String, String> sortedParams = new TreeMap<>(paramsMap);
        StringBuilder sbuffer = new StringBuilder();
        for (String key : sortedParams.keySet()) {
            String value = sortedParams.get(key);
            sbuffer.append(key).append("=").append(defaultIfEmpty(value, "")).append("&");
        }
        sbuffer.deleteCharAt(sbuffer.length() - 1);
        try {
            return Protect.b(Passport.INSTANCE.getAppContext(), sbuffer.toString());
        } catch (Throwable t) {
            t.printStackTrace();
            return sbuffer.toString();
        }
    }

    public static String sign(Map<String, String> paramsMap) {
        // Builds the same sorted string as newSign and passes it to Protect.a; any Throwable
        // yields an empty string.
        SortedMap<String, String> sortedParams = new TreeMap<>(paramsMap);
        StringBuilder sbuffer = new StringBuilder();
        for (String key : sortedParams.keySet()) {
            String value = sortedParams.get(key);
            sbuffer.append(key).append("=").append(defaultIfEmpty(value, "")).append("&");

        }
        sbuffer.deleteCharAt(sbuffer.length() - 1);
        try {
            return Protect.a(Passport.INSTANCE.getAppContext(), sbuffer.toString());
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the same string and the same Protect.b call as newSign; only the fallback differs,
     * which here is an empty string.
     */
    public static String qdec(Map<String, String> paramsMap) {
        SortedMap<String, String> sortedParams = new TreeMap<>(paramsMap);
        StringBuilder sbuffer = new StringBuilder();
        for (String key : sortedParams.keySet()) {
            String value = sortedParams.get(key);
            sbuffer.append(key).append("=").append(defaultIfEmpty(value, "")).append("&");
        }
        sbuffer.deleteCharAt(sbuffer.length() - 1);
        try {
            return Protect.b(Passport.INSTANCE.getAppContext(), sbuffer.toString());
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    private static String defaultIfEmpty(String originStr, String defaultOringin) {
        return TextUtils.isEmpty(originStr) ? defaultOringin : originStr;
    }
}
