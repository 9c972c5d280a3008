/*
 * Stores and reads a view's StyleRenderRecord under a fixed view tag key, and returns null for a
 * null view or a tag of another type.
 */
package com.velreren.qyui.style.render

import android.view.View
import com.velreren.qyui.R

object RenderRecords {
    private val renderTagKey = R.id.view_render

    @JvmStatic
    fun getRecord(view: View?): StyleRenderRecord? {
        if (view == null) {
            return null
        }
        val tag = view.getTag(renderTagKey)
        return if (tag is StyleRenderRecord) {
            tag
        } else null
    }

    @JvmStatic
    fun setRecord(target: View, recoder: StyleRenderRecord) {
        // Attaching first lets debug builds also expose the record as the view's plain tag.
        recoder.attachToView(target)
        target.setTag(renderTagKey, recoder)
    }
}
