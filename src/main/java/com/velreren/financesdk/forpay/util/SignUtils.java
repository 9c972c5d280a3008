/*
 * Produces lowercase hex MD5 digests and request signatures. To sign, the parameters are sorted by
 * key and joined as key=value pairs separated by "&". The secret is appended with no separator and
 * the whole string is hashed. signParams always skips empty values; signParamsFiltered skips empty
 * keys or values only when asked to. Both return null for a null map or an empty secret.
 */
package com.velreren.financesdk.forpay.util;

import android.text.TextUtils;

import com.velreren.financesdk.forpay.log.PayLog;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SignUtils {
    /**
     * Lookup table from each 4-bit value (0–15) to its lowercase hex character.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * md5加密
     *
     * @param str 待加密的字符串
     * @return md5加密的值，失败时返回原字符串
     */
    public static String md5Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // A null str throws inside the try and falls through to "return str", which yields
            // null.
            md.update(str.getBytes("UTF-8"));
            byte[] bs = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bs.length; i++) {
                // Masking with 15 after the shift drops the sign extension of negative bytes. For
                // example, byte -1 becomes the characters "f" and "f".
                sb.append(HEX_DIGITS[(bs[i] >> 4) & 15]);
                sb.append(HEX_DIGITS[bs[i] & 15]);
            }

            return sb.toString();
        } catch (Exception ignore) {
        }

        // On any failure the input text is returned unchanged rather than a digest.
        return str;
    }

    /**
     * 签名参数
     *
     * @param params 参数集合
     * @param secret 追加在参数之后的密钥
     */
    public static String signParams(Map<String, String> params, String secret) {
        if (params == null || TextUtils.isEmpty(secret)) {
            return null;
        }

        Set<String> keySet = params.keySet();
        int n = keySet.size();
        String[] keyArray = new String[n];

        keySet.toArray(keyArray);
        // Sorting the keys makes the string independent of map iteration order. For example, {b=2,
        // a=1} with secret "s" hashes "a=1&b=2s".
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < n; ++i) {
            String key = keyArray[i];
            if (!TextUtils.isEmpty(params.get(key))) {
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));
                sb.append("&");
            }
        }
        if (sb.length() > 0) {
            // Removes the trailing "&" so the secret follows the last value directly.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(secret);
        try {
            return md5Hex(sb.toString());
        } catch (Exception e) {
            PayLog.error(e);
            return null;
        }
    }

    /**
     * 签名参数
     *
     * @param params 参数集合
     * @param secret 追加在参数之后的密钥
     */
    public static String signParamsFiltered(Map<String, String> params, String secret, boolean filterNullParams) {
        if (params == null || TextUtils.isEmpty(secret)) {
            return null;
        }

        Set<String> keySet = params.keySet();
        int n = keySet.size();
        String[] keyArray = new String[n];

        keySet.toArray(keyArray);
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < n; ++i) {
            String key = keyArray[i];
            // With filterNullParams false, every key is written, and StringBuilder appends a null
            // value as the text "null".
            if (!filterNullParams || (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(params.get(key)))) {
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));
                sb.append("&");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(secret);
        try {
            return md5Hex(sb.toString());
        } catch (Exception e) {
            PayLog.error(e);
            return null;
        }
    }
}
