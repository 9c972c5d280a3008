package org.velreren.android.corejar.delivery.mode;

import org.velreren.context.mode.ModeContext;

/**
 * The area mode as delivery reports it: only a mode other than the default mainland one is added.
 */
public class ModeHolder {

    public static boolean hasMode() {
        return ModeContext.isTaiwanMode();
    }

    public static String getMode() {
        return ModeContext.getMode();
    }
}
