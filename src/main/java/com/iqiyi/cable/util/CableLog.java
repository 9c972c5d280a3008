/*
 * Routes formatted log lines to a logger that is created once, on first use, from the shared
 * CableConfig, and prefixes each tag with "Cable_". Debug output is dropped unless CableClient
 * reports remote mode enabled.
 */
package com.iqiyi.cable.util;

import com.iqiyi.cable.CableClient;
import com.iqiyi.cable.CableConfig;

/**
 * 日志工具类
 */
public class CableLog {

    /**
     * volatile so that the double-checked creation in getLogger gives other threads a fully built
     * logger.
     */
    private static volatile CableConfig.Logger logger = null;

    public static class AndroidLogImpl implements CableConfig.Logger {

        @Override
        public void d(String tag, String message) {
            android.util.Log.d(tag, message);
        }

        @Override
        public void e(String tag, String message) {
            android.util.Log.e(tag, message);
        }

        @Override
        public void w(String tag, String message) {
            android.util.Log.w(tag, message);
        }
    }

    private CableLog() {
    }

    private static CableConfig.Logger getLogger() {
        if (logger == null) {
            synchronized (CableLog.class) {
                if (logger == null) {
                    logger = CableConfig.getInstance().createLogger();
                }
            }
        }
        return logger;
    }

    public static void error(String mode, String format, Object... args) {
        String tag = tag(mode);
        // String.format runs before the logger is called, so a format that does not match args
        // throws here.
        getLogger().e(tag, String.format(format, args));
    }

    public static void warn(String mode, String format, Object... args) {
        String tag = tag(mode);
        getLogger().w(tag, String.format(format, args));
    }

    public static void debug(String mode, String format, Object... args) {
        if (CableClient.isRemoteEnabled()) {
            String tag = tag(mode);
            getLogger().d(tag, String.format(format, args));
        }
    }

    private static String tag(String mode) {
        // For mode "Process" the tag is "Cable_Process".
        return "Cable" + "_" + mode;
    }

}
