/*
 * Collects the parts of a multipart form: file or byte-array parts kept in the order they were
 * added, and text fields keyed by name. Both collections are created only on the first add of
 * their kind, so getFiles and getFields return null until then.
 */
package org.velreren.net.multipart;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipartParams {

    /**
     * Null until the first addFile or addBytes; a repeated part name is kept as a separate entry,
     * not merged.
     */
    List<FormPart> files = null;
    /**
     * Null until the first addField; as a HashMap it keeps no insertion order, and a repeated name
     * replaces the earlier value.
     */
    Map<String, String> fields = null;

    public void addFile(String name, String fileName, File file) {
        if (files == null) {
            files = new ArrayList<FormPart>();
        }
        FormPart part = new FormPart(name, fileName, file);
        files.add(part);
    }

    public void addBytes(String name, String fileName, byte[] bytes) {
        if (files == null) {
            files = new ArrayList<FormPart>();
        }
        FormPart part = new FormPart(name, fileName, bytes);
        files.add(part);
    }

    public void addField(String name, String value) {
        if (fields == null) {
            fields = new HashMap<String, String>();
        }
        fields.put(name, value);
    }

    public List<FormPart> getFiles() {
        return files;
    }

    public Map<String, String> getFields() {
        return fields;
    }


    /**
     * 表单组成部分
     */
    public static class FormPart {

        String name;
        String fileName;//上传的文件命名
        File file;
        byte[] bytes;

        /**
         * Exactly one of file and bytes is non-null, and the request builder checks file first to
         * choose where the part's content comes from.
         */
        public FormPart(String name,String fileName,File file){
            this.name = name;
            this.fileName = fileName;
            this.file = file;
            this.bytes = null;
        }

        public FormPart(String name,String fileName,byte[] bytes){
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
            this.file = null;
        }

    }


}
