/*
 * A named style whose value is worked out once, at construction, from its CSS text. Text starting
 * with $ copies the parsed attribute of another style from the StyleProvider2, and any other text
 * goes to the subclass parse. When the provider changes, onChange looks the text up again and
 * overwrites the value only if the new provider yields one. A style with no value reports valid()
 * as false, and attribute, equals and hashCode then throw.
 */
package com.velreren.qyui.style

import android.text.TextUtils
import androidx.annotation.Keep
import com.velreren.qyui.core.ChangeObserver
import com.velreren.qyui.style.provider.StyleProvider2
import java.io.Serializable

/**
 * 样式
 * @param name 是样式的名字，比如`color`,`margin` 等等
 * @param mCssValueText 是样式的属性，比如`#FFFFFF` `1px solid red` 等等
 */
abstract class AbsStyle<T>(
        /**
         * 样式名称，比如color = #FFFFFF的`color`
         */
        var name: String,
        private val mCssValueText: String,
        // 提供Style的Provider，用于给外部获取OtherStyle。用于可以引用其他属性的样式。例如 width = 100px height = 100px,size = $width $height
        // 这个属性在后面可以变化的
        private var mStyleProvider: StyleProvider2?
) : Serializable, ChangeObserver<StyleProvider2> {
    private var attributeInternal: T? = null

    init {
        if (!TextUtils.isEmpty(mCssValueText)) {
            // The prefix is checked on the untrimmed text, so " $width" is not a reference and
            // reaches parse as "$width".
            if (isReference(mCssValueText)) {
                // The key keeps its $ sign, so "$width" is fetched as "$width"; a null provider or
                // a missing style leaves the value null.
                val style = mStyleProvider?.getStyle(mCssValueText.trim())
                attributeInternal = style?.attributeInternal as T?
            } else {
                attributeInternal = parse(mCssValueText.trim())
            }
        }
    }

    private val exceptionLabel: String
        get() = "name:$name cannot get value:$mCssValueText from provider:$mStyleProvider"

    private fun setAttribute(attribute: T?) {
        attributeInternal = attribute
    }

    @Keep
    class StyleParserException(message: String) : IllegalArgumentException(message)

    /**
     * This is called from init, before any subclass field initialisers have run; returning null
     * leaves the style invalid.
     */
    protected abstract fun parse(value: String): T?

    open val cssName: String?
        get() = name

    /**
     * Both styles must be valid, because reading attribute throws when either value is missing.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false
        val style = obj as AbsStyle<*>
        if (name != style.name) return false
        return attribute == style.attribute
    }

    val attribute: T
        get() = attributeInternal ?: throw NullPointerException()

    /**
     * Like equals, this throws NullPointerException for a style that has no value yet.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + attribute.hashCode()
        return result
    }

    /**
     * Trims the name and asks the current provider, which onChange may have replaced; returns null
     * when there is no provider or no match.
     */
    open fun parseRefAttribute(refAttribute: String): AbsStyle<*>? {
        return mStyleProvider?.getStyle(refAttribute.trim())
    }

    override fun toString(): String {
        return ("AbsStyle{" +
                "name='" + name + '\''.toString() +
                ", mAttribute=" + attributeInternal +
                ", mCssValueText='" + mCssValueText + '\''.toString() +
                '}'.toString())
    }

    /**
     * 如果valid 返回false 则表示本样式不可用，有可能是外部某个属性的引用还没有赋值
     */
    open fun valid(): Boolean {
        return null != attributeInternal
    }

    /**
     * The lookup runs whether or not the text is a reference.
     */
    override fun onChange(styleProvider: StyleProvider2) {
        mStyleProvider = styleProvider
        // Looks up the trimmed text, like the key used in init.
        val style = if (styleProvider != null) styleProvider.getStyle(mCssValueText.trim()) else null
        val attribute = style?.attributeInternal
        // A null result keeps the earlier value, so a style that was valid stays valid.
        if (null != attribute) {
            setAttribute(attribute as T)
        }
    }

    companion object {
        private const val TAG = "AbsStyle"
        private const val REF_PREFIX = "$"
        fun isReference(cssValueText: String): Boolean {
            return cssValueText.startsWith(REF_PREFIX)
        }
    }
}
