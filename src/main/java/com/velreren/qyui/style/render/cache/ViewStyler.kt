/*
 * Applies a CSS string to any View by handing it to the view render that a render manager supplies
 * for that view. applyStyle picks a helper by the view's runtime type, and every helper makes the
 * same choice: with a styleKey it asks StyleManager for that theme's render manager, otherwise for
 * the default one. Each helper passes the application context, so the manager is reached through
 * the app-wide context rather than the view's own.
 */
package com.velreren.qyui.style.render.cache

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.view.CombinedTextView

/**
 * 根据View类型自动应用相应样式的类
 */
class ViewStyler(private val styleKey: String? = null) {

    /**
     * 根据View类型自动应用相应样式
     * @param view 需要应用样式的View
     * @param cssStyle CSS样式字符串
     */
    fun applyStyle(view: View, cssStyle: String) {
        // Branches are tried in order and the first match wins, so a view that is both a TextView
        // and one of the later types takes the TextView branch, and likewise LinearLayout before
        // AbsYogaLayout.
        when (view) {
            is TextView -> applyTextStyle(view, cssStyle)
            is ImageView -> applyImageStyle(view, cssStyle)
            is CombinedTextView -> applyCombinedTextStyle(view, cssStyle)
            is LinearLayout -> applyLinearLayoutStyle(view, cssStyle)
            is AbsYogaLayout -> applyYogaLayoutStyle(view, cssStyle)
            else -> applyGenericStyle(view, cssStyle)
        }
    }

    private fun applyTextStyle(view: TextView, cssStyle: String) {
        // With a key, the themed manager styles the view; the default manager applies the CSS
        // only when no key is set.
        styleKey?.let { key ->
            val context =
                view.context.applicationContext
            StyleManager.getRenderManagerForTheme(context, key)
                .getViewRender(view).applyStyle(cssStyle)
            // let is inline, so this return leaves applyTextStyle itself and skips the code below.
            return
        }
        val context =
            view.context.applicationContext
        StyleManager.getRenderManager(context = context)
            .getViewRender(view).applyStyle(cssStyle)
    }

    private fun applyImageStyle(view: ImageView, cssStyle: String) {
        // Any non-null key, even one equal to the fallback's default key, goes through
        // getRenderManagerForTheme, which resolves such a key to the default instance.
        styleKey?.let { key ->
            val context =
                view.context.applicationContext
            StyleManager.getRenderManagerForTheme(context, key)
                .getViewRender(view).applyStyle(cssStyle)
            return
        }
        val context =
            view.context.applicationContext
        StyleManager.getRenderManager(context = context)
            .getViewRender(view).applyStyle(cssStyle)
    }

    private fun applyCombinedTextStyle(view: CombinedTextView, cssStyle: String) {
        // A key seen for the first time makes getInstanceForTheme create and cache a new
        // StyleManager, whose theme and style are loaded then.
        styleKey?.let { key ->
            val context =
                view.context.applicationContext
            StyleManager.getRenderManagerForTheme(context, key)
                .getViewRender(view).applyStyle(cssStyle)
            return
        }
        val context =
            view.context.applicationContext
        StyleManager.getRenderManager(context = context)
            .getViewRender(view).applyStyle(cssStyle)
    }

    private fun applyLinearLayoutStyle(view: LinearLayout, cssStyle: String) {
        styleKey?.let { key ->
            val context =
                view.context.applicationContext
            StyleManager.getRenderManagerForTheme(context, key)
                .getViewRender(view).applyStyle(cssStyle)
            return
        }
        val context =
            view.context.applicationContext
        // Without a key this always uses the default StyleManager, built on first use.
        StyleManager.getRenderManager(context = context)
            .getViewRender(view).applyStyle(cssStyle)
    }

    private fun applyYogaLayoutStyle(view: AbsYogaLayout, cssStyle: String) {
        styleKey?.let { key ->
            val context =
                view.context.applicationContext
            StyleManager.getRenderManagerForTheme(context, key)
                .getViewRender(view).applyStyle(cssStyle)
            return
        }
        val context =
            view.context.applicationContext
        // getRenderManager obtains the default instance on each call, so the first styled view may
        // trigger its setup and style loading.
        StyleManager.getRenderManager(context = context)
            .getViewRender(view).applyStyle(cssStyle)
    }

    /**
     * 通用样式应用方法（作为后备）
     */
    private fun applyGenericStyle(view: View, cssStyle: String) {
        // Fallback for any View not matched above; it follows the same themed-or-default choice.
        styleKey?.let { key ->
            val context =
                view.context.applicationContext
            StyleManager.getRenderManagerForTheme(context, key)
                .getViewRender(view).applyStyle(cssStyle)
            return
        }
        val context =
            view.context.applicationContext
        StyleManager.getRenderManager(context = context)
            .getViewRender(view).applyStyle(cssStyle)
    }


}
