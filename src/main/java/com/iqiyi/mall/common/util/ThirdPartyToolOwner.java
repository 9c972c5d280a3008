/*
 * Holds one shared Gson and two MessageDigest instances, MD5 and SHA-1, in a lazily created
 * singleton, and turns digests into lowercase hex strings. Because the digests are shared, getMD5
 * and getSHA1 lock on the class while resetting, updating and reading them.
 */
package com.iqiyi.mall.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.security.MessageDigest;

public class ThirdPartyToolOwner {
    private Gson gson;
    /**
     * These stay null if the algorithm lookup fails; getMD5 and getSHA1 then return their input
     * unchanged.
     */
    private MessageDigest md5 = null;
    private MessageDigest sha1 = null;

    private ThirdPartyToolOwner() {
        gson = new Gson();
        try {
            md5 = MessageDigest.getInstance("MD5");
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ThirdPartyToolOwner getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final static class InstanceHolder {
        private final static ThirdPartyToolOwner INSTANCE = new ThirdPartyToolOwner();
    }

    private String calculateMessage(MessageDigest messageDigest, String message) {
        try {
            // Resetting first keeps bytes left from an earlier call out of this digest. On any
            // exception the original message is returned instead of a hash.
            messageDigest.reset();
            messageDigest.update(message.getBytes("UTF-8"));
            return getString(messageDigest.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return message;
    }

    private String getString(byte[] bytes) {
        StringBuilder hash = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // Masking gives the unsigned value 0 to 255. Values below 16 get a leading zero so
            // each byte is two hex characters; for example, 10 becomes "0a". MD5 output is
            // therefore 32 characters and SHA-1 output 40.
            int c = aByte & 0xFF;
            if (c < 16) {
                hash.append("0");
            }
            hash.append(String.format("%s", Integer.toHexString(c)));
        }
        return hash.toString();
    }

    public Gson getGson() {
        return gson;
    }

    public String getMD5(String message) {
        String result = message;
        synchronized (ThirdPartyToolOwner.class) {
            // Null or empty input is returned as is.
            if (md5 == null || TextUtils.isEmpty(message)) {
                return result;
            }
            result = calculateMessage(md5, message);
        }
        return result;
    }

    public String getSHA1(String message) {
        String result = message;
        synchronized (ThirdPartyToolOwner.class) {
            if (sha1 == null || TextUtils.isEmpty(message)) {
                return result;
            }
            result = calculateMessage(sha1, message);
        }
        return result;
    }

}
