/*
 * Builds the lifecycle-bound render manager that the retriever keeps for each lifecycle owner.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.velreren.qyui.style.render.cache.StyleManager

interface ViewRenderManagerFactory {
    fun create(qyUi: StyleManager, lifecycleOwner: LifecycleOwner, context: Context): LifecycleViewRenderManager
}
