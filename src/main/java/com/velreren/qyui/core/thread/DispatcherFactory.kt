/*
 * Makes named dispatchers; unless overridden, each call builds a new HandlerDispatcher with its
 * own thread.
 */
package com.velreren.qyui.core.thread

import com.velreren.qyui.core.TaskDispatcher

/**
 * 线程调度器工厂
 */
interface DispatcherFactory {
    fun createDispatcher(name: String): TaskDispatcher {
        return HandlerDispatcher(name)
    }
}
