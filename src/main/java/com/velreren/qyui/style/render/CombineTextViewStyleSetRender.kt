package com.velreren.qyui.style.render

import android.view.View
import com.velreren.qyui.view.CombinedTextView

/**
 * CombinedTextView render: the base styles on the whole view, the text styles on its text view
 * (applyText) and an icon style set on its icon view (applyCombined). Each returns whether it
 * applied anything.
 */
open class CombineTextViewStyleSetRender<V : CombinedTextView> : BaseStyleRender<V>() {

    private val textRender = TextViewStyleRender<android.widget.TextView>()
    private val iconRender = BaseStyleRender<View>()

    fun applyText(view: V, params: RenderParams): Boolean {
        val textView = view.textView ?: return false
        textRender.render(textView, RenderParams(params.styleSet, params.policy))
        return true
    }

    fun applyCombined(view: V, params: RenderParams): Boolean {
        val iconView = view.iconView ?: return false
        iconRender.render(iconView, params)
        return true
    }
}
