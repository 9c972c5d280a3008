/*
 * Holds one StyleRender per supported view kind and picks the one for a view. The generic
 * getRender walks the runtime class chain against a map of five classes. The typed overloads
 * return their field directly and are chosen at compile time by the argument's static type.
 * Because the cache is shared by all managers, each render instance serves every matching view.
 */
package com.velreren.qyui.style.render.manager

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.style.render.AbsYogaLayoutStyleRender
import com.velreren.qyui.style.render.BaseStyleRender
import com.velreren.qyui.style.render.CombineTextViewStyleSetRender
import com.velreren.qyui.style.render.ImageViewStyleRender
import com.velreren.qyui.style.render.LinearLayoutStyleRender
import com.velreren.qyui.style.render.StyleRender
import com.velreren.qyui.style.render.TextViewStyleRender
import com.velreren.qyui.view.CombinedTextView
import java.util.concurrent.ConcurrentHashMap

class ViewRenderCache {
    private val viewRender = BaseStyleRender<View>()
    private val imageViewRender = ImageViewStyleRender<ImageView>()
    private val textViewRender = TextViewStyleRender<TextView>()
    private val linearLayoutRender = LinearLayoutStyleRender<LinearLayout>()
    private val combinedTextViewRender = CombineTextViewStyleSetRender<CombinedTextView>()
    private val yogaLayoutRender = AbsYogaLayoutStyleRender<AbsYogaLayout>()

    /**
     * Filled only in init. View itself has no entry, so for other views the walk reaches Object
     * and then null before falling back.
     */
    private val renderByClass = ConcurrentHashMap<Class<*>, StyleRender<*>>()

    init {
        renderByClass[ImageView::class.java] = imageViewRender
        renderByClass[TextView::class.java] = textViewRender
        renderByClass[LinearLayout::class.java] = linearLayoutRender
        renderByClass[CombinedTextView::class.java] = combinedTextViewRender
        renderByClass[AbsYogaLayout::class.java] = yogaLayoutRender
    }

    /**
     * Example: a TextView subclass with no entry misses on its own class, then hits TextView and
     * gets textViewRender. A FrameLayout finds no entry at all and gets viewRender.
     */
    fun <V: View> getRender(v: V): StyleRender<in V> {
        // Looks up the runtime class and then its superclasses, nearest first. Anything absent falls
        // back to the base View render.
        var c: Class<*>? = v::class.java
        while (c != null) {
            renderByClass[c]?.let { return it as StyleRender<in V> }
            c = c.superclass
        }
        return viewRender
    }

    fun <V : ImageView> getRender(v: V): ImageViewStyleRender<in V> {
        return imageViewRender
    }

    fun <V : LinearLayout> getRender(v: V): LinearLayoutStyleRender<in V> {
        return linearLayoutRender
    }

    fun <V : TextView> getRender(v: V): TextViewStyleRender<in V> {
        return textViewRender
    }

    fun <V : CombinedTextView> getRender(v: V): CombineTextViewStyleSetRender<in V> {
        return combinedTextViewRender
    }

    fun <V : AbsYogaLayout> getRender(v: V): AbsYogaLayoutStyleRender<in V> {
        return yogaLayoutRender
    }
}
