/*
 * Decides whether a string value matches a pattern, optionally ignoring letter case.
 */
package com.velreren.qyui.core

/**
 * 字符串值匹配器
 */
interface ValueMatcher {
    fun matches(value:String,pattern:String,ignoreCase:Boolean):Boolean
}
