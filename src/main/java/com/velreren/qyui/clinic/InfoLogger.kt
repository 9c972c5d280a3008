/*
 * Receives any value as an info message, tagged with a module name.
 */
package com.velreren.qyui.clinic

/**
 * Log信息
 */
interface InfoLogger{
    public fun logInfo(module: String, info: Any)
}
