/*
 * Static helpers that the passport account pages call for string checks (blank, digits, phone,
 * email, ID card), URL and MD5 encoding, version comparison, reading intent and bundle extras
 * without letting unparcel errors escape, device, ROM and network facts, keyboard and view tweaks,
 * and HTML link text. Most checks build on isBlank, which also treats the text "null" as empty,
 * and the ROM checks all read hidden system properties through getSystemProperty by reflection.
 * Most failures are passed to ErrorReporter or PassportLog and replaced by a default such as "",
 * null, false or -1 rather than thrown. The only mutable shared state is mainHandler, bound to the
 * main looper when the class loads.
 */
package com.iqiyi.psdk.base.prefs;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.iqiyi.passportsdk.interflowclient.util.AuthAppRegistry;
import com.iqiyi.passportsdk.zalvofen.core.CallerInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.encrypt.RequestEncrypt;
import com.iqiyi.psdk.base.session.UserSession;
import com.velreren.baselib.collection.MapUtils;
import com.velreren.baselib.utils.IdCardUtils;
import com.velreren.baselib.utils.app.IntentUtils;
import com.iqiyi.passportsdk.utils.DeviceUtils;
import com.velreren.baselib.utils.display.OrientationCompat;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.deviceid.DeviceIdProvider;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.context.QyContext;
import org.velreren.context.cache.CloudResCache;
import org.velreren.context.license.LicenseChecker;
import org.velreren.context.theme.ThemeUtils;
import org.velreren.context.utils.IntentDispatcher;

/**
 * 字符串和常用工具类
 */
public class StringUtils2 {

    /**
     * Link span that setHtmlText puts in place of each HTML URLSpan, so a tap goes through the app
     * router instead of the system's URL handling.
     */
    private static class UrlClickableSpan extends ClickableSpan {
        private String url;

        public UrlClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            // The bundle asks the router for a web page of the stored url with no title. saveState
            // hands the request over rather than opening a browser from here.
            Bundle bundle = new Bundle();
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", url);
            AppContext.getRouter().saveState(bundle);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

    }

    /**
     * True only when a running process has exactly this name; a null ActivityManager or process
     * list counts as not running.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
            if (processInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    if (TextUtils.equals(processInfo.processName, processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves the label resource through the context's own resources. A labelRes of 0 makes
     * getString throw a runtime exception, which is reported, and "" is returned.
     */
    public static String getAppLabel(Context context) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                return context.getResources().getString(pinfo.applicationInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.report(e);
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return "";
    }

    /**
     * Blank input, including the text "null", gives "". URLEncoder uses form encoding, so "a b&c"
     * becomes "a+b%26c".
     */
    public static String encodeUrlComponent(String value) {
        if (isBlank(value)) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.report(e);
            return "";
        }
    }

    public static String getDeviceIdentifier(Context context) {
        return DeviceUtils.getDeviceName();
    }

    public static String getEncodedDeviceName() {
        // The model name is URL-encoded here, so callers get it ready for a query string.
        return encodeUrlComponent(com.velreren.baselib.utils.device.DeviceInfoUtils.getModel());
    }

    /**
     * Both parts must be present and the number all ASCII digits. Prefix "86" needs exactly 11
     * digits and "886" exactly 10; any other prefix passes on the digits check alone.
     */
    public static boolean isValidPhone(String localNumberPrefix, String localNumber) {
        if (TextUtils.isEmpty(localNumberPrefix) || TextUtils.isEmpty(localNumber)) {
            return false;
        }
        if (!isNumeric(localNumber)) {
            return false;
        }
        if ("86".equals(localNumberPrefix)) {
            return localNumber.length() == 11;
        } else if ("886".equals(localNumberPrefix)) {
            return localNumber.length() == 10;
        }
        return localNumber.length() != 0;
    }

    public static boolean isValidEmail(String str) {
        if (isBlank(str)) {
            return false;
        }
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"); // 对邮箱的正则表达式
        Matcher mc = pattern.matcher(str);
        return mc.matches();
    }

    /** Null or "" (unlike isBlank, the text "null" is not empty). */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // Compared case-insensitively, so "NULL" and "Null" count as blank just as null and "" do;
        // isEmpty above does not.
        return (str == null || "".equals(str) || "null".equalsIgnoreCase(str)) ? true : false;
    }

    public final static String appPackage = "com.velreren.video";
    public final static String tvPackage = "tv.pps.mobile";

    /**
     * Exact match against appPackage; isDarkModeEnabled uses this to pick the host's own theme
     * check.
     */
    public static boolean isAppPackage(Context context) {
        String packageName = context.getPackageName();
        return appPackage.equals(packageName);
    }

    /**
     * 判断输入的字符串是否为纯数字
     */
    public static boolean isNumeric(String str) {
        // Blank input is rejected first because "[0-9]*" with matches() would accept the empty
        // string. Only ASCII 0-9 pass, and signs, spaces or decimal points fail.
        if (isBlank(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Returns the digest as 32 lower-case hex characters. Each byte is masked with 0xFF so
     * negative bytes give two hex digits, and one-digit values are padded: byte 0x0a gives "a",
     * written as "0a". If MD5 or UTF-8 is unavailable, the input is returned unchanged.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(str.getBytes("UTF-8"));
            byte[] md = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < md.length; i++) {
                if (Integer.toHexString(0xFF & md[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & md[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & md[i]));
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            ErrorReporter.report(e);
        }
        return str;
    }

    public static boolean isTvPackage(Context context) {
        String packageName = context.getPackageName();
        return tvPackage.equals(packageName);
    }

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_EMUI_VERSION_NAME = "ro.build.version.emui";
    private static final String KEY_FLYME_BUILD = "ro.build.display.id";

    /**
     * Reads the version only after isMiui confirms the property is present, so devices without it
     * get "".
     */
    public static String getMiuiVersion() {
        return isMiui() ? getSystemProperty(KEY_MIUI_VERSION_NAME, "") : "";
    }

    public static boolean isWeChatInstalled(Context context) {
        // Asks the package manager for the package named by the fixed string; only
        // NameNotFoundException counts as not installed, and it is logged rather than reported.
        try {
            if (context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES) != null)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            PassportLog.log("PBUtils", e.getMessage());
        }
        return false;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getQiyiId() {
        return QyContext.getQiyiId(AppContext.getContext());
    }

    public static String getQyContextMValue() {
        return QyContext.getQyContextMValue(AppContext.getContext());
    }

    /**
     * The vendor checks run in this order, and the first property that is present decides the
     * text. The version getters run their own check again, so each property is read twice; without
     * any vendor property the Android release string is returned.
     */
    public static String getOsDisplayName() {
        if (isMiui()) {
            return getMiuiVersion();
        }
        if (isEmui()) {
            return getEmuiVersion();
        }
        if (isFlyme()) {
            return getFlymeBuildId();
        }
        return getAndroidVersion();
    }

    public static boolean isEmui() {
        // TextUtils.isEmpty is used here, so a property holding the text "null" still counts as
        // present, unlike in isMiui and isEmuiReflect.
        return !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION_NAME, ""));
    }

    public static boolean isFlyme() {
        String displayId = getBuildDisplayId();
        // Lower-cases the display id with the default locale and searches for the marker text
        // inside it; getBuildDisplayId returns "" when the property is unset, so this never sees
        // null from that path.
        return displayId.toLowerCase().contains("flyme");
    }

    /**
     * Same test as isEmui, but it calls the one-argument SystemProperties.get directly and uses
     * isBlank. Any reflection failure is reported and gives false.
     */
    public static boolean isEmuiReflect() {
        boolean result = false;
        try {
            Class classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[]{String.class});
            getMethod.setAccessible(true);
            String apiLevel = (String) getMethod.invoke(null, KEY_EMUI_VERSION_NAME);
            result = !isBlank(apiLevel);
        } catch (ClassNotFoundException e) {
            ErrorReporter.report(e);
        } catch (NoSuchMethodException | SecurityException e) {
            ErrorReporter.report(e);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            ErrorReporter.report(e);
        }
        return result;
    }

    public static boolean isMiui() {
        return !isBlank(getSystemProperty(KEY_MIUI_VERSION_NAME, ""));
    }

    /**
     * Looks up the current session's package in the registered caller map; the caller must be
     * registered with a non-blank package name that also appears, exactly, in the comma list
     * stored under package record 2.
     */
    public static boolean isCallerAuthorized() {
        CallerInfo registedCaller = AuthAppRegistry.getCallerMap().get(UserSession.getInstance().getPackageName());
        String allowedAppList = PassportPrefs.getPackageRecord(2);
        if (registedCaller == null || isBlank(registedCaller.packageName))
            return false;
        if (!isInCommaList(allowedAppList, registedCaller.packageName))
            return false;
        return true;
    }

    public static boolean isProtocolAgreed() {
        boolean result = LicenseChecker.isLicensed();
        if (!result) {
            PassportLog.log("PBUtils", "isProtocolAgreed result is false");
        }
        return result;
    }


    /**
     * The name is read only when the BLUETOOTH permission is granted and an adapter exists, and
     * errors from getName are reported. A blank result, including "null", falls back to the
     * URL-encoded device model.
     */
    public static String getBluetoothName() {
        String bluetoothName = null;
        if (androidx.core.content.ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.BLUETOOTH) ==
                PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                try {
                    bluetoothName = adapter.getName();
                } catch (NullPointerException e) {
                    ErrorReporter.report(e);
                } catch (SecurityException e) {
                    ErrorReporter.report(e);
                }
            }
        }

        if (isBlank(bluetoothName)) {
            return getEncodedDeviceName();
        } else {
            return bluetoothName;
        }
    }

    private static String getBuildDisplayId() {
        return getSystemProperty(KEY_FLYME_BUILD, "");
    }

    /**
     * Returns the raw display id only when it contains the marker that isFlyme looks for,
     * otherwise "".
     */
    public static String getFlymeBuildId() {
        return isFlyme() ? getSystemProperty(KEY_FLYME_BUILD, "") : "";
    }

    /**
     * 将 String 转成 Int。
     */
    public static int parseIntSafe(String string) {
        // Delegates to the base library with 0 as the fallback for text that does not parse.
        return com.velreren.baselib.utils.StringUtils.toInt(string, 0);
    }

    public static String getEmuiVersion() {
        return isEmui() ? getSystemProperty(KEY_EMUI_VERSION_NAME, "") : "";
    }

    /**
     * Calls the hidden static SystemProperties.get(key, default) by reflection; the receiver
     * passed to invoke is ignored for a static method. Unset keys come back as defaultValue, and
     * any caught reflection failure is reported and also leaves defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (ClassNotFoundException e) {
            ErrorReporter.report(e);
        } catch (NoSuchMethodException | SecurityException e) {
            ErrorReporter.report(e);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            ErrorReporter.report(e);
        }
        return value;
    }

    /**
     * Null-safe equality: two nulls are equal, and one null against a non-null string is not.
     */
    public static boolean isEqualNullable(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        } else if (str1 != null && str2 != null) {
            return str1.equals(str2);
        } else {
            return false;
        }
    }

    /**
     * A null context is replaced by the SDK's application context. Inside the host package the
     * host's theme setting decides; elsewhere the system's night-mode bit in the configuration
     * decides.
     */
    public static boolean isDarkModeEnabled(Context context) {
        if (context == null) {
            context = AppContext.getContext();
        }
        if (isAppPackage(context)) {
            return ThemeUtils.isAppNightMode(context);
        } else {
            return isNightMode(context);
        }
    }

    public static boolean isNotNumeric(String str) {
        return isNumeric(str) == false;
    }

    /**
     * Created when the class loads and bound to the main looper, so posts from any thread run on
     * the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 0 is fully transparent black, the result for blank or unparseable colour text.
     */
    public static int parseColorOrZero(String string) {
        return parseColor(string, 0);
    }

    public static boolean isNightMode(Context context) {
        // uiMode packs several fields, so only the night bits are masked out before comparing with
        // UI_MODE_NIGHT_YES.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }

    public static String getQiyiIdCompat() {
        return QyContext.getQiyiIdCompat(AppContext.getContext());
    }

    /**
     * Reading an extra unparcels the whole extras bundle, which can throw on a bad parcel from
     * another app; that is reported and null is returned, as it is for a null intent or a missing
     * key.
     */
    public static String getStringExtraSafe(Intent intent, String key) {
        String string = null;
        try {
            if (intent != null) {
                string = intent.getStringExtra(key);
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return string;
    }

    public static String getNetworkType(Context context) {
        return com.velreren.baselib.net.NetworkUtils2.getBiNetworkType(context);
    }

    public static String getChannelCode() {
        return DeviceIdProvider.getIqid(AppContext.getContext());
    }

    /**
     * 安全将 String 转成 Long, 转换失败时返回默认值0。
     */
    public static long parseLongSafe(String string) {
        // Goes through toLongOr, so a failed parse is reported before 0 is returned.
        return toLongOr(string, 0L);
    }

    /**
     * url must not be null. "a" becomes "a?p=1", "a?x=2" becomes "a?x=2&p=1", and "a?" or "a?x=2&"
     * get the parameter with no extra separator. The parameter is appended as given, without
     * encoding.
     */
    public static String appendUrlParam(String url, String param) {
        if (url.contains("?")) {
            if (url.endsWith("?") || url.endsWith("&")) {
                return url + param;
            } else {
                return url + "&" + param;
            }
        } else {
            return url + "?" + param;
        }
    }

    /**
     * Returns the input only when it is entirely ASCII digits; empty, "null" or any other text
     * gives "".
     */
    public static String filterNumeric(String str) {
        if (com.velreren.baselib.utils.StringUtils.isEmpty(str)) {
            return "";
        }
        if (isNumeric(str)) {
            return str;
        }
        return "";
    }

    /**
     * versionName comes straight from the package manager and can itself be null; lookup failures
     * are reported and give "".
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                return pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.report(e);
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return "";
    }

    /**
     * Calls the hidden ConnectivityManager method getMobileDataEnabled by reflection on the
     * application context's service. A null context or a reflection failure gives false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager conm = null;
        try {
            conm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Class conmClazz = ConnectivityManager.class;
            Method getConnMethod = conmClazz.getDeclaredMethod("getMobileDataEnabled");
            getConnMethod.setAccessible(true);
            return (Boolean) getConnMethod.invoke(conm);
        } catch (NoSuchMethodException e) {
            ErrorReporter.report(e);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            ErrorReporter.report(e);
        }
        return false;
    }

    /**
     * Same guard as getStringExtraSafe: a null intent, missing key or unparcel error gives null.
     */
    public static Parcelable getParcelableExtraSafe(Intent intent, String key) {
        Parcelable parcelable = null;
        try {
            if (intent != null) {
                parcelable = intent.getParcelableExtra(key);
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return parcelable;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        return com.velreren.baselib.net.NetworkUtils2.getActiveNetworkInfo(context);
    }

    /**
     * Blank input gives "". URLDecoder turns "+" into a space, so "a+b%26c" becomes "a b&c".
     */
    public static String urlDecode(String str) {
        if (isBlank(str)) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.report(e);
            return "";
        }
    }

    /**
     * Returns -1 without touching the telephony service while airplane mode is on.
     */
    public static int getSimOperatorType(Context context) {
        int provider = -1;
        if ((Settings.System.getInt(context.getApplicationContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1)) {
            return provider;
        }

        String simOperator = "";
        try {
            if (isBlank(simOperator)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    simOperator = telephonyManager.getSimOperator();
                }
            }

            PassportLog.log("PBUtils", "getSimOperator is : " + simOperator);

            // Only these MCC+MNC operator codes are sorted into groups 1, 2 and 3; any other code,
            // a blank operator or a caught exception leaves -1.
            if (!isBlank(simOperator)) {
                switch (simOperator) {
                    case "46000":
                    case "46002":
                    case "46007":
                    case "46004":
                        provider = 1;
                        break;
                    case "46006":
                    case "46001":
                    case "46009":
                        provider = 2;
                        break;
                    case "46011":
                    case "46005":
                    case "46003":
                        provider = 3;
                        break;
                    default:
                        provider = -1;
                        break;
                }
            }
        } catch (Exception e) {
            PassportLog.log("PBUtils", e.getMessage());
        }
        return provider;
    }

    /**
     * Only requests sensor-driven landscape orientation through OrientationCompat; it shows
     * nothing itself.
     */
    public static void showPrimaryDialog(Activity activity) {
        OrientationCompat.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * A blank or non-"86" region only requires digits. For "86" the number must have 11
     * characters; debug builds, a stored strict-check flag of false and numbers starting "111"
     * then need only digits. Otherwise the pattern from prefs, or the built-in one when that is
     * blank, must match the whole number.
     */
    public static boolean isMainlandMobile(String phoneRegion, String phoneNumber) {
        if (isBlank(phoneRegion) || !"86".equals(phoneRegion)) {
            return isNumeric(phoneNumber);
        }
        if (isBlank(phoneNumber)) {
            return false;
        } else if (phoneNumber.length() != 11) {
            return false;
        } else if (PassportLog.isDebugEnabled()) {
            return isNumeric(phoneNumber);
        } else {
            boolean isNumber = PassportPrefs.getStrictPhoneCheck();
            if (!isNumber) {
                return isNumeric(phoneNumber);
            }
            if (phoneNumber.startsWith("111")) {
                return isNumeric(phoneNumber);
            }
            String phoneNumberRegExp = PassportPrefs.getPhoneRegularExpression();
            if (isBlank(phoneNumberRegExp)) {
                phoneNumberRegExp = "^(13[0-9]|14[5-9]|15[0-3,5-9]|16[2,5,6,7]|17[0-8]|18[0-9]|19[1,3,5,8,9])\\d{8}$";
            }

            Pattern pattern = Pattern.compile(phoneNumberRegExp);
            Matcher matcher = pattern.matcher(phoneNumber);
            return matcher.matches();
        }
    }

    /**
     * Returns defaultValue for a null intent, a missing key or an unparcel error, which is
     * reported.
     */
    public static int getIntExtraOr(Intent intent, String key, int defaultValue) {
        int value = defaultValue;
        try {
            if (intent != null) {
                value = intent.getIntExtra(key, defaultValue);
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return value;
    }

    public static String getConfigValue(String keyword) {
        return CloudResCache.getInstance().getPath(keyword);
    }

    public static String getDeviceInfo() {
        return DeviceIdProvider.getDeviceId(AppContext.getContext());
    }

    /**
     * Splits on commas with no trimming, so needle "b" is not found in "a, b" because the item is
     * " b". Blank list or needle gives false.
     */
    public static boolean isInCommaList(String haystack, String needle) {
        if (isBlank(haystack) || isBlank(needle)) {
            return false;
        }
        String[] itemList = haystack.split(",");
        for (String item : itemList) {
            if (needle.equals(item))
                return true;
        }
        return false;
    }

    public static boolean getBooleanExtraOr(Intent intent, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (intent != null) {
                value = intent.getBooleanExtra(key, defaultValue);
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return value;
    }

    /**
     * isDestroyed exists only from API 17, so older releases can test only null and finishing.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity == null || activity.isFinishing() || activity.isDestroyed() ? false : true;
        } else {
            return !(activity == null || activity.isFinishing());
        }
    }

    public static boolean isConnected(Context context) {
        return com.velreren.baselib.net.NetworkUtils2.isNetworkConnected(context);
    }

    public static String getQyContextInfo() {
        return QyContext.getQyContextInfo();
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return IntentUtils.canResolve(context, intent);
    }

    public static String getQyContextValue() {
        return QyContext.getQyContextValue();
    }

    /**
     * Same guard as getStringExtraSafe, returning null on any failure.
     */
    public static Bundle getBundleExtraSafe(Intent intent, String key) {
        Bundle bundle = null;
        try {
            if (intent != null) {
                bundle = intent.getBundleExtra(key);
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return bundle;
    }

    /**
     * Only requests portrait orientation through OrientationCompat; it shows nothing itself.
     */
    public static void showSecondaryDialog(Activity activity) {
        OrientationCompat.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Errors are dropped without a report here, unlike the intent readers; null bundle or missing
     * key gives null.
     */
    public static String getStringValue(Bundle bundle, String key) {
        String value = null;
        try {
            if (bundle != null) {
                value = bundle.getString(key);
            }
        } catch (RuntimeException e) {
        }

        return value;
    }

    public static long getLongExtraOr(Intent intent, String key, long defaultValue) {
        long value = defaultValue;
        try {
            if (intent != null) {
                value = intent.getLongExtra(key, defaultValue);
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
        return value;
    }

    /**
     * 按 "." 分段比较两个版本号，分段不是数字时按字符串比较。
     */
    public static int compareVersion(String version1, String version2) {
        // Blank handling: both blank gives -1, only version2 blank gives 1, and only version1
        // blank gives -1.
        if (isBlank(version1) && isBlank(version2)) {
            return -1;
        }
        if (!isBlank(version1) && isBlank(version2)) {
            return 1;
        }
        if (isBlank(version1)) {
            return -1;
        }
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int index = 0;
        try {
            // Numeric parts are compared in order, so "1.10" is greater than "1.9", which plain
            // string order would get wrong.
            for (; index < parts1.length && index < parts2.length; index++) {
                int part1 = Integer.parseInt(parts1[index]);
                int part2 = Integer.parseInt(parts2[index]);
                if (part1 < part2) {
                    return -1;
                }
                if (part1 > part2) {
                    return 1;
                }
            }
            // When all shared parts are equal, the version with more parts is greater: "1.2"
            // against "1.2.1" ends with index 2, parts1.length 2 is not above 2, and
            // compareRemaining(3, 2) gives -1. "1.2.1" against "1.2" gives 1, and equal lengths
            // give 0.
            return parts1.length <= index ? compareRemaining(parts2.length, index) : 1;
        } catch (NumberFormatException e) {
            CoreLog.log("PBUtils", (Object) e);
            // A part that is not an integer, as in "1.a", falls back to String.compareTo on the
            // whole texts; that result can be any negative or positive int, not only -1 or 1.
            return version1.compareTo(version2);
        }
    }

    public static String getEncodedPhoneNumber() {
        // Drops the "+86 " region prefix before encryption, so the stored phone must be non-null
        // and only that exact prefix with its space is removed.
        String phoneNum = UserSession.getInstance().getSecurityPhone()
                .replace("+86 ", "");
        return RequestEncrypt.rsaEncrypt(phoneNum);
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of colour names; blank text gives
     * defaultColor without a report, while other text it rejects is reported.
     */
    public static int parseColor(String color, int defaultColor) {
        try {
            if (!isBlank(color)) {
                return Color.parseColor(color);
            }
        } catch (IllegalArgumentException e) {
            ErrorReporter.report(e);
        }
        return defaultColor;
    }

    /** A request parameter's value as sent: null becomes the empty string. */
    public static String toParamValue(String value) {
        return value == null ? "" : value;
    }

    public static String normalizeString(String parameter) {
        // NFC joins combining marks with their base letter, so "e" followed by a combining acute
        // accent becomes the single character "é"; null stays null.
        return parameter == null ? null : java.text.Normalizer.normalize(parameter, java.text.Normalizer.Form.NFC);
    }

    /**
     * Uses the app context's screen density when there is one, else the system's. Adding 0.5
     * before the cast rounds half up for positive values: 10dp at density 2.75 gives 27.5 + 0.5,
     * cast to 28.
     */
    public static int dpToPxDefault(float dpValue) {
        float density;
        if (AppContext.getContext() != null) {
            density = AppContext.getContext().getResources().getDisplayMetrics().density;
        } else {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * A null context falls back to dpToPxDefault, so callers may pass one they don't have.
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            return dpToPxDefault(dpValue);
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Values more than 24 hours apart are rejected first; closer values must also fall on the same
     * calendar day in the default time zone. In UTC+8, 0 and 57,600,000 ms are 16 hours apart, yet
     * toEpochDay gives day 0 and day 1, so the result is false.
     */
    public static boolean isSameDay(long left, long right) {
        long diff = Math.abs(left - right);
        if (diff < 1000 * 60 * 60 * 24) {
            long leftEpochDay = toEpochDay(left);
            long rightEpochDay = toEpochDay(right);
            if (leftEpochDay == rightEpochDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param local_time UTC 毫秒时间
     * @return long 按默认时区从 1970 年 1 月 1 日开始的天数
     */
    public static long toEpochDay(long local_time) {
        // Shifts UTC to local wall time before dividing. In UTC+8, 57,600,000 ms plus the
        // 28,800,000 ms offset is 86,400,000, which divides to day 1.
        long tt = local_time + TimeZone.getDefault().getOffset(local_time);
        return tt / (1000 * 60 * 60 * 24);
    }

    public static void showKeyboard(View view, Activity activity) {
        // Focus is requested before checking, so the view can become the activity's current focus
        // that the keyboard is then shown for.
        view.requestFocus();
        if (activity == null || activity.getCurrentFocus() == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(activity.getCurrentFocus(), 0);
    }

    /**
     * The keyboard is closed through the focused view's window token, so without a focused view
     * nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Works without an activity, using the view's own context and window token; a view not
     * attached to a window has no token to close against.
     */
    public static void hideKeyboardForView(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Parses the HTML, then replaces each link span with a UrlClickableSpan plus a colour span
     * over the same characters, so links take the given colour without underline and open through
     * the router.
     */
    public static void setHtmlText(TextView view, String htmlString, int color) {
        if (view == null) {
            return;
        }

        Spanned spanned = Html.fromHtml(htmlString);
        SpannableString spannableString = new SpannableString(spanned);
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        if (urlSpans != null) {
            for (URLSpan span : urlSpans) {
                int start = spannableString.getSpanStart(span);
                int end = spannableString.getSpanEnd(span);
                String url = span.getURL();
                // The original span is removed first, so a tap reaches only the UrlClickableSpan
                // and not the default URL handling.
                spannableString.removeSpan(span);

                UrlClickableSpan clickableSpan = new UrlClickableSpan(url);
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannableString);
        // A transparent highlight hides the selection colour TextView draws while a link is
        // pressed.
        view.setHighlightColor(0x00000000);
        // Without LinkMovementMethod, taps are not delivered to the clickable spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Converts through String.valueOf, so a Long 5 or the text "5" gives 5, while a Double 5.0
     * becomes "5.0" and fails. Failures are reported and give defaultValue.
     */
    public static long toLongOr(Object object, long defaultValue) {
        if (object == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(String.valueOf(object));
        } catch (NumberFormatException e) {
            ErrorReporter.report(e);
            return defaultValue;
        }
    }

    public static void postToMainThread(Runnable runnable) {
        // The runnable always goes through the queue, so it runs later even when posted from the
        // main thread.
        mainHandler.post(runnable);
    }

    public static int toIntOr(Object object, int defaultValue) {
        return com.velreren.baselib.utils.StringUtils.toInt(object, defaultValue);
    }

    /**
     * 验证身份证号码是否合法
     */
    public static boolean isValidIdCard(String idCard) {
        // Only 15- and 18-character numbers are checked, each by the base library's own rule; any
        // other length is invalid.
        if (isBlank(idCard)) {
            return false;
        }
        if (idCard.length() == 15) {
            return IdCardUtils.isValid15(idCard);
        } else if (idCard.length() == 18) {
            return IdCardUtils.isValid18(idCard);
        }
        return false;
    }

    public static String getMapValue(Map<String, String> map, String key) {
        return MapUtils.getValue(map, key);
    }

    /**
     * Joins entries as key=value pairs with "&" in the map's iteration order, without
     * URL-encoding, and removes the last "&". A null value is written as the text "null"; a null
     * or empty map gives null, not "".
     */
    public static String buildQueryString(Map<String, String> data) {
        if (data == null || data.size() == 0) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            stringBuilder.append(key).append("=").append(value).append("&");
        }
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }

    /**
     * From Android P each process using WebView needs its own data directory, so processes other
     * than the main one, whose name equals the package name, get their process name as suffix. The
     * suffix must be set before any WebView starts in that process, or the platform throws.
     */
    public static void setWebViewProcessSuffix(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            PassportLog.log("PBUtils", "Build.VERSION.SDK_INT is lower than android P, so return");
            return;
        }

        String processName = android.app.Application.getProcessName();
        if (isBlank(processName)) {
            PassportLog.log("PBUtils", "processName is empty, so return");
            return;
        }
        String packageName = context.getPackageName();
        if (!processName.equals(packageName)) {
            WebView.setDataDirectorySuffix(processName);
        }
    }

    /**
     * A missing key or null bundle gives false; read errors are dropped without a report.
     */
    public static boolean getBooleanValue(Bundle bundle, String key) {
        boolean value = false;
        try {
            if (bundle != null) {
                value = bundle.getBoolean(key);
            }
        } catch (RuntimeException e) {
        }

        return value;
    }

    /**
     * Same as getBooleanValue but with the caller's fallback in place of false.
     */
    public static boolean getBooleanValueOr(Bundle bundle, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (bundle != null) {
                value = bundle.getBoolean(key, defaultValue);
            }
        } catch (RuntimeException e) {
        }

        return value;
    }

    /**
     * Keeps the outside digits and puts mask in place of four middle digits, after an optional
     * "+region " prefix. For 11 digits maskStart is (11 - 4) / 2 = 3, so region "86",
     * "13812345678" and mask "****" give "+86 138****5678". Numbers shorter than 6 are returned
     * unmasked.
     */
    public static String formatMaskedPhone(String phoneRegion, String phoneNumber, String mask) {
        if (isBlank(phoneNumber)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (!isBlank(phoneRegion)) {
            builder.append("+").append(phoneRegion).append(" ");
        }

        int len = phoneNumber.length();
        if (len < 6) {
            return builder.append(phoneNumber).toString();
        }
        int maskStart = (len - 4) / 2;
        String phoneStart = phoneNumber.substring(0, maskStart);
        String phoneEnd = phoneNumber.substring(maskStart + 4, len);
        return builder.append(phoneStart).append(mask).append(phoneEnd).toString();
    }

    public static void dispatchIntent(Intent intent) {
        IntentDispatcher.dispatch(intent);
    }

    /**
     * Returns "" instead of throwing when the SDK has no application context yet.
     */
    public static String getPackageNameSafe() {
        if (com.iqiyi.psdk.base.AppContext.getContext() == null) {
            return "";
        }
        return com.iqiyi.psdk.base.AppContext.getContext().getPackageName();
    }

    // 较短的版本号还有剩余分段时返回 -1，否则视为相等
    private static int compareRemaining(int length, int index) {
        return length > index ? -1 : 0;
    }

    /** The SDK's id that passport requests send as fromSDK (the request bodies' own "322"). */
    public static String getFromSdk() {
        return "322";
    }

    /** The host app's ehp request value; this app gives none, so requests leave ehp out. */
    public static String getEhp() {
        return "";
    }

    public static String getProductCode() {
        return "21";
    }

    /** The device fingerprint (dfp) the app hands the SDK; "" before the SDK is set up. */
    public static String getDeviceFingerprint() {
        com.iqiyi.passportsdk.external.PassportConfig config = AppContext.getConfig();
        // The fingerprint is only reachable when the configured object is the bridge
        // PassportConfig; any other config leaves app null and gives "".
        com.iqiyi.passportsdk.bridge.AppConfig2 app = config instanceof com.iqiyi.passportsdk.bridge.PassportConfig
                ? ((com.iqiyi.passportsdk.bridge.PassportConfig) config).getFunctions() : null;
        String dfp = app == null ? null : app.getFingerprint();
        return dfp == null ? "" : dfp;
    }

    /** This device's first non-loopback IPv4 address, "" when it has none. */
    public static String getClientIp(Context context) {
        try {
            // Interfaces and addresses are checked in the order the platform lists them, so on a
            // device with several IPv4 addresses the first one found wins. Collections.list throws
            // NullPointerException when no interfaces are reported, which is caught below.
            for (java.net.NetworkInterface nif : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (java.net.SocketException | NullPointerException e) {
            ErrorReporter.report(e);
        }
        return "";
    }

    /** Lays the view out again (its size and place may have changed under a covering view). */
    public static void resetLayout(View view) {
        if (view != null) {
            view.requestLayout();
        }
    }

    /**
     * Reads the intent's extras once at a screen's start: extras that can't be read (a bad parcel
     * from another app) are dropped, so the getXxxExtraSafe reads that follow find none.
     */
    public static void checkIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // The result is ignored; the call is there because it forces the extras bundle to
            // unparcel, which is where a bad parcel throws.
            intent.hasExtra("actionid");
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
            // Clearing the extras means later reads on this intent find nothing instead of
            // throwing again.
            intent.replaceExtras((Bundle) null);
        }
    }

    // ---- the host's modes the account pages read ----
    /** A large or bigger screen: the account pages open some lists as web pages there. */
    public static boolean isTabletMode(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from small to extra large, so this accepts both large and
        // extra-large layouts.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The family's lite app (the TV package). */
    public static boolean isLiteMode(Context context) {
        return isTvPackage(context);
    }
}
