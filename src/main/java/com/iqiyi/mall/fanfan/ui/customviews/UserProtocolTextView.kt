/*
 * Shows a protocol notice in which chosen phrases are underlined and open a web page when tapped.
 * hightLightText marks each phrase with an underline span and a click span. The click span carries
 * the phrase's position in the array, and that position decides which page ItemClickListener
 * opens.
 */
package com.iqiyi.mall.fanfan.ui.customviews

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.iqiyi.mall.common.util.ActivityRouter
import com.iqiyi.mall.fanfan.R

class UserProtocolTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    lateinit var tvUserProtocol: TextView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_user_protocol, this, false)
        tvUserProtocol = rootView.findViewById(R.id.tv_protocol_tips)
        addView(rootView)
    }

    fun hightLightText(text: String, hightlightArr: Array<String>) {
        val spannableStringBuilder = SpannableStringBuilder(text)

        // Each entry is expected to appear in text. indexOf finds only the first occurrence, so a
        // phrase that appears twice is marked once.
        for ((i, value) in hightlightArr.withIndex()) {
            val start = text.indexOf(value)

            val underlineSpan = UnderlineSpan()
            spannableStringBuilder.setSpan(
                underlineSpan,
                start,
                start + value.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // The array index becomes the span's count, which selects the page in onClick.
            val clickSpan = ItemClickListener(context, i)
            spannableStringBuilder.setSpan(
                clickSpan,
                start,
                start + value.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }

        // LinkMovementMethod is what passes taps on the text to the ClickableSpan; without it the
        // phrases would not react.
        tvUserProtocol.setMovementMethod(LinkMovementMethod.getInstance())
        tvUserProtocol.text = spannableStringBuilder
    }

    companion object {
        val TAG = javaClass.simpleName
    }

    /**
     * A count of 0 opens the loginProtocol page through the H5 route, and any other count opens
     * the privateh5 page.
     */
    class ItemClickListener(var context: Context, var count: Int) : ClickableSpan() {

        override fun onClick(v: View) {
            if (count == 0) {
                ActivityRouter.launchActivity(
                    context, "/common/ACTIVITY_H5",
                    "https://www.shop.example/common/loginProtocol.html"
                )
            } else {
                ActivityRouter.launchActivity(
                    context, "/common/ACTIVITY_H5",
                    "https://www.shop.example/common/privateh5.html"
                )
            }
        }

        /**
         * Does not call super, so the phrase keeps the normal text color instead of the link color
         * and only the underline is drawn.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }

}
