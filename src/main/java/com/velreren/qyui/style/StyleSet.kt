/*
 * Holds one named style's property values, each a nullable object from the css package, and links
 * them to a StyleSnapshot that supplies a label, count, timestamp and property map. Most property
 * getters first call checkContextInit, so the snapshot's reset() runs once before the first value
 * is read after a snapshot is assigned; assigning a new snapshot re-arms that step. Setters for
 * colors, borders, shadows and pressed or selected backgrounds also set a hasBackground flag that
 * callers query through hasBackground(). The name is stored bare and returned with the theme
 * suffix from ThemeNameHelper. Acting as a ChangeObserver, the set records the time of each
 * provider change in changeId.
 */
package com.velreren.qyui.style

import android.os.SystemClock

import androidx.annotation.Keep

import com.velreren.qyui.core.ChangeObserver
import com.velreren.qyui.style.css.Align
import com.velreren.qyui.style.css.BackgroundColor
import com.velreren.qyui.style.css.BackgroundGradientColor
import com.velreren.qyui.style.css.BackgroundPressedColor
import com.velreren.qyui.style.css.BackgroundPressedRippleColor
import com.velreren.qyui.style.css.BackgroundSelectedColor
import com.velreren.qyui.style.css.BackgroundShadow
import com.velreren.qyui.style.css.BorderColor
import com.velreren.qyui.style.css.BorderEndColor
import com.velreren.qyui.style.css.BorderGradientAngle
import com.velreren.qyui.style.css.BorderLine
import com.velreren.qyui.style.css.BorderRadius
import com.velreren.qyui.style.css.BorderStartColor
import com.velreren.qyui.style.css.BorderWidth
import com.velreren.qyui.style.css.Color
import com.velreren.qyui.style.css.EndColor
import com.velreren.qyui.style.css.FlexAlignContentStyle
import com.velreren.qyui.style.css.FlexAlignItemStyle
import com.velreren.qyui.style.css.FlexAlignSelfStyle
import com.velreren.qyui.style.css.FlexAspectRatioStyle
import com.velreren.qyui.style.css.FlexBasisStyle
import com.velreren.qyui.style.css.FlexDirectionStyle
import com.velreren.qyui.style.css.FlexDisplayStyle
import com.velreren.qyui.style.css.FlexGrowStyle
import com.velreren.qyui.style.css.FlexJustifyContentStyle
import com.velreren.qyui.style.css.FlexMaxHeight
import com.velreren.qyui.style.css.FlexMinHeight
import com.velreren.qyui.style.css.FlexOrderStyle
import com.velreren.qyui.style.css.FlexOverFlowStyle
import com.velreren.qyui.style.css.FlexPositionBottom
import com.velreren.qyui.style.css.FlexPositionLeft
import com.velreren.qyui.style.css.FlexPositionRight
import com.velreren.qyui.style.css.FlexPositionTop
import com.velreren.qyui.style.css.FlexPositionTypeStyle
import com.velreren.qyui.style.css.FlexShrinkStyle
import com.velreren.qyui.style.css.FlexWrapStyle
import com.velreren.qyui.style.css.FontColor
import com.velreren.qyui.style.css.FontFamily
import com.velreren.qyui.style.css.FontSize
import com.velreren.qyui.style.css.FontStyle
import com.velreren.qyui.style.css.FontWeight
import com.velreren.qyui.style.css.GradientAngle
import com.velreren.qyui.style.css.GradientCenterX
import com.velreren.qyui.style.css.GradientCenterY
import com.velreren.qyui.style.css.Height
import com.velreren.qyui.style.css.ImageScaleType
import com.velreren.qyui.style.css.IncludeFontPadding
import com.velreren.qyui.style.css.InnerAlign
import com.velreren.qyui.style.css.Margin
import com.velreren.qyui.style.css.MaxWidth
import com.velreren.qyui.style.css.MinWidth
import com.velreren.qyui.style.css.Padding
import com.velreren.qyui.style.css.PressAlpha
import com.velreren.qyui.style.css.PressBorderColor
import com.velreren.qyui.style.css.PressBorderRadius
import com.velreren.qyui.style.css.PressBorderWidth
import com.velreren.qyui.style.css.PressedColor
import com.velreren.qyui.style.css.SelectedColor
import com.velreren.qyui.style.css.ShadowPadding
import com.velreren.qyui.style.css.StartColor
import com.velreren.qyui.style.css.TextAlign
import com.velreren.qyui.style.css.TextDecoration
import com.velreren.qyui.style.css.TextGradient
import com.velreren.qyui.style.css.TextLineSpace
import com.velreren.qyui.style.css.TextLines
import com.velreren.qyui.style.css.TextMaxLines
import com.velreren.qyui.style.css.TextShadow
import com.velreren.qyui.style.css.TouchPadding
import com.velreren.qyui.style.css.VideoScaleType
import com.velreren.qyui.style.css.Width

import com.velreren.qyui.style.provider.StyleProvider2

import java.io.Serializable

@Keep
class StyleSet : Serializable, Cloneable, ChangeObserver<StyleProvider2> {

    /**
     * Every property below that has a custom getter follows this pattern: checkContextInit runs
     * first and the stored field is returned unchanged. The first such read after styleSetContext
     * is assigned triggers the snapshot's reset(); later reads only check a flag.
     */
    var id: Int = 0
        get() {
            checkContextInit()
            return field
        }

    var textGradient: TextGradient? = null
        get() {
            checkContextInit()
            return field
        }

    var textDecoration: TextDecoration? = null
        get() {
            checkContextInit()
            return field
        }

    var textShadow: TextShadow? = null
        get() {
            checkContextInit()
            return field
        }

    var textLineSpace: TextLineSpace? = null
        get() {
            checkContextInit()
            return field
        }

    var includeFontPadding: IncludeFontPadding? = null
        get() {
            checkContextInit()
            return field
        }

    var textLines: TextLines? = null
        get() {
            checkContextInit()
            return field
        }

    var fontStyle: FontStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var textAlign: TextAlign? = null
        get() {
            checkContextInit()
            return field
        }

    var fontColor: FontColor? = null
        get() {
            checkContextInit()
            return field
        }

    var fontFamily: FontFamily? = null
        get() {
            checkContextInit()
            return field
        }

    var fontWeight: FontWeight? = null
        get() {
            checkContextInit()
            return field
        }

    var fontSize: FontSize? = null
        get() {
            checkContextInit()
            return field
        }

    var videoScaleType: VideoScaleType? = null
        get() {
            checkContextInit()
            return field
        }

    var imageScaleType: ImageScaleType? = null
        get() {
            checkContextInit()
            return field
        }

    var maxWidth: MaxWidth? = null
        get() {
            checkContextInit()
            return field
        }

    var align: Align? = null
        get() {
            checkContextInit()
            return field
        }


    /**
     * Any assignment sets hasBackground to true, including an assignment of null. For example,
     * backgroundColor = null on a new set still makes hasBackground() return true. The other
     * border, color, shadow and pressed or selected background setters with the same setter body
     * behave the same way.
     */
    var backgroundColor: BackgroundColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var borderColor: BorderColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }


    /**
     * Width and radius count as background state too, so a set that assigns only borderRadius
     * still reports hasBackground() as true.
     */
    var borderWidth: BorderWidth? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }
    var borderRadius: BorderRadius? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var margin: Margin? = null
        get() {
            checkContextInit()
            return field
        }

    var touchPadding: TouchPadding? = null
        get() {
            checkContextInit()
            return field
        }

    var shadowPadding: ShadowPadding? = null
        get() {
            checkContextInit()
            return field
        }

    var padding: Padding? = null
        get() {
            checkContextInit()
            return field
        }

    /**
     * The shadow counts as background state, unlike the padding and margin properties above, which
     * have no custom setter.
     */
    var backgroundShadow: BackgroundShadow? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var color: Color? = null
        get() {
            checkContextInit()
            return field
        }

    /**
     * The getter rebuilds the name on every read from the bare field and themeName. With name
     * "btn" and themeName "dark" it returns "btn:themeName_dark"; with a null or empty themeName
     * it returns "btn". The setter is private, so only the constructors and clone(cssName) change
     * the stored value.
     */
    var name: String = ""
        get() = ThemeNameHelper.appendThemeName(field, themeName)
        private set

    /**
     * Only the two-argument constructor assigns this, so a set's theme is fixed once it is built
     * and is copied unchanged by clone.
     */
    var themeName: String? = null
        private set

    var pressedColor: PressedColor? = null
        get() {
            checkContextInit()
            return field
        }

    var width: Width? = null
        get() {
            checkContextInit()
            return field
        }

    var minWidth: MinWidth? = null
        get() {
            checkContextInit()
            return field
        }

    var pressAlpha: PressAlpha? = null
        get() {
            checkContextInit()
            return field
        }

    var flexWrapStyle: FlexWrapStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var flexPositionTop: FlexPositionTop? = null
        get() {
            checkContextInit()
            return field
        }

    var selectedColor: SelectedColor? = null
        get() {
            checkContextInit()
            return field
        }

    /**
     * Angle and center values do not touch hasBackground. Only the color, width, radius, shadow
     * and gradient-color setters set the flag.
     */
    var borderGradientAngle: BorderGradientAngle? = null
        get() {
            checkContextInit()
            return field
        }

    /**
     * Unlike borderGradientAngle above, this end color sets hasBackground, as borderStartColor
     * does further down.
     */
    var borderEndColor: BorderEndColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var gradientAngle: GradientAngle? = null
        get() {
            checkContextInit()
            return field
        }

    var backgroundGradient: BackgroundGradientColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var height: Height? = null
        get() {
            checkContextInit()
            return field
        }

    var startColor: StartColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var backgroundPressedRippleColor: BackgroundPressedRippleColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var gradientCenterX: GradientCenterX? = null
        get() {
            checkContextInit()
            return field
        }

    var flexAlignContent: FlexAlignContentStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var pressBorderWidth: PressBorderWidth? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var textMaxLines: TextMaxLines? = null
        get() {
            checkContextInit()
            return field
        }

    var flexMinHeight: FlexMinHeight? = null
        get() {
            checkContextInit()
            return field
        }

    var flexDisplayStyle: FlexDisplayStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var endColor: EndColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var innerAlign: InnerAlign? = null
        get() {
            checkContextInit()
            return field
        }

    var backgroundPressedColor: BackgroundPressedColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var pressBorderRadius: PressBorderRadius? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var gradientCenterY: GradientCenterY? = null
        get() {
            checkContextInit()
            return field
        }

    var flexShrinkStyle: FlexShrinkStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var pressBorderColor: PressBorderColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var flexBasisStyle: FlexBasisStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var borderStartColor: BorderStartColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var flexGrowStyle: FlexGrowStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var borderLine: BorderLine? = null
        get() {
            checkContextInit()
            return field
        }
        private set

    var flexMaxHeight: FlexMaxHeight? = null
        get() {
            checkContextInit()
            return field
        }

    var flexOrderStyle: FlexOrderStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var flexOverFlowStyle: FlexOverFlowStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var flexDirectionStyle: FlexDirectionStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var flexPositionBottom: FlexPositionBottom? = null
        get() {
            checkContextInit()
            return field
        }

    var flexPositionRight: FlexPositionRight? = null
        get() {
            checkContextInit()
            return field
        }

    var flexAspectRatioStyle: FlexAspectRatioStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var backgroundSelectedColor: BackgroundSelectedColor? = null
        get() {
            checkContextInit()
            return field
        }
        set(value) {
            hasBackground = true
            field = value
        }

    var flexJustifyContentStyle: FlexJustifyContentStyle? = null
        get() {
            checkContextInit()
            return field
        }

    var flexAlignSelf: FlexAlignSelfStyle? = null
        get() {
            checkContextInit()
            return field
        }

    /**
     * Assigning a snapshot clears hasInitVisitContext, so the next guarded getter calls reset() on
     * this new snapshot rather than skipping it because an earlier snapshot was already reset. The
     * field is internal, so only code in the same module can swap the snapshot.
     */
    internal var styleSetContext: StyleSnapshot? = null
        set(value) {
            field = value
            hasInitVisitContext = false
        }
    /**
     * Holds SystemClock.uptimeMillis() from the last onChange call and stays 0 until the first
     * notification. Uptime excludes deep sleep, so the value can only be compared with other
     * uptime readings from the same boot.
     */
    var changeId: Long = 0
        private set

    /**
     * Reading version goes through the same one-time snapshot reset as the style properties.
     */
    var version: Int = 0
        get() {
            checkContextInit()
            return field
        }

    var flexPositionLeft: FlexPositionLeft? = null
        get() {
            checkContextInit()
            return field
        }

    var flexAlignItem: FlexAlignItemStyle? = null
        get() {
            checkContextInit()
            return field
        }

    /**
     * The getter returns the snapshot's label, or null when no snapshot is set, instead of the
     * stored field. A value assigned here is therefore not what a later read returns.
     */
    var cssText: String? = null
        get() = styleSetContext?.label
        set(value) {
            field = value
        }

    var flexPositionType: FlexPositionTypeStyle? = null
        get() {
            checkContextInit()
            return field
        }

    /**
     * Becomes true through the background, border, gradient-color and pressed or selected
     * background setters. Nothing in this class sets it back to false, and clone copies it.
     */
    private var hasBackground: Boolean = false

    /**
     * False for a new set and after each styleSetContext assignment. checkContextInit turns it to
     * true.
     */
    private var hasInitVisitContext = false

    /**
     * The no-argument form leaves name as the empty string and themeName null, so cssName is empty
     * until clone(cssName) gives a name.
     */
    constructor()

    constructor(name: String) : this() {
        this.name = name
    }

    constructor(name: String, themeName: String?) : this(name) {
        this.themeName = themeName
    }

    /**
     * The flag is set before reset() is called, so reset runs at most once per assigned snapshot,
     * even if it throws. When styleSetContext is null the flag still becomes true. A later
     * snapshot assignment clears it again.
     */
    private fun checkContextInit() {
        if (hasInitVisitContext) return
        hasInitVisitContext = true
        styleSetContext?.reset()
    }

    /**
     * Lets callers run the pending snapshot reset eagerly instead of waiting for the first
     * property read.
     */
    fun checkInit() {
        checkContextInit()
    }

    companion object {
        /**
         * Kotlin emits a const in a companion object as a static field of StyleSet, which is where
         * Java serialization looks for the version ID. Keeping it at 1 keeps serialized forms
         * readable after compatible field changes.
         */
        private const val serialVersionUID: Long = 1
    }

    /**
     * Same value as name, including any theme suffix.
     */
    val cssName: String get() = name

    fun hasBackground(): Boolean = hasBackground

    /**
     * True only when themeName is non-null and non-empty, which is the same test ThemeNameHelper
     * uses to decide whether to add the suffix.
     */
    fun isFixedTheme(): Boolean = !themeName.isNullOrEmpty()

    /**
     * The provider argument is ignored. Only the time of the change is kept, so two changes within
     * the same millisecond leave the same changeId.
     */
    override fun onChange(t: StyleProvider2) {
        changeId = SystemClock.uptimeMillis()
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): StyleSet {
        val clone = super.clone()
        return clone as StyleSet
    }

    @Throws(CloneNotSupportedException::class)
    fun clone(cssName: String): StyleSet {
        val clone = clone()
        clone.name = cssName
        return clone
    }

    /**
     * These snapshot getters do not call checkContextInit, so reading the count or timestamp never
     * triggers the reset. Each returns 0 when no snapshot is set.
     */
    fun getStyleCount(): Int {
        return styleSetContext?.count ?: 0
    }

    fun getTimeStamp(): Long {
        return styleSetContext?.timestamp ?: 0L
    }

    /**
     * The snapshot's property map is returned as-is rather than copied, so changes through it
     * reach the snapshot. The cast checks only that the object is a map; the key and value types
     * are not checked. Without a snapshot the result is null.
     */
    fun getStyleSetMap(): MutableMap<String, Any>? {
        return styleSetContext?.properties as MutableMap<String, Any>?
    }

    // Builds the css name, suffixed with the theme name when one is set.
    object ThemeNameHelper {
        /**
         * A null or empty theme returns the name unchanged. Otherwise ":themeName_" and the theme
         * are appended, for example "title" with "night" becomes "title:themeName_night".
         */
        fun appendThemeName(name: String, themeName: String?): String {
            if (themeName.isNullOrEmpty()) {
                return name
            }
            return "$name:themeName_$themeName"
        }
    }
}
