package com.iqiyi.pushservice;

/**
 * The push channels. value() is the channel's number in broadcasts and stored lists; id, key and
 * secret are the vendor credentials of a channel, empty until the app sets them.
 */
public enum PushType {
    TIGASE_PUSH(2),
    MI_PUSH(4),
    HW_PUSH(5),
    FLYME_PUSH(7),
    OP_PUSH(8),
    VIVO_PUSH(9),
    PEC(12),
    DEVICE_SIGNAL_PUSH(13);

    private final int value;
    private String id;
    private String key;
    private String secret;

    PushType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * The type with this value, or null.
     */
    public static PushType fromValue(int value) {
        for (PushType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
