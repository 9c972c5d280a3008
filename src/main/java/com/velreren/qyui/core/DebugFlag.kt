/*
 * Reports whether debug mode is on; each implementation decides how.
 */
package com.velreren.qyui.core

interface DebugFlag {
    fun isDebug(): Boolean
}
