/*
 * Saves strings to the base_core_file store with commit set to true, and loads them with an empty
 * string as the default.
 */
package org.velreren.basecore.util;

import android.content.Context;

public class FileStorage {
	public static void saveString(Context context, String key, String value) {
		SharedPrefs.putString(context, key, value, "base_core_file", true);
	}
	
	public static String loadString(Context context, String key) {
		return SharedPrefs.getString(context, key, "", "base_core_file");
	}
}
