/*
 * Applies style sets to a single view through a StyleRender and skips the work when the view's
 * record already matches. A class name is resolved to a StyleSet through the theme and wrapped in
 * RenderParams with the default policy. It then goes to renderParams, which renders, binds the
 * style set to the record and registers the record with RenderRecords.
 */
package com.velreren.qyui.style.render.manager

import android.view.View
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.render.RenderParams
import com.velreren.qyui.style.render.RenderPolicy
import com.velreren.qyui.style.render.RenderRecords
import com.velreren.qyui.style.render.StyleRender
import com.velreren.qyui.style.render.StyleRenderRecord
import com.velreren.qyui.style.theme.Theme
import com.velreren.qyui.util.Logger

/**
 * 样式设置，渲染器, 具备记录性.
 * 样式应用成功，才会写入记录.
 *
 * 每个View都有一个Render
 **/
open class ViewRender<V : View>(recoder: StyleRenderRecord) : ViewRenderer<V> {

    private var view: V? = null
    private var theme: Theme? = null
    private var styleRender: StyleRender<in V>? = null
    private val recorder: StyleRenderRecord = recoder

    fun getView(): V? {
        return this.view
    }

    fun setView(view: V) {
        this.view = view
    }

    fun getStyleRender(): StyleRender<in V>? {
        return this.styleRender
    }

    fun setStyleRender(styleRender: StyleRender<in V>?) {
        this.styleRender = styleRender
    }

    fun getRecorder(): StyleRenderRecord {
        return this.recorder
    }

    fun getTheme(): Theme? {
        return this.theme
    }

    fun setTheme(theme: Theme?) {
        this.theme = theme
    }

    /**
     * 通过样式类名应用
     *
     * @param cssClassName 样式类名
     * @param width 视图原宽度
     * @param height 视图原高度
     */
    open fun renderByClassName(cssClassName: String, width: Int, height: Int) {
        // With no theme, or no style of that name, it only logs a warning and leaves the view
        // unchanged.
        val styleSet = theme?.getStyle(cssClassName)
        if (styleSet == null) {
            Logger.warn("ViewRender", cssClassName, "'s StyleSet is null.", theme)
        } else {
            this.renderStyleSet(styleSet, width, height)
        }
    }

    override fun renderByClassName(cssClassName: String) {
        this.renderByClassName(cssClassName, -2, -2)
    }

    /**
     * @param styleSet styleSet
     * @param width 视图原宽度
     * @param height 视图原高度
     */
    open fun renderStyleSet(styleSet: StyleSet, width: Int, height: Int) {
        val renderParams: RenderParams =
            RenderParams(styleSet, RenderPolicy.DEFAULT, width, height)
        this.renderParams(renderParams)
    }



    /**
     * The view must be set. If render throws, the record keeps its previous style set, so the next
     * call renders again.
     */
    open fun renderParams(params: RenderParams) {
        val v = view!!
        val styleSet = params.styleSet
        if (!isStyleApplied(v, recorder, styleSet)) {
            render(v, params)
            recorder.bindStyleSet(styleSet)
            RenderRecords.setRecord(v, recorder)
        }
    }

    /**
     * A style render must be set; CombinedTextViewRender calls this before its own text step.
     */
    open fun render(v: V, params: RenderParams) {
        styleRender!!.render(v, params)
    }

    /**
     * Subclasses override this to add checks; returning false forces a full render.
     */
    protected open fun isStyleApplied(
        view: V,
        recoder: StyleRenderRecord,
        styleSet: StyleSet
    ): Boolean {
        return recoder.matchesStyleSet(styleSet)
    }

}
