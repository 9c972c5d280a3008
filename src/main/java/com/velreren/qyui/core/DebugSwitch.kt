/*
 * Reports whether debugging is on; StyleDebug's default returns false.
 */
package com.velreren.qyui.core

/**
 * 调试标记
 */
interface DebugSwitch {
    fun isDebug(): Boolean
}
