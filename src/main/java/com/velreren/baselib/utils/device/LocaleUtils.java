/*
 * Resolves the device locale. It prefers the first entry of the default LocaleList on N and later,
 * then Locale.getDefault, then the context's resource configuration. getCachedLocale keeps a
 * language-plus-country copy in a static field and registers a process-wide ACTION_LOCALE_CHANGED
 * receiver on the application context. That receiver refreshes the cached copy and the public
 * language field whenever the system locale changes. isTraditionalChinese reads through the same
 * cache.
 */
package com.velreren.baselib.utils.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Written only by the locale-change receiver, with the new locale's language code. It stays
     * empty until such a broadcast arrives.
     */
    public static String language = "";
    /**
     * Holds language and country only; any script or variant of the source locale is dropped.
     */
    private static Locale cachedLocale;
    /**
     * Set once registration succeeds. It stays false after a failed attempt, so the next cache
     * miss tries again.
     */
    private static volatile boolean receiverRegistered = false;

    public static Locale getLocale(Context context) {
        return getCachedLocale(context);
    }

    public static Locale getSystemLocale(Context context) {
        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            if (localeList == null || localeList.isEmpty()) {
                locale = Locale.getDefault();
                DebugLog.info("LocaleUtils", (Object) "get locale from default locale above N");
            } else {
                // Index 0 is the user's most preferred locale.
                locale = localeList.get(0);
                DebugLog.info("LocaleUtils", (Object) "get locale from default locale list");
            }
        } else {
            locale = Locale.getDefault();
            DebugLog.info("LocaleUtils", (Object) "get locale from default locale below N");
        }

        // Reached only when the default locale is null. getConfigurationLocale then reads the
        // context's resources, so the context must be non-null for this fallback.
        if (locale == null) {
            locale = getConfigurationLocale(context);
        }
        return locale;
    }

    public static Locale getCachedLocale(Context context) {
        if (cachedLocale != null) {
            return cachedLocale;
        }

        // On a cache miss the full system locale is returned, while later calls return the
        // stripped copy. So zh-Hant-TW keeps its script only on the first call.
        Locale locale = getSystemLocale(context);
        if (locale != null) {
            String tempLanguage = locale.getLanguage();
            cachedLocale = new Locale(locale.getLanguage(), locale.getCountry());
        }
        // Attempted on every cache miss until registration succeeds.
        registerLocaleReceiver(context);
        return locale;
    }

    public static boolean isTraditionalChinese(Context context) {
        boolean isTraditional = false;
        boolean languageCondition = false;
        boolean countryCondition = false;
        Locale locale = getLocale(context);
        if (locale != null) {
            String tempLanguage = locale.getLanguage();
            if (!TextUtils.isEmpty(tempLanguage)) {
                languageCondition = tempLanguage.equalsIgnoreCase("zh");
                DebugLog.debug("LocaleUtils", "isTraditional language:", tempLanguage);
            }
            String tempCountry = locale.getCountry();
            if (!TextUtils.isEmpty(tempCountry)) {
                boolean isTW = tempCountry.equalsIgnoreCase("TW");
                boolean isHK = tempCountry.equalsIgnoreCase("HK");
                boolean isMO = tempCountry.equalsIgnoreCase("MO");
                DebugLog.debug("LocaleUtils", "isTW:", isTW);
                DebugLog.debug("LocaleUtils", "isHK:", isHK);
                DebugLog.debug("LocaleUtils", "isMo:", isMO);
                DebugLog.debug("LocaleUtils", "isTraditional country:", tempCountry);
                countryCondition = isTW || isHK || isMO;
            }
        }
        // Both parts are required. Example: zh_TW, zh_HK and zh_MO give true; zh_CN, en_TW or zh
        // with an empty country give false.
        isTraditional = languageCondition && countryCondition;
        DebugLog.debug("LocaleUtils", "languageCondition:", languageCondition);
        DebugLog.debug("LocaleUtils", "countryCondition:", countryCondition);
        DebugLog.debug("LocaleUtils", "isTraditional:", isTraditional);
        return isTraditional;
    }

    private static void registerLocaleReceiver(Context context) {
        if (receiverRegistered) {
            return;
        }
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        LocaleChangeReceiver receiver = new LocaleChangeReceiver();
        try {
            // Registered on the application context so the receiver is not tied to the component
            // that happened to call in. Any RuntimeException leaves the flag false.
            context.getApplicationContext().registerReceiver(receiver, receiverFilter);
            receiverRegistered = true;
        } catch (IllegalArgumentException e) {
            receiverRegistered = false;
        } catch (RuntimeException e) {
            receiverRegistered = false;
        }
    }

    public static Locale getConfigurationLocale(Context context) {
        Locale locale = null;
        // Returns null when the resources or the configuration are absent.
        if (context.getResources() != null && context.getResources().getConfiguration() != null) {
            Configuration configuration = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = configuration.getLocales();
                if (localeList == null || localeList.isEmpty()) {
                    locale = configuration.locale;
                    DebugLog.info("LocaleUtils", (Object) "get locale from configuration local above N");
                } else {
                    locale = localeList.get(0);
                    DebugLog.info("LocaleUtils", (Object) "get locale from configuration local list");
                }
            } else {
                locale = configuration.locale;
                DebugLog.info("LocaleUtils", (Object) "get locale from configuration local below N");
            }
        }
        return locale;
    }

    /**
     * Ignores the broadcast's extras and rereads the system default locale. A null result leaves
     * both the cache and language unchanged.
     */
    private static class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                Locale locale = getSystemLocale(context);
                if (locale != null) {
                    String tempLanguage = locale.getLanguage();
                    LocaleUtils.language = tempLanguage;
                    LocaleUtils.cachedLocale = new Locale(locale.getLanguage(), locale.getCountry());
                }
            }
        }
    }

}
