/*
 * Render manager the retriever hands out for contexts that are not lifecycle owners; its bind hook
 * does nothing.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import com.velreren.qyui.style.render.cache.StyleManager

class ApplicationViewRenderManager(qyUi:StyleManager, context: Context) :
    BaseViewRenderManager(qyUi,context) {
    override fun <V> onBindView(view: V, viewRender: ViewRender<*>) {
    }


}
