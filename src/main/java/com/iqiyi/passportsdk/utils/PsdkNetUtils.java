/*
 * Answers connectivity questions from the active NetworkInfo, checks typed text (empty, email,
 * phone, display length), reads package and device facts, and writes profile edits into the
 * current user. The network methods form a chain: getNetworkInfo gives the active network,
 * getAvailableNetWorkInfo keeps it only when it is connected, and isOnline, isNetworkAvailable and
 * getNetworkType build on that. The email and phone checks start from isEmpty, so null, "" and the
 * text "null" fail each of them. Many methods are plain aliases of another.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Network, input-check and small device helpers of the passport SDK.
 */
public class PsdkNetUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Exactly 11 digits beginning with 1, with no spaces, plus sign or area prefix; for example
     * "12345678901" matches.
     */
    private static final Pattern CN_MOBILE = Pattern.compile("^1\\d{10}$");

    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and then the result is null rather than an exception.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static NetworkInfo getNetworkInfo(Activity activity) {
        return getNetworkInfo((Context) activity);
    }

    /** The active network when it is connected, else null. */
    public static NetworkInfo getAvailableNetWorkInfo(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isOnline(Context context) {
        return getAvailableNetWorkInfo(context) != null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static String getNetworkType() {
        NetworkInfo info = getAvailableNetWorkInfo(AppContext.getContext());
        if (info == null) {
            return "-1";
        }
        // Wi-Fi reports "1", any other connected network reports its numeric subtype as text, and
        // with no connected network the method returns "-1" above.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : String.valueOf(info.getSubtype());
    }

    public static boolean isEmpty(String str) {
        // The text "null" in any letter case also counts as empty, so "NULL" fails every check
        // built on this method.
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmail(String str) {
        return !isEmpty(str) && EMAIL.matcher(str).matches();
    }

    public static boolean isValidEmail(String str) {
        return isEmail(str);
    }

    public static boolean matchesPhoneFormat(String phone) {
        return !isEmpty(phone) && CN_MOBILE.matcher(phone).matches();
    }

    public static boolean isValidPhone(String phone) {
        return matchesPhoneFormat(phone);
    }

    /** Mainland numbers (area code 86 or none) need the 11-digit form; others just digits. */
    public static boolean isValidPhone(String areaCode, String phone) {
        // A missing area code counts as mainland, so ("", "12345678901") takes the 11-digit check,
        // while ("852", "12345") only needs to be all digits.
        if (isEmpty(areaCode) || "86".equals(areaCode)) {
            return matchesPhoneFormat(phone);
        }
        // TextUtils.isDigitsOnly accepts any Unicode digit and sets no length limit.
        return !isEmpty(phone) && TextUtils.isDigitsOnly(phone);
    }

    public static boolean isValidPhoneWithArea(String areaCode, String phone) {
        return isValidPhone(areaCode, phone);
    }

    public static boolean isPhoneNumberValid(String areaCode, String phone) {
        return isValidPhone(areaCode, phone);
    }

    /** Counts an ASCII character as 1 and any other character as 2. */
    public static int getCharLength(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            // Java chars are UTF-16 units, so "ab中" gives 1+1+2=4, and a character outside the
            // basic plane counts 4 because it takes two units.
            len += str.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    public static int countLength(String str) {
        return getCharLength(str);
    }

    public static int getTextLength(String str) {
        return getCharLength(str);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case maps to false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static long getAppUpdateTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.lastUpdateTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getCallingPackage(Activity activity) {
        return activity == null ? null : activity.getCallingPackage();
    }

    public static boolean isDeviceRooted() {
        // Only checks whether an su file exists at these three paths; it never tries to run it.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOneKeyAvailable(String token) {
        return !isEmpty(token);
    }

    /** Web login is used where the WeChat app is not installed. */
    public static boolean shouldUseWebLogin(Activity activity) {
        return !isAppInstalled(activity, "com.tencent.mm");
    }

    /** Weibo web login is used where the Weibo app is not installed. */
    public static boolean useSinaWebLogin(Activity activity) {
        return !isAppInstalled(activity, "com.sina.weibo");
    }

    public static String getRpage(int loginType) {
        // For example, login type 29 gives "sns_login_29".
        return "sns_login_" + loginType;
    }

    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        // When the http.agent system property is unset, the result is "Android " followed by
        // Build.VERSION.RELEASE.
        return ua != null ? ua : "Android " + Build.VERSION.RELEASE;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException from close is caught and passed to L.error; a runtime
                // exception still propagates.
                closeable.close();
            } catch (IOException e) {
                L.error("PsdkNetUtils", e.toString());
            }
        }
    }

    /** Writes the edited profile fields into the logged-in user and stores it. */
    public static void saveUserInfo(String cookie, String nickname, String description, String timeBirthDate, String strBirthDate, String province) {
        UserInfo userInfo = AppContext.getCurrentUser();
        // With no logged-in user or no login response, nothing is changed or saved.
        if (userInfo == null || userInfo.getLoginResponse() == null) {
            return;
        }
        UserInfo.LoginResponse response = userInfo.getLoginResponse();
        if (!isEmpty(nickname)) {
            response.uname = nickname;
        }
        // Unlike nickname, birthday and province, which keep their old value when the input is
        // empty or "null", the intro is written whenever it is non-null, so an empty string clears
        // it.
        if (description != null) {
            response.self_intro = description;
        }
        if (!isEmpty(strBirthDate)) {
            response.birthday = strBirthDate;
        }
        if (!isEmpty(province)) {
            response.province = province;
        }
        AppContext.saveUserInfo(userInfo);
    }
}
