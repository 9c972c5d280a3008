/*
 * Render manager tied to one lifecycle owner: it keeps weak references to each render it creates,
 * and drops them together with its theme listener on release.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import com.velreren.qyui.style.render.cache.StyleManager
import java.lang.ref.WeakReference
import java.util.LinkedList

class LifecycleViewRenderManager(qyUi:StyleManager, context: Context) :
    BaseViewRenderManager(qyUi, context) {
    private var released = false
    private val boundViews: MutableList<WeakReference<ViewRender<*>>> = LinkedList()

    override fun <V> onBindView(view: V, viewRender: ViewRender<*>) {
        this.boundViews.add(WeakReference(viewRender))
    }

    /**
     * Runs once; later calls do nothing.
     */
    fun release() {
        if (!this.released) {
            this.released = true
            this.boundViews.clear()
            this.styleTheme?.styleProviderManager?.removeListener(this)
        }

    }
}
