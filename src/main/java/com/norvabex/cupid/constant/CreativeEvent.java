package com.norvabex.cupid.constant;

/**
 * Creative loading event
 */
public enum CreativeEvent {

    /**
     * Loading
     */
    CREATIVE_LOADING(0),

    /**
     * Loading succeeded
     */
    CREATIVE_SUCCESS(1),

    /**
     * Fail due to CDN HTTP error
     */
    CREATIVE_FAILURE_CDN_HTTP_ERROR(2),

    /**
     * Fail due to CDN timeout
     */
    CREATIVE_FAILURE_CDN_TIMEOUT(3),

    /**
     * Fail due to CDN parsing error
     */
    CREATIVE_FAILURE_CDN_PARSE_ERROR(4),

    /**
     * Fail due to HTTP error
     */
    CREATIVE_FAILURE_HTTP_ERROR(5),

    /**
     * Fail due to timeout
     */
    CREATIVE_FAILURE_TIMEOUT(6),

    /**
     * Fail due to data error
     */
    CREATIVE_FAILURE_DATA_ERROR(7);

    /**
     * Codes 0 and 1 are loading and success. Every code from 2 to 7 is a failure, with 2 to 4
     * CDN-side and 5 to 7 the general causes.
     */
    private int value;

    CreativeEvent(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
