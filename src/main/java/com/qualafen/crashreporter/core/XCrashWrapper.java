/*
 * Singleton helper for xCrash output. Its static initializer creates the single instance and
 * builds a local table that maps report section headers such as "pid" or "backtrace" to
 * ReportField entries, each naming a table column, a message key, a map header and a DataType.
 * getLastCrashPath finds the newest crash file of a given CrashType under crashDir: it tries a
 * fixed "*_last" name first and then a listing from f_2. Only the ANR lookup is reachable from
 * outside through getLastAnrPath.
 */
package com.qualafen.crashreporter.core;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import xcrash.f_2;

/**
 * Suppresses the lint warning that the static INSTANCE field raises.
 */
@SuppressLint("StaticFieldLeak")
public final class XCrashWrapper {
    /**
     * Base directory for the link lookup, joined with "/" and the link name in getLastCrashPath.
     */
    private String crashDir;

    /**
     * Tags how a field's value is typed. pid and tid use INT, logcat alone uses STR_URL_ENC, and
     * the rest of the table uses STR.
     */
    enum DataType {
        INT,
        STR,
        STR_KB,
        STR_URL_ENC
    }

    /**
     * Picks both the link name and the f_2 listing in getLastCrashPath.
     */
    enum CrashType {
        JAVA,
        NATIVE,
        ANR
    }

    /**
     * The five-argument constructor leaves out the mandatory flag. Only the "other threads" entry
     * uses the six-argument form, and it passes false.
     */
    private static class ReportField {
        ReportField(String tbName, String crashMsgKey, String mapHeader, DataType dataType, boolean oldMap, boolean mandatory) {

        }

        ReportField(String tbName, String crashMsgKey, String mapHeader, DataType dataType, boolean oldMap) {

        }
    }

    /**
     * Created eagerly in the static block. JVM class initialization runs that block exactly once,
     * before getInstance can return.
     */
    private static final XCrashWrapper INSTANCE;

    static {
        INSTANCE = new XCrashWrapper();
        // Keys are the section headers. A null table name or map header means that form has no
        // counterpart for the field; "signal", for example, only has the message key "Signal".
        Map<String, ReportField> fields = new HashMap<>();
        fields.put("Tombstone maker", new ReportField("XcrashVer", "XcrashVer", "sdkv", DataType.STR,  false));
        fields.put("Start time", new ReportField("StartTime", "StartTime", "sttm", DataType.STR,  false));
        fields.put("Crash time", new ReportField("CrashTime", "CrashTime", "crtm", DataType.STR, false));
        fields.put("Rooted", new ReportField("Rooted", "Rooted", "Rooted", DataType.STR,  true));
        fields.put("API level", new ReportField("ApiLevel", "ApiLevel", "apilevel", DataType.STR, false));
        fields.put("Kernel version", new ReportField("KernelVersion", "KernelVersion", "KernelVersion", DataType.STR, true));
        fields.put("ABI list", new ReportField("AbiList", "AbiList", "AbiList", DataType.STR, true));
        fields.put("Build fingerprint", new ReportField("Fingerprint", "Fingerprint", "fingerp", DataType.STR, false));
        fields.put("pid", new ReportField("Pid", "Pid", "pid", DataType.INT, false));
        fields.put("tid", new ReportField("Tid", "Tid", null, DataType.INT, false));
        fields.put("pname", new ReportField("Pname", "Pname", "pname", DataType.STR, false));
        fields.put("tname", new ReportField("Tname", "Tname", null, DataType.STR, false));
        fields.put("signal", new ReportField(null, "Signal", null, DataType.STR, false));
        fields.put("code", new ReportField(null, "SignalCode", null, DataType.STR, false));
        fields.put("fault addr", new ReportField(null, "FaultAddr", null, DataType.STR, false));
        fields.put("Abort message", new ReportField(null, "AbortMessage", null, DataType.STR, true));
        fields.put("registers", new ReportField(null, "Registers", null, DataType.STR, false));
        fields.put("backtrace", new ReportField(null, "Backtrace", null, DataType.STR, false));
        fields.put("build id", new ReportField("BuildId", "BuildId", null, DataType.STR,  true));
        fields.put("stack", new ReportField(null, "Stack", null, DataType.STR, false));
        fields.put("memory near", new ReportField(null, "MemoryAndCode", null, DataType.STR, false));
        fields.put("memory map", new ReportField(null, "MemoryMap", "MemoryMap", DataType.STR, true));
        fields.put("logcat", new ReportField("Logcat", "Logcat", "log", DataType.STR_URL_ENC, false));
        fields.put("open files", new ReportField("OpenFiles", "OpenFiles", "OpenFiles", DataType.STR, true));
        fields.put("memory info", new ReportField("MemInfo", "MemInfo", "MemInfo", DataType.STR, true));
        ReportField reportField = new ReportField("OtherThreads", "OtherThreads", "traces", DataType.STR, true, false);
        fields.put("other threads", reportField);
        // The "java stacktrace" section uses different names for the table ("CrashMsg") and the
        // message key ("JavaBacktrace").
        reportField = new ReportField("CrashMsg", "JavaBacktrace", null, DataType.STR, false);
        fields.put("java stacktrace", reportField);
        fields.put("xcrash error", new ReportField("BacktraceDebug", "BacktraceDebug", null, DataType.STR, false));
        fields.put("xcrash error debug", new ReportField("xCrashDebug", "xCrashDebug",null, DataType.STR, true));
        fields.put("foreground", new ReportField("Foreground", "Foreground","Foreground", DataType.STR, true));
        fields.put("network info", new ReportField("NetworkInfo", "NetworkInfo","NetworkInfo", DataType.STR, true));
        Collections.unmodifiableMap(fields);
    }

    public static XCrashWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private XCrashWrapper() {

    }


    /**
     * Returns null when no "anr_last" entry exists and the ANR listing is empty.
     */
    String getLastAnrPath() {
        return getLastCrashPath(CrashType.ANR);
    }



    // Prefers the "*_last" link in the crash directory, otherwise the newest tombstone file
    private String getLastCrashPath(CrashType crashType) {
        String symlink;
        File[] files;
        // Any type that is not JAVA or NATIVE, which here means ANR, falls to "anr_last".
        if (crashType == CrashType.JAVA) {
            symlink = "java_crash_last";
        } else if (crashType == CrashType.NATIVE) {
            symlink = "native_crash_last";
        } else {
            symlink = "anr_last";
        }
        File symlinkFile = new File(crashDir + "/" + symlink);
        // File.exists follows symbolic links, so a link whose target is gone counts as absent and
        // the listing is used instead. When the link exists, its own absolute path is returned,
        // not its target's.
        if (symlinkFile.exists()) {
            return symlinkFile.getAbsolutePath();
        } else {
            if (crashType == CrashType.JAVA) {
                files = f_2.b();
            } else if (crashType == CrashType.NATIVE) {
                files = f_2.c();
            } else {
                files = f_2.a();
            }
            // Takes the last array element, so with three files, index 2 is returned. The result
            // depends on the order the f_2 call returns.
            if (files.length > 0) {
                return files[files.length - 1].getAbsolutePath();
            } else {
                return null;
            }
        }
    }
}
