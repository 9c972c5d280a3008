/*
 * Runs posted Runnables one after another, in posting order, on a dedicated HandlerThread named by
 * the caller. The thread is started in init and the Handler is bound to its Looper.
 */
package com.velreren.qyui.core.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.velreren.qyui.core.TaskDispatcher

class HandlerDispatcher(
        name: String,
        callback: Handler.Callback? = null,
        priority: Int = Process.THREAD_PRIORITY_DEFAULT
) : TaskDispatcher {

    companion object {
    }

    private val thread = HandlerThread(name, priority)
    private val handler: Handler

    init {
        // This must run before reading looper, which is null for a thread that has not started.
        thread.start()
        handler = Handler(thread.looper, callback)
    }

    override fun post(runnable: Runnable) {
        handler.post(runnable)

    }

}
