/*
 * Lays out a row of overlapping avatars from a list of image URLs, inflating one item per URL and
 * positioning each by its start margin inside this FrameLayout, so later-added avatars draw over
 * earlier ones.
 */
package com.iqiyi.iqmall.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.iqmall.R
import com.iqiyi.mall.common.ext.setMargins
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FrescoUtil

class ReservationUsersView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Each call inflates a fresh item and returns only its image view, which is added directly to
     * this layout.
     */
    private fun getUserAvatar(): SimpleDraweeView {
        val view = LayoutInflater.from(context).inflate(R.layout.iqmall_reservation_users_item, this, false)
        return view.findViewById(R.id.sdv_avatar)
    }

    fun showUserAvatarList(avatarList: List<String>) {
        // An empty list returns before removeAllViews, so avatars already shown remain.
        if (avatarList.isEmpty()) return
        removeAllViews()
        val userAvatarList: List<String> = avatarList.toList()
        val size: Int = avatarList.size
        val startMargin = DeviceUtil.dip2px(10f)
        val avatarSize = DeviceUtil.dip2px(30f)
        val overlap = DeviceUtil.dip2px(6f)
        userAvatarList.forEachIndexed { index, s ->
            val draweeView = getUserAvatar()
            FrescoUtil.loadingImage(draweeView, s)
            // avatars overlap each other; earlier ones are shifted further from the start
            val margin = startMargin + (size - index - 1) * (avatarSize - overlap)
            draweeView.setMargins(margin, 0, 0, 0)
            addView(draweeView)
        }
    }
}
