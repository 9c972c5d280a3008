/*
 * Exposes a Yoga layout node through a read-only property.
 */
package com.velreren.qyui.flexbox.yoga

import com.facebook.yoga.YogaNode

interface YogaNodeProvider {
    val yogaNode : YogaNode
}
