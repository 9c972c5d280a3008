/*
 * Accepts a Runnable to run; each implementation chooses when and on which thread.
 */
package com.velreren.qyui.core

/**
 * 线程调度器
 *
 */
interface TaskDispatcher {
    fun post(runnable: Runnable)

}
