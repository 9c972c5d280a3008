/*
 * Writes to Android's Log with a level prefix such as "Info: " or "Error: ", and wraps strings in
 * HTML font tags for colored text. LOGGER is a constant false, so these calls write nothing: the
 * one-argument i, d, w and v; the two-argument d, v and w; and both DebugTick overloads. Both
 * forms of e, the two-argument i, and DebugError always write. The one-argument forms use the
 * shared TAG.
 */
package com.iqiyi.mall.common.util;

import android.util.Log;

import java.text.SimpleDateFormat;

public class LogUtils {
    /**
     * Changing this one constant turns every guarded call on or off together.
     */
    private static final boolean LOGGER = false;
    public static final String TAG = "fanfan";
    public static final String TAG_DEBUG_TICK = "fanfan_debug_tick";
    public static final String TAG_DEBUG_ERROR = "fanfan_debug_error";

    /**
     * Type codes for decoratorValue. Several share values: TYPE_INTERFACE and TYPE_GREEN are both
     * 3, TYPE_BLUE and TYPE_PLAYER are both 2, and TYPE_OTHER and TYPE_BOLD are both 4, so
     * decoratorValue treats each pair the same.
     */
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_RED = 1;
    public static final int TYPE_BLUE = 2;
    public static final int TYPE_INTERFACE = 3;

    public static final int TYPE_OTHER = 4;
    public static final int TYPE_GREEN = 3;
    public static final int TYPE_PLAYER = 2;
    public static final int TYPE_BOLD = 4;


    protected static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void i(String msg) {
        if (LOGGER) {
            i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (LOGGER) {
            d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (LOGGER) {
            w(TAG, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void v(String msg) {
        if (LOGGER) {
            v(TAG, msg);
        }
    }


    /**
     * Unlike the guarded levels, Info and Error with an explicit tag always reach Log.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, "Info: " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "Error: " + msg);
    }

    public static void d(String tag, String msg) {
        if (LOGGER) {
            Log.d(tag, "Debug: " + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LOGGER) {
            Log.v(tag, "Verbose: " + msg);
        }

    }

    public static void w(String tag, String msg) {
        if (LOGGER) {
            Log.w(tag, "Warn: " + msg);
        }
    }


    /***
     * debug 过程
     */
    public static void DebugTick(String msg) {
        if (LOGGER) {
            StringBuilder infoTmp = new StringBuilder();
            // Builds a multi-line report labelled FileName, ClassName, MesthodName and LineNumer
            // from Fuction's getters, followed by the message, and logs it under TAG_DEBUG_TICK.
            infoTmp.append("FileName:" + Fuction.getFileName() + "\n");
            infoTmp.append("ClassName:" + Fuction.getClassName() + "\n");
            infoTmp.append("MesthodName:" + Fuction.getMethodName() + "\n");
            infoTmp.append("LineNumer:" + Fuction.getLineNumber() + "\n");
            infoTmp.append("DebugInfo:" + msg);
            Log.i(TAG_DEBUG_TICK, infoTmp.toString());
        }
    }

    public static void DebugTick() {
        if (LOGGER) {
            StringBuilder infoTmp = new StringBuilder();
            infoTmp.append("FileName:" + Fuction.getFileName() + "\n");
            infoTmp.append("ClassName:" + Fuction.getClassName() + "\n");
            infoTmp.append("MesthodName:" + Fuction.getMethodName() + "\n");
            infoTmp.append("LineNumer:" + Fuction.getLineNumber());
            Log.i(TAG_DEBUG_TICK, infoTmp.toString());
        }
    }

    /***
     * debug 错误
     */
    public static void DebugError() {
        // Not guarded by LOGGER, so this report is always written at error level under
        // TAG_DEBUG_ERROR.
        StringBuilder infoTmp = new StringBuilder();
        infoTmp.append("FileName:" + Fuction.getFileName() + "\n");
        infoTmp.append("ClassName:" + Fuction.getClassName() + "\n");
        infoTmp.append("MesthodName:" + Fuction.getMethodName() + "\n");
        infoTmp.append("LineNumer:" + Fuction.getLineNumber());
        Log.e(TAG_DEBUG_ERROR, infoTmp.toString());
    }

    public static String decoratorValue(String str, int type) {
        // Each type is checked in turn and the last match wins. Types without a color, such as
        // TYPE_CHAT (0) or TYPE_OTHER (4), return str unchanged. For example, ("ok", TYPE_RED)
        // gives <font color="red">ok</font>, and TYPE_PLAYER (2) gives the blue tag.
        String result = str;
        if (type == TYPE_RED) {
            result = "<font color=\"red\">" + str + "</font>";
        }
        if (type == TYPE_BLUE) {
            result = "<font color=\"blue\">" + str + "</font>";
        }
        if (type == TYPE_GREEN) {
            result = "<font color=\"green\">" + str + "</font>";
        }
        return result;
    }
}
