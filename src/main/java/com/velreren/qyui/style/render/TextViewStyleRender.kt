/*
 * Applies text-related CSS properties from a StyleSet to a TextView. applyRenderParams is the
 * entry point: it runs the base render unless customRender is set, then applyStyleSet reads each
 * text property and applies it in a fixed order. Most appliers do nothing for a null property, but
 * the font family resets the typeface and a null decoration clears underline and strike-through.
 * The gradient is deferred through view.post because it needs a measured view. In debug mode the
 * applied styles are also recorded on the view's StyleRenderRecord.
 */
package com.velreren.qyui.style.render

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.velreren.qyui.R
import com.velreren.qyui.context.AppConfig2
import com.velreren.qyui.style.StyleDebug
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.css.Align
import com.velreren.qyui.style.css.Color
import com.velreren.qyui.style.css.FontFamily
import com.velreren.qyui.style.css.FontSize
import com.velreren.qyui.style.css.FontStyle
import com.velreren.qyui.style.css.FontWeight
import com.velreren.qyui.style.css.IncludeFontPadding
import com.velreren.qyui.style.css.MaxWidth
import com.velreren.qyui.style.css.MinWidth
import com.velreren.qyui.style.css.TextDecoration
import com.velreren.qyui.style.css.TextGradient
import com.velreren.qyui.style.css.TextLineSpace
import com.velreren.qyui.style.css.TextLines
import com.velreren.qyui.style.css.TextMaxLines
import com.velreren.qyui.style.css.TextShadow
import com.velreren.qyui.style.font.CardFontFamily
import com.velreren.qyui.style.theme.Theme
import com.velreren.qyui.style.unit.Aligning
import com.velreren.qyui.style.unit.Decoration
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.util.Logger
import com.velreren.qyui.util.StringUtils2

/**
 * TextView的样式渲染实现
 */
class TextViewStyleRender<V : TextView> : BaseStyleRender<V>() {

    companion object {

        private const val TAG = "TextViewStyleSetRender"
        /**
         * Cached in the companion, so each typeface is created at most once and shared by every
         * renderer instance.
         */
        private var boldTypeface: Typeface? = null
        private var boldItalicTypeface: Typeface? = null


        /**
         * Returns the cached heavy italic typeface or builds it from the theme's heavy weight on
         * API 28 and up; otherwise it returns null, so applyFontStyle falls back to the
         * BOLD_ITALIC style flag.
         */
        private val boldItalic: Typeface?
            @TargetApi(Build.VERSION_CODES.P)
            get() {
                if (boldItalicTypeface != null) {
                    return boldItalicTypeface
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Theme.THEME_FONT_WEIGHT_HEAVY > 0) {
                    boldItalicTypeface = Typeface.create(
                            Typeface.DEFAULT, Theme.THEME_FONT_WEIGHT_HEAVY, true
                    )
                    return boldItalicTypeface
                }
                return null
            }


        /**
         * Same as boldItalic but upright; null makes applyFontStyle use the BOLD style flag
         * instead.
         */
        private val bold: Typeface?
            @TargetApi(Build.VERSION_CODES.P)
            get() {
                if (boldTypeface != null) {
                    return boldTypeface
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Theme.THEME_FONT_WEIGHT_HEAVY > 0) {
                    boldTypeface = Typeface.create(
                            Typeface.DEFAULT, Theme.THEME_FONT_WEIGHT_HEAVY, false
                    )
                    return boldTypeface
                }
                return null
            }

    }

    private fun applyAlignView(view: V, align: Align?) {
        applyAlign(view, align)
    }

    private fun applyColors(view: TextView, set: StyleSet) {
        val pressedColor = set.pressedColor
        val selectedColor = set.selectedColor
        // fontColor takes precedence over the generic color; with neither set the text colour
        // stays as it is.
        var fontColor: Color? = set.fontColor
        if (fontColor == null) {
            fontColor = set.color
        }
        if (fontColor != null) {
            applyTextColors(view, fontColor, pressedColor, selectedColor)
        }
    }

    /**
     * When true, applyRenderParams skips the base render and applies only the text properties.
     */
    private var customRender: Boolean = false
    fun setCustomRender(d: Boolean) {
        customRender = d
    }

    override fun applyRenderParams(view: V, params: RenderParams) {
        if (!customRender) {
            super.applyRenderParams(view, params)
        }
        applyStyleSet(view, params.styleSet)
    }

    protected fun applyStyleSet(view: V, styleSet: StyleSet) {
        val fontSize = styleSet.fontSize
        val fontFamily = styleSet.fontFamily
        val textMaxLines = styleSet.textMaxLines
        val textLines = styleSet.textLines
        val textLineSpace = styleSet.textLineSpace
        val textAlign = styleSet.textAlign
        val align = styleSet.innerAlign
        val fontWeight = styleSet.fontWeight
        val fontStyle = styleSet.fontStyle
        val textDecoration = styleSet.textDecoration
        val includeFontPadding = styleSet.includeFontPadding
        val minWidth = styleSet.minWidth
        val maxWidth = styleSet.maxWidth
        val textShadow = styleSet.textShadow
        val textGradient = styleSet.textGradient
        // Family must come before style: applyFontFamily may reset the typeface to DEFAULT, and
        // applyFontStyle uses the heavy typeface only when the current one equals DEFAULT.
        applyFontSize(view, fontSize)
        applyFontFamily(view, fontFamily)
        applyFontStyle(view, fontWeight, fontStyle)
        applyMaxLines(view, textMaxLines)
        applyLines(view, textLines)
        applyLineSpace(view, textLineSpace)
        // textAlign wins over innerAlign when both are present.
        applyAlignView(view, textAlign ?: align)
        applyColors(view, styleSet)
        applyTextDecoration(view, textDecoration)
        applyTextGradient(view, textGradient)
        applyIncludeFontPadding(view, includeFontPadding)
        applyMaxWidth(view, maxWidth)
        applyMinWidth(view, minWidth)
        applyTextShadow(view, textShadow)
        if (AppConfig2.isDebug()) {
            val r = RenderRecords.getRecord(view)
            // recordStyle ignores nulls, so only the properties the set actually defines appear in
            // the debug map.
            r?.recordStyle(styleSet.cssName, textShadow)
            r?.recordStyle(styleSet.cssName, fontSize)
            r?.recordStyle(styleSet.cssName, fontFamily)
            r?.recordStyle(styleSet.cssName, textLines)
            r?.recordStyle(styleSet.cssName, textMaxLines)
            r?.recordStyle(styleSet.cssName, textLineSpace)
            r?.recordStyle(styleSet.cssName, textAlign)
            r?.recordStyle(styleSet.cssName, align)
            r?.recordStyle(styleSet.cssName, fontWeight)
            r?.recordStyle(styleSet.cssName, fontStyle)
            r?.recordStyle(styleSet.cssName, textDecoration)
            r?.recordStyle(styleSet.cssName, minWidth)
            r?.recordStyle(styleSet.cssName, maxWidth)
        }
    }

    private fun applyTextGradient(view: V, gradient: TextGradient?) {
        // A runnable is posted even for a null gradient; it then does nothing when it runs.
        view.post(GradientRunnable(gradient, view))
    }

    private fun applyTextShadow(view: TextView, shadow: TextShadow?) {
        if (shadow != null) {
            try {
                view.setShadowLayer(
                        shadow.shadowLayerRadius, shadow.shadowLayerDx, shadow.shadowLayerDy, shadow.shadowLayerColor
                )
            } catch (e: Exception) {
                if (AppConfig2.isDebug()) {
                    throw e
                } else {
                    Logger.error(TAG, e)
                }
            }

        }
    }

    private fun applyIncludeFontPadding(view: TextView, padding: IncludeFontPadding?) {
        if (padding != null) {
            // Any positive number enables font padding; 0 or negative disables it.
            view.includeFontPadding = (padding.attribute as Number).toInt() > 0
        }
    }

    private fun applyFontFamily(view: TextView, family: FontFamily?) {
        // Unless the view is tagged "1", the typeface goes back to DEFAULT first, so a font from
        // an earlier render does not carry over to a set without a family.
        if ("1" != view.getTag(R.id.view_tag_ignore_reset_font_family)?.toString()) {
            view.typeface = Typeface.DEFAULT
        }
        if (family != null) {
            val fontFamily = family.attribute
            if (!StringUtils2.isEmpty(fontFamily)) {
                var typeface: Typeface? = null
                try {
                    typeface = CardFontFamily
                        .getTypeface(AppConfig2.getContext(), fontFamily)
                } catch (e: Exception) {
                    // Debug here is decided by StyleDebug, not AppConfig2; outside debug a lookup
                    // failure keeps the default typeface.
                    if (StyleDebug.isDebug()) {
                        throw e
                    } else {
                        Logger.error(TAG, e)
                    }
                }

                if (typeface != null) {
                    view.typeface = typeface
                }
            }
        }
    }

    private fun applyFontSize(view: TextView, size: FontSize?) {
        if (size != null) {
            // The size is taken as raw pixels, so no further sp or dp scaling is applied.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.attribute.size)
        }
    }

    private fun applyTextColor(view: TextView, color: Color) {
        view.setTextColor((color.attribute as Number).toInt())
    }

    /**
     * 应用最大行数
     *
     * @param view
     * @param lines
     */
    private fun applyMaxLines(view: TextView, lines: TextMaxLines?) {
        if (lines != null) {
            val maxLines = (lines.attribute as Number).toInt()
            // A positive count ends truncated text with an ellipsis; 1 also switches to
            // single-line mode, and 0 or less removes the line limit but leaves ellipsize as it
            // was.
            if (maxLines > 0) {
                view.ellipsize = TextUtils.TruncateAt.END
                if (maxLines == 1) {
                    view.maxLines = maxLines
                    view.setSingleLine()
                } else {
                    view.setSingleLine(false)
                    view.maxLines = maxLines
                }
            } else {
                view.maxLines = Integer.MAX_VALUE
            }
        }
    }

    private fun applyLines(view: TextView, lines: TextLines?) {
        if (lines != null) {
            val real = (lines.attribute as Number).toInt()
            // Zero or negative is ignored, so a line count from an earlier render stays in effect.
            if (real > 0) {
                view.setLines(real)
            }
        }
    }

    private fun applyLineSpace(view: TextView, space: TextLineSpace?) {
        if (space != null) {
            // Adds the size in pixels as extra spacing and keeps the multiplier at 1.
            view.setLineSpacing(space.attribute.size, 1f)
        }
    }

    /**
     * 更新字体样式
     *
     * @param view
     */
    @SuppressLint("WrongConstant")
    private fun applyFontStyle(view: TextView, weight: FontWeight?, style: FontStyle?) {
        // -1 marks an absent property. Only a weight equal to Typeface.BOLD changes anything, and
        // any other weight also causes the style to be ignored. Example: BOLD with ITALIC on a
        // DEFAULT typeface at API 28+ gives the heavy italic typeface, while with a custom family
        // typeface it gives setTypeface(family, BOLD_ITALIC).
        val w = if (weight != null) (weight.attribute as Number).toInt() else -1
        val s = if (style != null) (style.attribute as Number).toInt() else -1
        if (w != -1) {
            if (w == Typeface.BOLD) {
                if (s == Typeface.ITALIC) {
                    if (boldItalic != null
                            && view.typeface == Typeface.DEFAULT
                    ) {
                        view.typeface = boldItalic
                    } else if (view.typeface != null) {
                        view.setTypeface(view.typeface, Typeface.BOLD_ITALIC)
                    } else {
                        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
                    }
                } else {
                    if (bold != null && view.typeface == Typeface.DEFAULT) {
                        view.typeface = bold
                    } else if (view.typeface != null) {
                        view.setTypeface(view.typeface, Typeface.BOLD)
                    } else {
                        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                    }
                }
            }
        } else if (s != -1) {
            // With no weight, the style number is used directly as a Typeface style flag on the
            // current typeface.
            if (view.typeface != null) {
                view.setTypeface(view.typeface, s)
            } else {
                view.setTypeface(Typeface.DEFAULT, s)
            }

        }
    }

    /**
     * 应用textColor属性
     *
     * @param view
     * @param color
     * @param pressedColor
     * @param selectedColor
     */
    private fun applyTextColors(
            view: TextView,
            color: Color,
            pressedColor: Color?,
            selectedColor: Color?
    ) {
        // A plain colour is enough when there are no pressed or selected states; otherwise a
        // ColorStateList is built, and a null result leaves the colour unchanged.
        if (pressedColor == null && selectedColor == null) {
            applyTextColor(view, color)
        } else {
            val cs = BaseStyleRender.ColorStates.createColorStateList(color, pressedColor, selectedColor)
            if (cs != null) {
                view.setTextColor(cs)
            }
        }
    }

    /**
     * 应用Align
     *
     * @param view
     * @param align
     */
    override fun applyAlign(view: V, align: Align?) {
        if (align != null) {
            val attr = align.attribute
            // LEFT and RIGHT also centre vertically, while TOP and BOTTOM set only the vertical
            // gravity; an unknown value leaves gravity as it was.
            if (attr == Aligning.CENTER) {
                view.gravity = Gravity.CENTER
            } else if (attr == Aligning.LEFT) {
                view.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            } else if (attr == Aligning.RIGHT) {
                view.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            } else if (attr == Aligning.TOP) {
                view.gravity = Gravity.TOP
            } else if (attr == Aligning.BOTTOM) {
                view.gravity = Gravity.BOTTOM
            }
        }
    }

    /**
     * 应用文字下划线/删除线
     *
     * @param view
     * @param decoration
     */
    private fun applyTextDecoration(view: TextView?, decoration: TextDecoration?) {
        if (view == null) {
            return
        }
        // A null decoration clears both flags. A set decoration only turns its own flag on and
        // leaves the other as it was.
        if (decoration == null) {
            val paint = view.paint
            if (paint != null) {
                if (paint.isUnderlineText) {
                    paint.isUnderlineText = false
                }
                if (paint.isStrikeThruText) {
                    paint.isStrikeThruText = false
                }
            }
        } else {
            val paint = view.paint
            if (paint != null) {
                val attr = decoration.attribute
                if (attr == Decoration.UNDERLINE) {
                    if (!paint.isUnderlineText) {
                        paint.isUnderlineText = true
                    }
                } else if (attr == Decoration.THROUGHLINE) {
                    if (!paint.isStrikeThruText) {
                        paint.isStrikeThruText = true
                    }
                }
            }
        }
    }

    override fun applyMinWidth(view: V, width: MinWidth?) {
        if (width != null) {
            val desc = width.attribute
            val unit = desc.getUnit()
            // EM sizes go to minEms and EXACT sizes to pixel minWidth, both truncated, so 3.7 em
            // becomes 3; other units are ignored.
            if (Sizing.SizeUnit.EM == unit) {
                view.minEms = desc.size.toInt()
            } else if (Sizing.SizeUnit.EXACT == unit) {
                view.minWidth = desc.size.toInt()
            }
        }
    }

    private fun applyMaxWidth(view: TextView, width: MaxWidth?) {
        if (width != null) {
            val desc = width.attribute
            val unit = desc.getUnit()
            // Mirrors applyMinWidth for the maximum: EM goes to maxEms, EXACT to pixel maxWidth,
            // and other units are ignored.
            if (Sizing.SizeUnit.EM == unit) {
                view.maxEms = desc.size.toInt()
            } else if (Sizing.SizeUnit.EXACT == unit) {
                view.maxWidth = desc.size.toInt()
            }
        }
    }
}
