package org.velreren.video.module.plugin.policy;

import android.text.TextUtils;

import com.velreren.baselib.security.DigestUtils;

import java.io.File;

public class PluginFileVerifier {

    /**
     * Verify plugin file
     *
     * @param path     path of the file
     * @param fileSize expected file length
     * @param md5      expected digest, compared ignoring case; an empty value fails the check
     * @return true if the file exists, has the expected length and the expected digest
     */
    public static boolean verifyFile(String path, long fileSize, String md5) {
        boolean misMatched = false;
        File file = new File(path);
        if (file.exists() && file.length() == fileSize && checkDigest(file, md5)) {
            misMatched = true;
        }
        return misMatched;
    }

    private static boolean checkDigest(final File file, String digest) {
        // The digest is computed even when the expected value is empty, though the check then
        // fails.
        String fileDigest = DigestUtils.digestFile(file);
        return !TextUtils.isEmpty(digest) && digest.equalsIgnoreCase(fileDigest);
    }

}
