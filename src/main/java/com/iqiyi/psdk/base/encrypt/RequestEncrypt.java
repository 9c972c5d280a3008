/*
 * Signs outgoing request parameters and also offers RSA encryption and a password digest. The
 * signing paths (appendEncryptParamsForGet, signParams) first add qd_sg, an MD5 of the seed from
 * generateSignSeed. They then add qd_sc, the ProtectUtils.protect result over the parameters
 * re-sorted by key with URL-encoded values (computeSortedSign). Last they add qd_sf, the
 * ProtectUtils.protectWithTimestamp result over the parameter string with qd_sc appended. The
 * order matters: qd_sg is inserted before qd_sc is computed, so qd_sc covers it, and qd_sc is
 * appended before qd_sf is computed, so qd_sf covers both. signTreeParams is a shorter variant
 * that adds only qd_sg and qd_sc.
 */
package com.iqiyi.psdk.base.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.context.ContextHolder;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.protect.ProtectUtils;
import com.velreren.baselib.security.DigestUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 文件描述：为客户端请求参数做加密
 */

public class RequestEncrypt {
    /*在GET请求后面拼接qd_sc qd_sg qd_sf */
    public static String appendEncryptParams(String url) {
        // Passing true means qd_sg is always added on this path.
        return appendEncryptParamsForGet(url, true);
    }

    /**
     * 对参数做保护签名，结果为空时上报一次
     * @param param
     * @param isEncrypt 为true时先对参数做URL编码
     * @return
     */
    private static String encryptParam(String param, boolean isEncrypt) {
        String qdSc;
        // With isEncrypt the whole joined string goes through encodeUrlComponent before protect.
        // computeSortedSign passes false because it has already encoded each value.
        if (isEncrypt) {
            qdSc = ProtectUtils.protect(StringUtils2.encodeUrlComponent(param));
        } else {
            qdSc = ProtectUtils.protect(param);
        }
        // An empty result is still returned, so callers append an empty qd_sc. The pingback only
        // records that it happened.
        if (StringUtils2.isEmpty(qdSc)) {
            PingbackSender.send("", "sc_np");
        }
        return qdSc;
    }

    /***
     * 将传入的参数做签名
     * 1、按照key值的正序排序。
     * 2、值做URL编码后把key值及相应值组成新字符串。
     * 3、对重组后的字符串做签名。
     * * @param input
     * * @return
     */
    private static String computeSortedSign(String input) {
        // Empty input is returned as is, without calling protect.
        if (StringUtils2.isEmpty(input)) {
            return input;
        }
        // TreeMap orders keys by String natural order, so "b=2&a=1" is signed as "a=1&b=2". A
        // repeated key keeps only its last value.
        Map<String, String> sortedParams = new TreeMap<String, String>();
        String[] pairs = input.split("&");
        int len = pairs.length;
        for (int i = 0; i < len; i++) {
            int equalIndex = pairs[i].indexOf("=");
            int valueIndex = pairs[i].length();
            // Pairs without '=' are dropped. A pair like "a=" is kept with an empty value, since
            // equalIndex + 1 equals the length.
            if (equalIndex != -1 && equalIndex + 1 <= valueIndex) {
                String key = pairs[i].substring(0, equalIndex);
                String value = pairs[i].substring(equalIndex + 1, valueIndex);
                value = StringUtils2.encodeUrlComponent(value);
                sortedParams.put(key, value);
            }
        }
        StringBuilder stringFormatFromTreeMap = new StringBuilder();// 需重组后的字符串
        Set set = sortedParams.entrySet(); // 已经由小到大排序的参数
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry param = (Map.Entry) it.next();
            String key = (String) param.getKey();
            String value = (String) param.getValue();
            stringFormatFromTreeMap.append(key).append("=").append(value).append("&");
        }
        // This trims the trailing '&'. If no pair contained '=', the builder is empty and
        // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        String sig = stringFormatFromTreeMap.deleteCharAt(stringFormatFromTreeMap.length() - 1).toString();
        PassportLog.log("PBEncrypt--->", "getQdScBySortParams: " + sig);
        // The values are already URL-encoded above, so the joined string is not encoded again.
        return encryptParam(sig, false);
    }

    /**
     * The result becomes qd_sf on both signing paths.
     */
    private static String hashString(String param) {
        return ProtectUtils.protectWithTimestamp(param);
    }

    public static String encryptDefault(String oldPWD) {
        return DigestUtils.digest(oldPWD);
    }

    /* appendEncryptParamsForGet 用来处理GET请求。对http请求GET 方法添加qd_sc qd_sg qd_sf */
    public static String appendEncryptParamsForGet(String url, boolean addSGparam) {

        // The seed is hashed even when addSGparam is false. Because the seed contains the current
        // time, each call yields a new qd_sg.
        String sg_value = StringUtils2.md5(generateSignSeed());
        // The +1 makes queryStart 0 when there is no '?'. For "h/p?b=2&a=1" the prefix is "h/p?"
        // and paramStr is "b=2&a=1". For "h/p" the prefix becomes "h/p?" and paramStr is "".
        int queryStart = url.indexOf('?') + 1;
        String PrefixStr = queryStart > 0 ? url.substring(0, queryStart) : url + "?";
        String paramStr = queryStart > 0 ? url.substring(queryStart) : "";
        // HashMap keeps the last value for a repeated key. The rebuilt query follows HashMap
        // iteration order, not input order, and values stay raw here.
        Map<String, String> param = new HashMap<String, String>();
        // An empty paramStr splits into one empty pair, which has no '=' and is skipped.
        String[] pairs = paramStr.split("&");
        int len = pairs.length;
        for (int i = 0; i < len; i++) {
            int equalIndex = pairs[i].indexOf("=");
            int valueIndex = pairs[i].length();
            if (equalIndex != -1 && equalIndex + 1 <= valueIndex) {
                String key = pairs[i].substring(0, equalIndex);
                String value = pairs[i].substring(equalIndex + 1, valueIndex);
                param.put(key, value);
            }
        }
        // This overwrites any qd_sg already in the URL.
        if (addSGparam) param.put("qd_sg", sg_value);

        StringBuilder stringFormatFromTreeMap = new StringBuilder();// 需重组后的字符串
        Set set = param.entrySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry pararm = (Map.Entry) it.next();
            String key = (String) pararm.getKey();
            String value = (String) pararm.getValue();
            stringFormatFromTreeMap.append(key).append("=").append(value).append("&");
        }
        // If the map is empty (no parameters and addSGparam false), deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        String sig = stringFormatFromTreeMap.deleteCharAt(stringFormatFromTreeMap.length() - 1).toString();
        // qd_sc is computed over a sorted, value-encoded copy. The string placed in the URL keeps
        // HashMap order and raw values.
        String sc_value = computeSortedSign(sig);
        String newParam = sig + "&qd_sc=" + sc_value;
        PassportLog.log("PBEncrypt--->", "appendEncrypParamsForGet: " + newParam);
        sig = newParam;
        // qd_sf covers the parameters plus the appended qd_sc.
        String qdSf = hashString(sig);

        // The builder is reused to assemble prefix + parameters + "&qd_sc=..." + "&qd_sf=...".
        stringFormatFromTreeMap.setLength(0);
        return stringFormatFromTreeMap.append(PrefixStr).append(sig).append("&qd_sf=").append(qdSf).toString();
    }



    /**
     * RSA加密后做Base64编码，失败时返回空串
     *
     * @param pinCode
     * @return
     */
    public static String rsaEncrypt(String pinCode) {
        // Null or empty input returns "" without touching the key configuration.
        if (TextUtils.isEmpty(pinCode)) {
            return "";
        }

        // The modulus comes from config as a decimal string. A value BigInteger cannot parse
        // throws NumberFormatException, which is not caught here. The exponent is fixed at 65537.
        String tempvalue = rsaEncryptWithKey(pinCode, new BigInteger(AppContext.getConfig().getRsaModulus()),
                new BigInteger("65537"));
        // rsaEncryptWithKey returns null on any failure it catches, and this maps that to "".
        if (TextUtils.isEmpty(tempvalue)) {
            return "";
        }
        return tempvalue;
    }


    /**
     * 对参数生成签名，签名结果替换原有参数
     *
     * @param param
     */
    public static void signParams(Map<String, String> param) {
        // 以deviceId + appkey + timestamp + userId 为签名种子，计算sg
        String sg = StringUtils2.md5(generateSignSeed());
        // This writes into the caller's map and replaces any existing qd_sg, before the string is
        // built so qd_sc and qd_sf cover it.
        param.put("qd_sg", sg);
        StringBuilder stringFormatFromTreeMap = new StringBuilder();// 需重组后的字符串
        // Join order follows the caller's map iteration order, and values are appended raw; a null
        // value is appended as "null".
        Set set = param.entrySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry pararm = (Map.Entry) it.next();
            String key = (String) pararm.getKey();
            String value = (String) pararm.getValue();
            stringFormatFromTreeMap.append(key).append("=").append(value).append("&");
        }
        // The map holds at least qd_sg, so the builder is never empty here.
        String sigString = stringFormatFromTreeMap.deleteCharAt(stringFormatFromTreeMap.length() - 1).toString();
        String qdSc = computeSortedSign(sigString);
        String encryptString = sigString + "&qd_sc=" + qdSc;
        PassportLog.log("PBEncrypt--->", "sigString is : " + encryptString);
        String qdSf = hashString(encryptString);
        // Afterwards the caller's map holds exactly two entries: qd_sf and encrypt_str, the full
        // query string including qd_sc.
        param.clear();
        param.put("qd_sf", qdSf);
        param.put("encrypt_str", encryptString);
    }

    public static void signTreeParams(TreeMap<String, String> param) {
        // Unlike signParams, the seed is stored as is, without MD5.
        String sg = generateSignSeed();
        param.put("qd_sg", sg);
        StringBuilder stringFormatFromTreeMap = new StringBuilder();// 需重组后的字符串
        Set set = param.entrySet(); // 已经由小到大排序的参数
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry pararm = (Map.Entry) it.next();
            String key = (String) pararm.getKey();
            String value = (String) pararm.getValue();
            // Values that StringUtils2.isEmpty reports as empty are written as "".
            if (StringUtils2.isEmpty(value)) {
                value = "";
            }
            stringFormatFromTreeMap.append(key).append("=").append(value).append("&");
        }
        String sigString = stringFormatFromTreeMap.deleteCharAt(stringFormatFromTreeMap.length() - 1).toString();
        // The TreeMap already supplies key order, so this protects the joined string directly. The
        // values are not URL-encoded first, and no qd_sf is produced.
        String qdSc = encryptParam(sigString, false);
        // The other entries, including qd_sg, stay in the caller's map.
        param.put("qd_sc", qdSc);
    }

    /**
     * 签名种子：deviceId-appKey-时间戳-userId
     */
    private static String generateSignSeed() {
        // This gives four dash-separated parts, e.g. "d-k-1234-u". When there is no login response
        // the user id is "", so the seed ends with "-".
        return String.format("%s-%s-%s-%s", ContextHolder.getDeviceId(), ContextHolder.getAppKey(),
                System.currentTimeMillis() + "", AppContext.getCurrentUser().getLoginResponse() != null ?
                        AppContext.getCurrentUser().getLoginResponse().getUserId() : "");
    }


    /**
     * 用给定的模数和指数做RSA加密并Base64编码，失败时返回null
     *
     * @param str
     * @return
     */
    private static String rsaEncryptWithKey(String str, BigInteger bigIntegerN, BigInteger bigIntegerE) {
        // This stays null if any caught exception occurs before the final assignment.
        String valueStr = null;
        try {
            byte[] dataToEncrypt;
            dataToEncrypt = str.getBytes("UTF-8");
            // The key is built as an RSAPrivateKeySpec from the given modulus and exponent.
            RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(bigIntegerN, bigIntegerE);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PrivateKey privKey = factory.generatePrivate(rsaPrivateKeySpec);
            // Raw RSA without padding means the UTF-8 bytes must fit within the modulus size for
            // doFinal to succeed.
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, privKey);
            byte[] encryptedBytes = cipher.doFinal(dataToEncrypt);
            // NO_WRAP keeps the Base64 text on one line.
            byte[] temp = Base64.encode(encryptedBytes, Base64.NO_WRAP);
            valueStr = new String(temp, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            PassportLog.log("PBEncrypt--->", e.getMessage());
        } catch (InvalidKeyException e) {
            PassportLog.log("PBEncrypt--->", e.getMessage());
        } catch (NoSuchPaddingException e) {
            PassportLog.log("PBEncrypt--->", e.getMessage());
        } catch (BadPaddingException e) {
            PassportLog.log("PBEncrypt--->", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            PassportLog.log("PBEncrypt--->", e.getMessage());
        } catch (InvalidKeySpecException e) {
            PassportLog.log("PBEncrypt--->", e.getMessage());
        } catch (IllegalBlockSizeException e) {
            PassportLog.log("PBEncrypt--->", e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            PassportLog.log("PBEncrypt--->", e.getMessage());
        }
        return valueStr;

    }


}
