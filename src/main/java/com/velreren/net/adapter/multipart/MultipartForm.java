/*
 * Collects file parts and text fields for a multipart form. Both collections start as null and are
 * created on the first addFile or addField call. Until something is added, getParts and
 * getFormFields return null.
 */
package com.velreren.net.adapter.multipart;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipartForm {
	List<FormFile> parts = null;
	Map<String, String> formFields = null;
	
	public void addFile(String name, String fileName, File file) {
		if(parts == null) {
			parts = new ArrayList<FormFile>();
		}
		parts.add(new FormFile(name, fileName, file));
	}
	
	public Map<String, String> getFormFields() {
		return formFields;
	}

	public List<FormFile> getParts() {
		return parts;
	}

	public void addField(String key, String value) {
		if(this.formFields == null) {
			this.formFields = new HashMap<String, String>();
		}
		// A repeated field key replaces the earlier value, while files added with the same name
		// are kept as separate parts.
		this.formFields.put(key, value);
	}

	public static class FormFile {
		String name;
		String fileName;
		File file;
		byte[] bytes;
		public FormFile(String name, String fileName, File file) {
			this.name = name;
			this.fileName = fileName;
			this.file = file;
			this.bytes = null;
		}
		public byte[] getBytes() {
			return bytes;
		}
		public File getFile() {
			return file;
		}
		public String getName() {
			return name;
		}
		public String getFileName() {
			return fileName;
		}
	}
}
