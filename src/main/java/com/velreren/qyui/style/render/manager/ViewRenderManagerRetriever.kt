/*
 * Hands out a render manager for a Context: one LifecycleViewRenderManager per LifecycleOwner, or
 * otherwise a single lazily built ApplicationViewRenderManager. Per-owner managers are kept newest
 * first, with weak references to their owners. The retriever registers itself as an observer on
 * each owner's lifecycle, and on ON_DESTROY it releases and drops that owner's managers.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleEventObserver
import com.velreren.qyui.context.AppConfig2
import com.velreren.qyui.style.render.cache.StyleManager
import java.lang.ref.WeakReference
import java.util.LinkedList

class ViewRenderManagerRetriever constructor(
    private val mQyUi: StyleManager,
    factory: ViewRenderManagerFactory?
) : LifecycleEventObserver {
    /**
     * Lookups skip entries whose owner was garbage collected, but entries are removed only on a
     * matching ON_DESTROY.
     */
    private val managers: LinkedList<Pair<WeakReference<LifecycleOwner>, LifecycleViewRenderManager>> = LinkedList()
    private val mApplicationViewRenderManager: ApplicationViewRenderManager by lazy {
        ApplicationViewRenderManager(this.mQyUi, AppConfig2.getContext())
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Falls back to a factory that builds a plain LifecycleViewRenderManager and ignores the
     * owner.
     */
    private val factory: ViewRenderManagerFactory = factory ?: defaultFactory

    /**
     * Only a context that is itself a LifecycleOwner gets a per-owner manager; any other context,
     * such as an application context, gets the shared one.
     */
    operator fun get(context: Context): BaseViewRenderManager {
        var lifecycleOwner: LifecycleOwner? = null
        if (context is LifecycleOwner) {
            lifecycleOwner = context
        }
        return if (lifecycleOwner is LifecycleOwner) {
            this.getForLifecycle(lifecycleOwner, context)
        } else {
            // This must run before the lazy manager below is first built, since its constructor
            // reads AppConfig2.getContext().
            if (AppConfig2.getContext() == null) {
                AppConfig2.setContext(context.applicationContext)
            }
            this.mApplicationViewRenderManager
        }
    }

    fun getForLifecycle(
        lifecycleOwner: LifecycleOwner, context: Context
    ): BaseViewRenderManager {
        // Checks the newest entry first, then scans the whole list, including the newest entry
        // again; owners are matched with ==.
        if (this.managers.size > 0) {
            val first: Pair<WeakReference<LifecycleOwner>, LifecycleViewRenderManager> = this.managers.first
            if (first.first != null && first.first.get() != null && lifecycleOwner == first.first.get()) {
                return first.second
            }

            for (pair: Pair<WeakReference<LifecycleOwner>, LifecycleViewRenderManager> in this.managers) {
                if (pair.first != null && pair.first.get() != null && pair.first.get() == lifecycleOwner) {
                    return pair.second
                }
            }
        }
        val manager = this.factory.create(this.mQyUi, lifecycleOwner, context)
        val pair: Pair<WeakReference<LifecycleOwner>, LifecycleViewRenderManager> = Pair(WeakReference(lifecycleOwner), manager)
        this.managers.addFirst(pair)
        try {
            // Posted to the main looper so the lifecycle is touched on the main thread; removing
            // before adding leaves this retriever registered at most once per owner. Errors are
            // rethrown only in debug builds and ignored otherwise.
            this.mainHandler.post(Runnable {
                try {
                    lifecycleOwner.lifecycle.removeObserver(this)
                    lifecycleOwner.lifecycle.addObserver(this)
                } catch (e: Exception) {
                    if (AppConfig2.isDebug()) {
                        throw e
                    }
                }
            })
        } catch (e: Exception) {
            if (AppConfig2.isDebug()) {
                throw e
            }
        }
        return manager
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (Lifecycle.Event.ON_DESTROY == event) {
            try {
                // Iterates over a copy so that entries can be removed from managers during the
                // loop.
                val iterator: Iterator<Pair<WeakReference<LifecycleOwner>, LifecycleViewRenderManager>> = LinkedList(
                    this.managers
                ).iterator()

                while (iterator.hasNext()) {
                    val pair: Pair<WeakReference<LifecycleOwner>, LifecycleViewRenderManager> = iterator.next()
                    if (pair.first != null && pair.first.get() != null && pair.first.get() == source) {
                        pair.second.release()
                        this.managers.remove(pair)
                    }
                }
            } catch (e: Exception) {
                if (AppConfig2.isDebug()) {
                    throw e
                }
            }
        }
    }

    companion object {
        private val defaultFactory: ViewRenderManagerFactory = object : ViewRenderManagerFactory {
            override fun create(
                qyUi: StyleManager,
                lifecycleOwner: LifecycleOwner,
                context: Context
            ): LifecycleViewRenderManager {
                return LifecycleViewRenderManager(qyUi, context)
            }
        }
    }
}
