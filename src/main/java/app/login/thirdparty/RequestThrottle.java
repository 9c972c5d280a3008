/*
 * Keeps process-wide static timing state for debouncing clicks and spacing requests.
 */
package app.login.thirdparty;

public class RequestThrottle {

    private static long lastClickTime;
    private static long lastRequestTime;

    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * A click within 2500 ms of the last accepted one is rapid and does not move the timestamp.
     * Clicks at 0, 1000 and 2600 ms therefore give false, true, false.
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 2500L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private static boolean isEnabled() {
        return enabled;
    }

    public static boolean shouldAllowRequest() {
        long currentTime = System.currentTimeMillis();
        boolean isRateLimit;
        // When enabled, every call is allowed. When disabled, a call is allowed only 8000 ms after
        // the last allowed one.
        if (isEnabled()) {
            isRateLimit = true;
        } else {
            isRateLimit = currentTime - lastRequestTime >= 8000L;
        }
        if (isRateLimit) {
            lastRequestTime = currentTime;
        }
        return isRateLimit;
    }

}
