/*
 * Singleton front for one named SharedPrefs store that holds upload keys and records. With a null
 * context, writes and removes do nothing and reads return the given default.
 */
package upload.piece;

import android.content.Context;

import org.velreren.basecore.util.SharedPrefs;

public class UploadPrefs {

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance.
     */
    private static class InstanceHolder {
        private static UploadPrefs INSTANCE = new UploadPrefs();
    }

    public static UploadPrefs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        // Null is stored as "", so the store is never handed a null value.
        if (value == null) {
            value = "";
        }

        SharedPrefs.putString(context, key, value, "qiyi_upload_pref");
    }

    public String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return SharedPrefs.getString(context, key, defaultValue, "qiyi_upload_pref");
    }

    public void remove(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPrefs.remove(context, key, "qiyi_upload_pref");
    }

}
