package com.heytap.mcssdk.h;

/**
 * Stand-in for the OPPO push alias/tag result (vendor SDK, a host).
 */
public class f_2 {
    private final String content;

    public f_2(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
