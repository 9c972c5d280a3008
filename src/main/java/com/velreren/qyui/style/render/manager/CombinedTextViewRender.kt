/*
 * Renders a CombinedTextView and keeps extra records for its text and icon parts as tags on the
 * view's record. After the base render, a CombineTextViewStyleSetRender applies the text; on
 * success a record bound to the style set is stored under tag "T". isStyleApplied then needs both
 * the base record and that tag to match. applyIconStyle applies an icon style set and records it
 * under tag "I" in the same way.
 */
package com.velreren.qyui.style.render.manager

import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.render.CombineTextViewStyleSetRender
import com.velreren.qyui.style.render.RenderParams
import com.velreren.qyui.style.render.RenderRecords
import com.velreren.qyui.style.render.StyleRenderRecord
import com.velreren.qyui.view.CombinedTextView

class CombinedTextViewRender<V : CombinedTextView> constructor(recoder: StyleRenderRecord) : ViewRender<V>(recoder) {

    /**
     * 是否启用图标后缀集
     */
    private var iconEnabled: Boolean = false

    override fun render(v: V, params: RenderParams) {
        super.render(v, params)
        if (this.getStyleRender() is CombineTextViewStyleSetRender<*>) {
            val textRender = this.getStyleRender() as CombineTextViewStyleSetRender<in V>
            if (textRender.applyText(v, params)) {
                val textRecord = StyleRenderRecord()
                textRecord.bindStyleSet(params.styleSet)
                getRecorder().setTag("T", textRecord)
            }
        }
        // render icon style & size
        if (this.iconEnabled) {
            val iconStyleSet = getTheme()!!.getStyle(params.styleSet.name + "_icon")
            if (iconStyleSet != null) {
                this.applyIconStyle(iconStyleSet, params.width, params.height)
            }
        }
    }

    /**
     * Returns true only when the base record matches, the text view is visible and the "T" record
     * matches. While the text view is hidden it is always false, so renderParams renders again on
     * every call.
     */
    override fun isStyleApplied(
        view: V,
        recoder: StyleRenderRecord,
        styleSet: StyleSet
    ): Boolean {
        val isStyleApplied = super.isStyleApplied(view, recoder, styleSet)
        var isTextStyleApplied = false
        if (isStyleApplied && view.isTextViewVisible()) {
            val textRecord = recoder.getTag("T") as StyleRenderRecord?
            isTextStyleApplied = textRecord?.matchesStyleSet(styleSet) ?: false
        }
        return isTextStyleApplied
    }

    /**
     * Re-applies when there is no "I" record, when that record holds another style set, or when
     * the view reports that its icon view type changed. That flag is cleared before applying, and
     * the record is written only if applyCombined returns true. The view must be set.
     */
    fun applyIconStyle(iconStyleSet: StyleSet, width: Int, height: Int) {
        var needReApply = false

        val record = getRecorder().getTag("I") as StyleRenderRecord?
        if (record == null || !record.matchesStyleSet(iconStyleSet) || getView()?.isIconViewTypeChanged() == true) {
            needReApply = true
            getView()?.setIconViewTypeChanged(false)
        }

        if (needReApply) {
            if (getStyleRender() is CombineTextViewStyleSetRender<*>) {
                val renderParams = RenderParams(iconStyleSet, width = width, height = height)
                if ((getStyleRender() as CombineTextViewStyleSetRender<in V>).applyCombined(
                        getView()!!,
                        renderParams
                    )
                ) {
                    RenderRecords.setRecord(getView()!!, getRecorder())
                    val iconRecord = StyleRenderRecord()
                    iconRecord.bindStyleSet(iconStyleSet)
                    getRecorder().setTag("I", iconRecord)
                }
            }
        }
    }
}
