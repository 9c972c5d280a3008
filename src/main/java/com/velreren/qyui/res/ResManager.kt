/*
 * Looks up resources by id in a concurrent map, returning null for an unknown id. When the class
 * is first used, the companion builds one shared dispatcher, with its own thread, and a
 * main-thread Handler.
 */
package com.velreren.qyui.res

import android.os.Handler
import android.os.Looper
import com.velreren.qyui.core.thread.DispatcherProvider
import java.util.concurrent.ConcurrentHashMap

/**
 * 资源管理器
 */
class ResManager {
    private val resCache = ConcurrentHashMap<String, Res<*>>()

    public fun getRes(id:String):Res<*>?{
        return resCache[id]
    }

    companion object {
        private val dispatcher = DispatcherProvider.createDispatcher("Res_ResDownloaderManager")
        private val handler = Handler(Looper.getMainLooper())
    }
}
