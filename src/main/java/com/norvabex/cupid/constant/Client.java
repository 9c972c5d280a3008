/*
 * Maps each client type constant to a fixed integer code, numbered 1 to 10 in declaration order,
 * which value() returns.
 */
package com.norvabex.cupid.constant;

/**
 * Client type values
 */
public enum Client {
    CLIENT_PPS(1),
    CLIENT_A71(2),
    CLIENT_XIAOMI(3),
    CLIENT_A71_CARTOON(4),
    CLIENT_A71_HEADLINES(5),
    CLIENT_A71_VR(6),
    CLIENT_A71_TVGUO(7),
    CLIENT_A71_PAOPAO(8),
    CLIENT_A71_COMIC(9),
    CLIENT_A71_INNER_NOAD(10);

    private int value;

    Client(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
