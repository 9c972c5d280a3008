/*
 * Generic base for parsers, bounded to AbsStyle subtypes, declaring no members.
 */
package com.velreren.qyui.style.parser

import com.velreren.qyui.style.AbsStyle

abstract class StyleParser<T : AbsStyle<*>>
