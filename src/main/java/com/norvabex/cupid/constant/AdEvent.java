package com.norvabex.cupid.constant;

/**
 * Ad event
 */
public enum AdEvent {
    /**
     * Video impression
     */
    AD_EVENT_IMPRESSION(0),

    /**
     * Video start
     */
    AD_EVENT_START(1),

    /**
     * Video stop
     */
    AD_EVENT_STOP(2),

    /**
     * Video complete
     */
    AD_EVENT_COMPLETE(3),

    /**
     * Skip
     */
    AD_EVENT_SKIP(4),

    /**
     * Video click
     */
    AD_EVENT_CLICK(5),

    /**
     * Click on the skip button of ad
     */
    AD_EVENT_SKIPBTN_CLICK(6),

    /**
     * Cashier is shown
     */
    AD_EVENT_CASHIER_SHOW(7),

    /**
     * Cashier is clicked
     */
    AD_EVENT_CASHIER_CLICK(8),

    /**
     * Cashier is closed
     */
    AD_EVENT_CACHIER_CLOSE(9),

    /**
     * Like
     */
    AD_EVENT_LIKE(10),

    /**
     * Dislike
     */
    AD_EVENT_UNLIKE(11),

    /**
     * Close
     */
    AD_EVENT_CLOSE(12),

    /**
     * WebView error caused by http error
     */
    AD_EVENT_WEBVIEW_HTTP_ERROR(13),

    /**
     * WebView error caused by timeout
     */
    AD_EVENT_WEBVIEW_TIMEOUT(14),

    /**
     * Skip rewarded for long viewing
     */
    AD_EVENT_LONG_VIEW_REWARD_SKIP(15),

    /**
     * Seek
     */
    AD_EVENT_SEEK(16);

    /**
     * The numeric code sent for each event is what value() returns. Codes now equal the ordinals
     * (0 to 16), but only value() should be used, because inserting a constant would shift
     * ordinals and not codes.
     */
    private int value;

    AdEvent(int value) {
        this.value = value;
    }

    /**
     * Returns the fixed code given in the constant's declaration.
     */
    public int value() {
        return this.value;
    }
}
