/*
 * Holds what was last rendered onto a view, so a renderer can skip work when asked to render the
 * same style again. bindStyleSet snapshots the StyleSet's change id and the global config id;
 * matchesStyleSet later compares the current values against that snapshot. Free-form tags and, in
 * debug mode, the applied styles keyed by CSS name are kept in lazily created concurrent maps. The
 * record is stored on the view through RenderRecords.
 */
package com.velreren.qyui.style.render

import android.view.View
import com.velreren.qyui.context.AppConfig2
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.render.manager.ViewRender
import java.util.concurrent.ConcurrentHashMap

/**
 * 记录View最近的渲染状态
 */
class StyleRenderRecord {
    private var styleSet: StyleSet? = null
    var renderer: ViewRender<*>? = null
    private var debugStyles: ConcurrentHashMap<String, String>? = null
    private var tags: ConcurrentHashMap<String, Any>? = null

    private var changeId: Long = 0
    private var configId: Long = 0

    fun bindStyleSet(styleSet: StyleSet): StyleRenderRecord {
        this.styleSet = styleSet
        changeId = styleSet.changeId
        configId = AppConfig2.getConfigId()
        return this
    }

    override fun toString(): String {
        return "StyleRenderRecord{, mStyleSet='$styleSet', debugStyles=$debugStyles}"
    }

    fun <T> getTag(tagKey: String): T? {
        // The unchecked cast means a caller asking for the wrong type fails only where the value
        // is used.
        return if (tags == null) null else tags!![tagKey] as T
    }

    fun setTag(tagKey: String, tag: Any): Any? {
        if (tags == null) {
            tags = ConcurrentHashMap(8)
        }
        // Returns the previous value under the key, or null if there was none.
        return tags!!.put(tagKey, tag)
    }


    /**
     * A match requires the forced-render and cache-disabled flags to be off, the same StyleSet,
     * and unchanged change and config ids; any change to the StyleSet or the app config forces a
     * re-render.
     */
    fun matchesStyleSet(styleSet: StyleSet): Boolean {
        return !AppConfig2.isForceRender() && !AppConfig2.isRenderCacheDisabled()
                && !cacheDisabled && this.styleSet != null && styleSet == this.styleSet
                && changeId == styleSet.changeId && configId == AppConfig2.getConfigId()
    }

    fun attachToView(view: View) {
        // Only takes over the plain tag when it is empty or already holds a record, so a tag set
        // by other code is never overwritten.
        if (AppConfig2.isDebug() && (view.tag == null || view.tag is StyleRenderRecord)) {
            view.tag = this
        }
    }

    fun recordStyle(className: String, style: AbsStyle<*>?): StyleRenderRecord {
        if (style != null) {
            if (debugStyles == null) {
                debugStyles = ConcurrentHashMap()
            }
            // Keyed by CSS name, so a later style with the same name replaces the earlier entry.
            debugStyles!![style.cssName.toString()] = "$className : $style"
        }
        return this
    }

    companion object {
        @Volatile
        private var cacheDisabled = false
    }
}
