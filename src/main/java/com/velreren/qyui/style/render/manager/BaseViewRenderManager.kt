/*
 * Finds or creates the per-view render object and attaches the style render that draws the view. A
 * view's StyleRenderRecord, fetched through RenderRecords, carries its render. When there is none,
 * a ViewRender or CombinedTextViewRender is built, given the theme and view, and passed to the
 * subclass's onBindView hook. Only after that does it get a style render, either from the caller
 * or from the ViewRenderCache. The typed getViewRender overloads are chosen at compile time by the
 * argument's static type, so a CombinedTextView passed as a plain View gets an ordinary
 * ViewRender. Every manager instance shares the one cache held in the companion object.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velreren.qyui.core.ChangeObserver
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.style.provider.StyleProvider2
import com.velreren.qyui.style.render.RenderRecords
import com.velreren.qyui.style.render.StyleRender
import com.velreren.qyui.style.render.StyleRenderRecord
import com.velreren.qyui.style.render.cache.StyleManager
import com.velreren.qyui.style.theme.Theme
import com.velreren.qyui.view.CombinedTextView

abstract class BaseViewRenderManager(qyUi: StyleManager, context: Context) :
    ChangeObserver<StyleProvider2> {
    /**
     * Taken from the StyleManager at construction and may be null; then no provider listener is
     * added and new renders get a null theme.
     */
    val styleTheme: Theme?

    private val viewRenderCache: ViewRenderCache
    protected val sharedRenderCache: ViewRenderCache
        get() = Companion.sharedRenderCache

    init {
        styleTheme = qyUi.theme
        Handler(Looper.getMainLooper())
        styleTheme?.styleProviderManager?.addListener(this)
        viewRenderCache = this.sharedRenderCache
    }

    /**
     * The fresh record made here is not stored; renderParams registers it with RenderRecords only
     * after a style is applied, so until then each call finds no record and builds a new render.
     */
    private fun <V : View> getOrCreateRecorder(view: V): StyleRenderRecord {
        return RenderRecords.getRecord(view) ?: StyleRenderRecord()
    }

    fun <V : View> getViewRender(v: V): ViewRenderer<*> {
        return this.getViewRender(v, null)
    }

    /**
     * An existing render is returned as is and the styleRender argument is ignored; the argument
     * only matters when the render is first built, otherwise the cache picks one by the view's
     * runtime class.
     */
    fun <V : View> getViewRender(
        v: V,
        styleRender: StyleRender<V>?
    ): ViewRenderer<*> {
        val record = getOrCreateRecorder(v)
        var render = record.renderer as ViewRender<V>?
        if (render == null) {
            render = this.createViewRender(v, record)
            if (styleRender == null) {
                render.setStyleRender(viewRenderCache.getRender(v))
            } else {
                render.setStyleRender(styleRender)
            }
            record.renderer = render as ViewRender<View>
        }
        return render
    }

    fun <V : ImageView> getViewRender(v: V): ViewRenderer<*> {
        val record = getOrCreateRecorder(v)
        var render = record.renderer as ViewRender<V>?
        if (render == null) {
            render = this.createViewRender(v, record)
            render.setStyleRender(this.viewRenderCache.getRender(v))
        }
        return render
    }

    fun <V : LinearLayout> getViewRender(v: V): ViewRenderer<*> {
        val record = getOrCreateRecorder(v)
        var render = record.renderer as ViewRender<V>?
        if (render == null) {
            render = this.createViewRender(v, record)
            render.setStyleRender(this.viewRenderCache.getRender(v))
        }
        return render
    }

    fun <V : AbsYogaLayout> getViewRender(v: V): ViewRenderer<*> {
        val record = getOrCreateRecorder(v)
        var render = record.renderer as ViewRender<V>?
        if (render == null) {
            render = this.createViewRender(v, record)
            render.setStyleRender(this.viewRenderCache.getRender(v))
        }
        return render
    }

    fun <V : TextView> getViewRender(v: V): ViewRenderer<*> {
        val record = getOrCreateRecorder(v)
        var render = record.renderer as ViewRender<V>?
        if (render == null) {
            render = this.createViewRender(v, record)
            render.setStyleRender(this.viewRenderCache.getRender(v))
        }
        return render
    }

    fun <V : CombinedTextView> getViewRender(v: V): ViewRenderer<*> {
        val record = getOrCreateRecorder(v)
        var render = record.renderer as ViewRender<V>?
        if (render == null) {
            render = this.createCombinedTextViewRender(v, record) as ViewRender<V>
            render.setStyleRender(this.viewRenderCache.getRender(v))
        }
        return render
    }

    /**
     * Unlike the other paths this builds a CombinedTextViewRender, which adds text and icon checks
     * on top of the base render.
     */
    private fun createCombinedTextViewRender(
        view: CombinedTextView,
        recorder: StyleRenderRecord
    ): CombinedTextViewRender<CombinedTextView> {
        val render = CombinedTextViewRender<CombinedTextView>(recorder)
        render.setTheme(this.styleTheme)
        render.setView(view)
        recorder.renderer = render
        this.onBindView(view, render)
        return render
    }

    /**
     * The render is stored in the record before onBindView runs, so the hook sees a render with
     * theme and view set but no style render yet.
     */
    private fun <V : View> createViewRender(
        view: V,
        recorder: StyleRenderRecord
    ): ViewRender<V> {
        val render = ViewRender<V>(recorder)
        recorder.renderer = render
        render.setTheme(this.styleTheme)
        render.setView(view)
        this.onBindView(view, render)
        return render
    }

    /**
     * Called once for each newly created render, never for one reused from a record.
     */
    protected abstract fun <V> onBindView(view: V, viewRender: ViewRender<*>)

    companion object {
        private val sharedRenderCache = ViewRenderCache()
    }
}
