/*
 * Persists user info as one JSON string under "key_user_info" in the store SpHelper.saveString
 * writes, and reads it back as a JSONObject. Reading is gated. In the main process it happens only
 * when PassportPrefs.getUserinfoFromSp is true; other processes always read.
 */
package com.iqiyi.psdk.base.storage;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSpStore {

    public static void saveUserInfo(HashMap<String, String> userInfoJson) {
        // Only null stops the save. An empty map is stored as "{}".
        if (userInfoJson == null) {
            PassportLog.log("PBUserSpStore--->", "userInfoJson is null or size is 0, so return");
            return;
        }

        // JSONObject serializes the map's string values, and String.valueOf gives its JSON text.
        String userInfoStr = String.valueOf(new JSONObject(userInfoJson));
        PassportLog.log("PBUserSpStore--->", "saveUserInfo is : " + userInfoStr);
        SpHelper.saveString("key_user_info", userInfoStr);
    }

    private static boolean shouldReadFromSp() {
        if (AppContext.isMainProcess()) {
            return PassportPrefs.getUserinfoFromSp();
        }
        return true;
    }

    public static JSONObject getCacheUserInfo() {
        if (!shouldReadFromSp()) {
            PassportLog.log("PBUserSpStore--->", "isReadUserInfoFromSp return false, so not read userinfo from sp");
            return null;
        }
        // An absent key yields "", which skips parsing and returns null.
        String userInfo = SpHelper.getString("key_user_info", "");
        PassportLog.log("PBUserSpStore--->", "getCacheUserInfo is : " + userInfo);
        if (!StringUtils2.isEmpty(userInfo)) {
            try {
                return new JSONObject(userInfo);
            } catch (JSONException e) {
                // Unparseable text is reported and treated the same as no cached value.
                PassportLog.log("PBUserSpStore--->", "getCacheUserInfo failed");
                ErrorReporter.report(e);
            }

        }
        return null;
    }

}
