/*
 * Keeps one global int mode, and isLegacyMode is true only when it equals 1.
 */
package org.velreren.basecore.flag;

public class ModeFlag {
	
	@Deprecated
	public static void setMode(int mode) {
		ModeFlag.mode = mode;
	}

    @Deprecated
	public static boolean isLegacyMode() {
		return mode == 1;
	}

	private static int mode;
}
