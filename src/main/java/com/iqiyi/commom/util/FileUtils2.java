/*
 * Static helpers that delete a file by path, read a whole file into bytes, parse JSON text without
 * throwing, and turn a null string into an empty one.
 */
package com.iqiyi.commom.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils2 {
	public static void delete(String path) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns null when nothing exists at the path. Otherwise it sizes the buffer from the file's
	 * length, fills it with one read call, and returns it.
	 */
	public static byte[] readBytes(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		int len = (int) file.length();
		byte[] content = new byte[len];

		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			is.read(content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return content;
	}

	/**
	 * Text that JSONObject rejects gives null instead of an exception, so callers must check for
	 * null.
	 */
	public static JSONObject parseJson(String jsonString) {
		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
