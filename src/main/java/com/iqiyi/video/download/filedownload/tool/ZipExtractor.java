/*
 * Walks every entry of the zip, checks that its canonical path stays under the zip's folder, then
 * creates directories or copies file contents into place. It returns true only when every entry
 * was written.
 */
package com.iqiyi.video.download.filedownload.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded zip into the folder it lies in. Entries that would land outside it are
 * refused.
 */
public class ZipExtractor {

    public static boolean unzip(String zipPath) {
        File zip = new File(zipPath);
        File dir = zip.getParentFile();
        // The parent is null for a bare file name with no folder.
        if (dir == null || !zip.isFile()) {
            return false;
        }
        try (ZipFile file = new ZipFile(zip)) {
            // The separator is appended so that a sibling such as /a/bc does not pass as being
            // inside /a/b.
            String root = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // e.g. with the folder /d/x, the entry ../y/f resolves to /d/y/f, does not start
                // with /d/x/, and the extraction stops with false; entries written before it stay.
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent folder is made here, since a zip may list files without their
                // directory entries.
                out.getParentFile().mkdirs();
                try (InputStream in = file.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // Any read or write failure, including an unreadable zip, returns false.
            return false;
        }
    }
}
