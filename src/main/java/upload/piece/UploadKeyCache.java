/*
 * Keeps a static string map. removeKey drops one entry, re-creating the map if it is null and
 * ignoring empty keys.
 */
package upload.piece;

import android.text.TextUtils;

import java.util.HashMap;

public class UploadKeyCache {

    private static HashMap<String, String> keyValueMap = new HashMap<>();

    public static void removeKey(String uploadKey) {
        if (keyValueMap == null) {
            keyValueMap = new HashMap<>();
        }
        if (TextUtils.isEmpty(uploadKey)) {
            return;
        }
        keyValueMap.remove(uploadKey);
    }

}
