/*
 * Loads a TrueType font from the app's assets by family name and caches each successful load in a
 * shared map. Later calls for the same name skip asset access. In debug builds a load failure is
 * rethrown; otherwise it is logged and null is returned.
 */
package com.velreren.qyui.style.font

import android.content.Context
import android.graphics.Typeface
import com.velreren.qyui.context.AppConfig2
import com.velreren.qyui.util.Logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object CardFontFamily {

    /**
     * Null until the first successful load creates it.
     */
    private var typefaceCache: ConcurrentHashMap<String, Typeface>? = null

    fun getTypeface(context: Context, fontFamily: String): Typeface? {
        return try {
            var typeface: Typeface?
            typeface = typefaceCache?.get(fontFamily)
            if (typeface != null) {
                return typeface
            }
            // For "Roboto" this reads the asset "fonts/Roboto.ttf", since File.separator is "/" on
            // Android.
            typeface = Typeface.createFromAsset(context.assets, "fonts${File.separator}${fontFamily}.ttf")
            if (typeface == null) {
                typeface
            } else {
                if (typefaceCache == null) {
                    typefaceCache = ConcurrentHashMap()
                }
                typefaceCache!![fontFamily] = typeface
                typeface
            }
        } catch (e: Exception) {
            if (AppConfig2.isDebug())
                throw e
            else
                Logger.log("CardFontFamily", e)
            null
        }
    }
}
