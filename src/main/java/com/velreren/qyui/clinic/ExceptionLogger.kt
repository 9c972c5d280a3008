/*
 * Receives an exception together with the name of the module it came from.
 */
package com.velreren.qyui.clinic

/**
 * 异常信息
 */
interface ExceptionLogger{
    public fun logException(module: String, exception: Exception)
}
