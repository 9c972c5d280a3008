/*
 * Holds snapshot data behind private setters; reset puts timestamp, count, label and properties
 * back to zero, an empty string and an empty map.
 */
package com.velreren.qyui.style

class StyleSnapshot {

    /**
     * 拍摄时间
     */
    var timestamp: Long = 0
        private set

    /**
     * 对生成的快照进行标记
     */
    var label: String = ""
        private set

    /**
     * 样式拍摄总数
     */
    var count: Int = 0
        private set

    /**
     * 样式属性
     */
    var properties: Map<String, Any> = emptyMap()
        private set

    fun reset() {
        count = 0
        label = ""
        properties = emptyMap()
        timestamp = 0
    }

    companion object {
    }
}
