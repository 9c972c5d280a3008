/*
 * Gives typed get and put helpers over PrefStore instances looked up by store name. Overloads
 * without a store name use default_sharePreference, and every store-name overload except remove
 * falls back to the matching default-store overload when the context, key or store name is
 * missing. Getters return the caller's default when arguments are invalid or no store comes back,
 * and setters then write nothing. A commit flag is handed to PrefStore unchanged, and overloads
 * without one pass false.
 */
package org.velreren.basecore.util;

import android.content.Context;
import android.text.TextUtils;

public class SharedPrefs {

    /**
     * Writes to default_sharePreference through putString2, with commit false.
     */
    public static void putString(Context con, String keyName, String value) {
        putString2(con, keyName, value, false);
    }

    /**
     * Removes the key from the named store.
     */
    public static void remove(Context con, String keyName, String spName) {
        // Unlike the setters, an empty store name does not fall back to default_sharePreference;
        // the call then does nothing. Removal passes false to PrefStore.
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if (prefStore != null) {
                prefStore.remove(keyName, false);
            }
        }
    }

    public static void putString2(Context con, String keyName, String value) {
        putString2(con, keyName, value, false);
    }

    /**
     * putString2 存到 default_sharePreference 中
     */
    public static void putString2(Context con, String keyName, String value, boolean commit) {
        // A null context or empty key writes nothing, while a null value is passed to PrefStore
        // unchanged.
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            // getInstance may give null, and the write is then skipped without error.
            if (prefStore != null) {
                prefStore.putString(keyName, value, commit);
            }
        }
    }

    /**
     * value is the default, returned when arguments are invalid or no store is found.
     */
    public static String getString(Context con, String keyName, String value) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if(prefStore != null){
            	return prefStore.getString(keyName, value);
            }
        }
        return value;
    }
    
    public static void putInt(Context con, String keyName, int value) {
        putInt(con, keyName, value, false);
    }

    /**
     * commit is forwarded to PrefStore.putInt untouched; what true changes is decided there.
     */
    public static void putInt(Context con, String keyName, int value, boolean commit) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if (prefStore != null) {
                prefStore.putInt(keyName, value, commit);
            }
        }
    }

    public static int getInt(Context con, String keyName, int defValue) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if(prefStore != null){
            	return prefStore.getInt(keyName, defValue);
            }
        }
        return defValue;
    }

    /**
     * Reads default_sharePreference and returns defValue when the context is null, the key is
     * empty or no store comes back.
     */
    public static float getFloat(Context con, String keyName, float defValue) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if(prefStore != null){
            	return prefStore.getFloat(keyName, defValue);
            }
        }
        return defValue;
    }

    public static long getLong(Context con, String keyName, long defValue) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if (prefStore != null) {
                return prefStore.getLong(keyName, defValue);
            }
        }
        return defValue;
    }

    public static void putLong(Context con, String keyName, long value, boolean commit) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if (prefStore != null) {
                prefStore.putLong(keyName, value, commit);
            }
        }
    }

    public static boolean getBoolean(Context con, String keyName, boolean defValue) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if(prefStore != null){
            	return prefStore.getBoolean(keyName, defValue);
            }
        }
        return defValue;
    }

    public static void putBoolean(Context con, String keyName, boolean value) {
        putBoolean(con, keyName, value, false);
    }

    public static void putBoolean(Context con, String keyName, boolean value, boolean commit) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if (prefStore != null) {
                prefStore.putBoolean(keyName, value, commit);
            }
        }
    }


    /**
     * Has the same effect as putBoolean with commit false, and serves as the fallback for the
     * overload that takes spName before value.
     */
    public static void putBoolean2(Context con, String keyName, boolean value) {
        if (con != null && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, "default_sharePreference");
            if (prefStore != null) {
                prefStore.putBoolean(keyName, value, false);
            }
        }
    }


    public static void putString(Context con, String keyName, String value,
                                 String spName) {
        putString(con, keyName, value, spName, false);
    }

    public static void putString(Context con, String keyName, String value, String spName, boolean commit) {
        // With context and key valid but spName empty, for example "", the string goes to
        // default_sharePreference instead. A null context or empty key reaches putString2, which
        // then writes nothing.
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if (prefStore != null) {
                prefStore.putString(keyName, value, commit);
            }
        } else {
            putString2(con, keyName, value, commit);
        }
    }

    public static String getString(Context con, String keyName,
                                   String value, String spName) {
        // Only invalid arguments fall back to the default store. A valid spName whose store lookup
        // returns null yields the default without trying default_sharePreference.
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if(prefStore != null){
            	return prefStore.getString(keyName, value);
            }
            return value;
        }
        // For example, a null spName reads keyName from default_sharePreference with the same
        // default.
        return getString(con,keyName,value);
    }

    public static void putInt(Context con, String keyName, int value, String spName) {
        putInt(con, keyName, value, spName, false);
    }

    public static void putInt(Context con, String keyName, int value, String spName, boolean commit) {
        // Checks the same conditions as the other setters in a different order, and the fallback
        // keeps the caller's commit flag.
        if (con != null && !TextUtils.isEmpty(spName) && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if (prefStore != null) {
                prefStore.putInt(keyName, value, commit);
            }
        } else {
            putInt(con, keyName, value, commit);
        }
    }

    public static int getInt(Context con, String keyName, int value,
                             String spName) {
        if (con != null && !TextUtils.isEmpty(spName) && !TextUtils.isEmpty(keyName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if(prefStore != null){
            	return prefStore.getInt(keyName, value);
            }
            return value;
        }
        // An empty spName reads from default_sharePreference; a null context or empty key ends
        // there with value returned.
        return getInt(con, keyName, value);
    }

    public static float getFloat(Context con, String keyName, float value,
                                 String spName) {
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if(prefStore != null){
            	return prefStore.getFloat(keyName, value);
            }
            return value;
        }
        // Falls back to the default-store getFloat, which returns value itself for a null context
        // or empty key.
        return getFloat(con, keyName, value);
    }

    public static void putBoolean(Context con, String keyName, boolean value,
                                  String spName) {
        putBoolean(con, keyName, value, spName, false);
    }

    public static void putBoolean(Context con, String keyName, boolean value,
                                  String spName, boolean commit) {
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if (prefStore != null) {
                prefStore.putBoolean(keyName, value, commit);
            }
        } else {
            // The fallback writes to default_sharePreference with the caller's commit flag.
            putBoolean(con, keyName, value, commit);
        }
    }

    /**
     * Differs from the five-argument overload above only in parameter order, with spName before
     * value. Java picks it by argument types, and it writes with commit false.
     */
    public static void putBoolean(Context con, String keyName, String spName, boolean value) {
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if (prefStore != null) {
                prefStore.putBoolean(keyName, value, false);
            }
        } else {
            // putBoolean2 gives the same default-store write with commit false.
            putBoolean2(con, keyName, value);
        }
    }

    public static boolean getBoolean(Context con, String keyName, boolean value,
                                     String spName) {
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if(prefStore != null){
            	return prefStore.getBoolean(keyName, value);
            }
            return value;
        }
        return getBoolean(con, keyName, value);
    }

    public static void putLong(Context con, String keyName, long value, String spName) {
        // Writes with commit false.
        putLong(con, keyName, value, spName, false);
    }

    public static void putLong(Context con, String keyName, long value, String spName, boolean commit) {
        // An empty spName routes to the default-store putLong with the same commit flag. For
        // example, putLong(con, "k", 5L, "", true) passes k=5 with commit true to the
        // default_sharePreference store.
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if (prefStore != null) {
                prefStore.putLong(keyName, value, commit);
            }
        } else {
            putLong(con, keyName, value, commit);
        }
    }

    public static long getLong(Context con, String keyName, long value,
                               String spName) {
        if (con != null && !TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(spName)) {
            PrefStore prefStore = PrefStore.getInstance(con, spName);
            if(prefStore != null){
            	return prefStore.getLong(keyName, value);
            }
            return value;
        }
        // Invalid arguments fall to the default-store getLong, so getLong(null, "k", 7L, "s")
        // returns 7L.
        return getLong(con, keyName, value);
    }

}
