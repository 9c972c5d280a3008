/*
 * Process-wide agent settings kept in static fields and read through static getters, so every
 * caller shares one copy. Apart from the defaults set during class initialization, setContext is
 * the only method here that assigns a field. getProcessName and getTraceId synchronize on the
 * class object, and every other getter reads without locking. readSessionId is the only method
 * that computes its result, delegating to an optional SessionIdProvider.
 */
package com.velreren.qyapm.agent.config;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class AgentConfig {
    private static String scheme = "http";
    private static boolean webEnabled = false;
    private static boolean rnEnabled = false;
    /**
     * startupEnabled starts true while webEnabled and rnEnabled start false; traceEnabled and
     * flowEnabled below take Java's default of false.
     */
    private static boolean startupEnabled = true;
    private static boolean traceEnabled;
    private static boolean flowEnabled;

    private static String appKey = "";
    private static String deviceId = "";

    private static String packageName = "";
    private static String buildId = "";
    private static String buildTime = "";
    private static String buildFlavor = "";
    private static String extraInfo = "";
    private static String sdkVersion = "";
    /**
     * fpsThreshold and frameLimit both start at 100 and are returned as plain ints with no range
     * check.
     */
    private static int fpsThreshold = 100;
    private static int frameLimit = 100;

    /**
     * Each switch in this group takes Java's default of false, so its getter reports false unless
     * the field is assigned.
     */
    private static boolean cpuEnabled;
    private static boolean memoryEnabled;
    private static boolean anrEnabled;
    private static boolean frozenFrameEnabled;
    private static boolean netEnabled;
    private static boolean collectEnabled;

    private static String model = "";
    private static String manufacturer = "";
    private static String osVersion = "";

    /**
     * Stays null unless assigned, which makes readSessionId return its fallback.
     */
    private static SessionIdProvider sessionIdProvider;

    /**
     * Starts true, so isInitialized reports true from class loading onward rather than after a
     * setup step.
     */
    private static boolean initialized = true;

    private static boolean debugMode = false;

    private static String appVersion = "";

    /**
     * Takes Java's default of 0.
     */
    private static int appVersionCode;

    /**
     * The getters return these stored values, not a live check of the device's network.
     */
    private static boolean connected = false;
    private static String networkType = "";

    private static String channel = "";

    /**
     * getIgnoredUrls returns this set itself rather than a copy, so changes a caller makes are
     * seen by every other caller; HashSet has no internal locking.
     */
    private static HashSet<String> ignoredUrls = new HashSet<String>();

    /**
     * CopyOnWriteArrayList copies its array on each write, so a reader iterating the patterns
     * works on a snapshot and never gets a ConcurrentModificationException.
     */
    private static List<Pattern> urlPatterns = new CopyOnWriteArrayList<Pattern>();

    static {
        // unused collections allocated during class initialisation
        new CopyOnWriteArrayList<Pattern>();
        new HashSet<String>();
    }

    private static boolean hookEnabled = false;

    private static boolean dexCheckEnabled = false;

    private static boolean nativeEnabled = false;

    private static Context context;
    /**
     * reportInterval and sampleRate start at 1, while maxTraceCount and maxCacheSize start at 100.
     */
    private static int reportInterval = 1;

    private static int sampleRate = 1;
    private static int maxTraceCount = 100;

    private static String processName = "";

    private static String traceId = "";

    private static String spanId = "";
    private static String pageName = "";
    private static String referer = "";

    private static int maxCacheSize = 100;

    /**
     * Starts as the string "0", not an empty string.
     */
    private static String uid = "0";

    public static String getAppKey() {
        return appKey;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getBuildTime() {
        return buildTime;
    }

    public static String getBuildFlavor() {
        return buildFlavor;
    }

    public static int getFpsThreshold() {
        return fpsThreshold;
    }

    public static int getFrameLimit() {
        return frameLimit;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static boolean isCpuEnabled() {
        return cpuEnabled;
    }

    public static boolean isMemoryEnabled() {
        return memoryEnabled;
    }

    public static boolean isAnrEnabled() {
        return anrEnabled;
    }

    public static boolean isFrozenFrameEnabled() {
        return frozenFrameEnabled;
    }


    public static boolean isDexCheckEnabled() {
        return dexCheckEnabled;
    }

    public static boolean isNetEnabled() {
        return netEnabled;
    }

    public static boolean isHookEnabled() {
        return hookEnabled;
    }

    public static boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public static boolean isStartupEnabled() {
        return startupEnabled;
    }


    public static boolean isRnEnabled() {
        return rnEnabled;
    }

    public static boolean isFlowEnabled() {
        return flowEnabled;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isCollectEnabled() {
        return collectEnabled;
    }

    public static String getAppVersion() {
        return appVersion;
    }


    public static String getDeviceId() {
        return deviceId;
    }

    public static String getBuildId() {
        return buildId;
    }

    public static String getPageName() {
        return pageName;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }


    public static HashSet<String> getIgnoredUrls() {
        return ignoredUrls;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static String getNetworkType() {
        return networkType;
    }

    public static String getModel() {
        return model;
    }

    public static int getSampleRate() {
        return sampleRate;
    }

    public static int getMaxTraceCount() {
        return maxTraceCount;
    }

    public static Context getContext(){
        return context;
    }

    /** The app's context, which the agent's collectors and services read; set once at the app's start. */
    public static void setContext(Context appContext) {
        // A later call replaces the earlier context, and a null argument is stored as given, so
        // getContext then returns null.
        context = appContext;
    }

    public static String getReferer() {
        return referer;
    }

    public static String getUid() {
        return uid;
    }

    public static int getReportInterval() {
        return reportInterval;
    }

    public static int getMaxCacheSize() {
        return maxCacheSize;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String readSessionId() {
        // Returns "-999" when no SessionIdProvider is set; otherwise it returns the provider's
        // value as is, null included, and asks the provider again on each call.
        return sessionIdProvider != null ? sessionIdProvider.getSessionId() : "-999";
    }

    public static List<Pattern> getUrlPatterns() {
        return urlPatterns;
    }

    public static String getManufacturer() {
        return manufacturer;
    }

    /**
     * This method and getTraceId are synchronized on the AgentConfig class object, so their reads
     * are ordered with other class-level synchronized access.
     */
    public synchronized static String getProcessName() {
        return processName;
    }

    public synchronized static String getTraceId() {
        return traceId;
    }

    public static String getScheme() {
        return scheme;
    }

    public static String getChannel() {
        return channel;
    }

    public interface SessionIdProvider {
        String getSessionId();
    }

    public static String getSpanId() {
        return spanId;
    }
}
