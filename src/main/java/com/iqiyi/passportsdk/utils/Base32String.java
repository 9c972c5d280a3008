package com.iqiyi.passportsdk.utils;

import org.apache.commons.codec.binary.Base32;

/**
 * Base32 text (RFC 4648) of bytes, as HttpUtils.encodeUid sends a uid.
 */
public class Base32String {

    public static String encode(byte[] data) {
        return new Base32().encodeAsString(data);
    }
}
