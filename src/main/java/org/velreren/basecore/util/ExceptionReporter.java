/*
 * Passes a throwable with class name, method name, error code and extra text to one static
 * callback, or writes a warning to the debug log when no callback is set.
 */
package org.velreren.basecore.util;

import org.velreren.android.corejar.debug.DebugLog;

public class ExceptionReporter {
	
	public interface CommonInteract {
		void report(Throwable throwable, String clazzName, String methodName,
				String errorCode, String extra);
	}

	private static CommonInteract interact;
	private static final String TAG = "org.velreren.basecore.h.a";
	
	public static void report(Throwable throwable, String clazzName, String methodName,
			String errorCode, String extra) {
		if(interact != null)
			interact.report(throwable, clazzName, methodName, errorCode, extra);
		else
			DebugLog.warn(TAG, "iCommonInteract is NULL");
	}
}
