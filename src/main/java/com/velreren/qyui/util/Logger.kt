package com.velreren.qyui.util

import android.util.Log
import com.velreren.qyui.context.AppConfig2

/**
 * The style engine's log: messages are the given parts joined; debug and info lines are written
 * only in debug mode, warnings and errors always.
 */
object Logger {

    private fun join(parts: Array<out Any?>): String {
        val sb = StringBuilder()
        for (p in parts) {
            sb.append(if (p is Throwable) Log.getStackTraceString(p) else p.toString())
        }
        return sb.toString()
    }

    @JvmStatic
    fun log(tag: String, vararg parts: Any?) {
        if (AppConfig2.isDebug()) {
            Log.d(tag, join(parts))
        }
    }

    @JvmStatic
    fun debug(tag: String, vararg parts: Any?) {
        log(tag, *parts)
    }

    @JvmStatic
    fun warn(tag: String, vararg parts: Any?) {
        Log.w(tag, join(parts))
    }

    @JvmStatic
    fun error(tag: String, vararg parts: Any?) {
        Log.e(tag, join(parts))
    }

    @JvmStatic
    fun logInfo(module: String, info: Any) {
        log(module, info)
    }

    @JvmStatic
    fun logException(module: String, exception: Exception) {
        error(module, exception)
    }
}
