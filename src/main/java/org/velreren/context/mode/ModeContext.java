package org.velreren.context.mode;

/**
 * The app's area mode: "cn" (mainland) unless it is set to "tw".
 */
public class ModeContext {

    public static final String MODE_CN = "cn";
    public static final String MODE_TW = "tw";

    private static volatile String sMode = MODE_CN;

    public static void setMode(String mode) {
        sMode = MODE_TW.equals(mode) ? MODE_TW : MODE_CN;
    }

    public static String getMode() {
        return sMode;
    }

    public static boolean isTaiwanMode() {
        return MODE_TW.equals(sMode);
    }
}
