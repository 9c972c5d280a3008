// Stand-in for the lib7z native 7z extractor, which no registry serves: extracts with Apache
// Commons Compress instead. Returns 0 on success; on failure calls onError and returns its code.
package com.iqiyi.lib7z;

import android.content.res.AssetManager;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Z7Extractor {

    public static int extractFile(String archive, String destDir, IExtractCallback callback) {
        try (SevenZFile sevenZ = new SevenZFile(new File(archive))) {
            File dest = new File(destDir).getCanonicalFile();
            byte[] buf = new byte[8192];
            for (SevenZArchiveEntry entry; (entry = sevenZ.getNextEntry()) != null; ) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(dest.getPath() + File.separator)) {
                    throw new IOException("entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = sevenZ.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(-1, e.toString());
            }
            return -1;
        }
    }

    public static int extractFromAssets(AssetManager assets, String assetPath, String destDir, IExtractCallback callback) {
        String name = assetPath.startsWith("assets://") ? assetPath.substring(9) : assetPath;
        File temp = null;
        try (InputStream in = assets.open(name)) {
            temp = File.createTempFile("z7", ".7z");
            try (OutputStream os = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            }
            return extractFile(temp.getPath(), destDir, callback);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(-1, e.toString());
            }
            return -1;
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }
}
