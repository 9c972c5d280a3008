/*
 * Hands out dispatchers through a private factory that keeps DispatcherFactory's default method,
 * so each createDispatcher call starts a new named HandlerThread.
 */
package com.velreren.qyui.core.thread

import com.velreren.qyui.core.TaskDispatcher

/**
 * 线程调度器提供者
 */
object DispatcherProvider {
    //默认提供TaskDispatcher
    private var factory: DispatcherFactory = object : DispatcherFactory {}
    fun createDispatcher(name: String): TaskDispatcher {
        return factory.createDispatcher(name)
    }
}
