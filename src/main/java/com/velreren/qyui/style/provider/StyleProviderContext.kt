/*
 * Backs StyleProvider: findStyle serves keys missing from its pool, isReady runs on hits, and
 * initialize runs from checkInit.
 */
package com.velreren.qyui.style.provider

import com.velreren.qyui.style.AbsStyle

class StyleProviderContext {

    companion object

    fun findStyle(styleName: String): AbsStyle<*>? {
        throw NullPointerException()
    }

    fun isReady(): Boolean {
        throw NullPointerException()
    }

    fun initialize(): Unit {
        throw NullPointerException()
    }

}
