package com.iqiyi.passportsdk.interflowclient.util;

import java.security.SecureRandom;

/**
 * The requester's side of a token hand-over from the authorizing app: a fresh key for each
 * request, and the token read back with it (TokenCodec.TOKEN_FAILED when it can't be).
 */
public class TokenExchanger {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static long newRequestKey() {
        long key;
        do {
            key = RANDOM.nextLong() & Long.MAX_VALUE;
        } while (key == 0);
        return key;
    }

    public static String exchangeToken(String encodedToken, long requestKey) {
        return TokenCodec.decode(encodedToken, requestKey);
    }
}
