/*
 * Lists camera, album and location permission rows, each with a highlighted description that opens
 * an explanatory web page, and a status value. findViewByIds builds the rows and stores the value
 * TextViews in the lateinit fields. onResume then rewrites the album and camera values from the
 * current grant state, so returning from system settings refreshes them. Tapping any row sends the
 * user to the permission settings screen through JumpPermissionManagement instead of requesting
 * the permission in place.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.common.ext.visibleOrGone
import com.iqiyi.mall.common.util.ActivityRouter
import com.iqiyi.mall.common.util.JumpPermissionManagement
import com.iqiyi.mall.fanfan.R

//隐私设置
@Route(path = "/app/ACTIVITY_PRIVACY_SETTING")
class FFPrivacySettingActivity : FFBaseActivity(), View.OnClickListener {
    /**
     * These are the value labels of the rows. They are assigned in findViewByIds and read in
     * onResume, so findViewByIds must run before the first onResume or the lateinit access throws.
     */
    lateinit var cameraValueTv: TextView
    lateinit var albumValueTv: TextView
    lateinit var locationValueTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_setting)
        setTitle(R.string.privacy)
    }

    override fun onResume() {
        super.onResume()
        // Album status is taken from WRITE_EXTERNAL_STORAGE; when it is not granted, the row shows
        // the setting_now text as a prompt.
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            albumValueTv.text = getString(R.string.opened)
        } else {
            albumValueTv.text = getString(R.string.setting_now)
        }
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            cameraValueTv.text = getString(R.string.opened)
        } else {
            cameraValueTv.text = getString(R.string.setting_now)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // All three rows open the same settings screen, and the specific permission is not
            // passed along.
            R.id.item_camera_permission,
            R.id.item_file_permission,
            R.id.item_location_permission -> openPermissionSettings()
            else -> {
            }
        }
    }

    override fun addListener() {

    }

    /**
     * checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so anything but
     * granted counts as false.
     */
    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun openPermissionSettings() {
        JumpPermissionManagement.gotoPermissionSetting(this)
    }

    override fun initParams() {
    }

    override fun findViewByIds(view: View) {

        var vgV: View
        var tvV: TextView

        //摄影权限
        vgV = view.findViewById(R.id.item_camera_permission)
        // The key, subtitle and value views are found inside vgV because every row reuses the same
        // child ids.
        vgV.findViewById<TextView>(R.id.tv_key).setText(R.string.visit_camera_permission)
        tvV = vgV.findViewById(R.id.tv_sub_title)
        var text = getString(R.string.visit_camera_permission_description)
        // The bracketed marker must appear verbatim in the description string, or highlightText
        // fails on the missing index.
        highlightText(tvV, text, arrayOf("《相机信息》"))
        tvV.visibility = View.VISIBLE
        // The whole subtitle is the click target, not just the coloured marker, because no
        // ClickableSpan is attached.
        tvV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityRouter.launchActivity(this@FFPrivacySettingActivity, "/common/ACTIVITY_H5", "http://static.app.example/ext/mall/cameraInfo.html")
            }

        })
        cameraValueTv = vgV.findViewById(R.id.tv_value)

        // The listener is set before vgV is reassigned to the next row; moving this line later
        // would attach it to the wrong row.
        vgV.setOnClickListener(this)

        //相册权限
        vgV = view.findViewById(R.id.item_file_permission)
        vgV.findViewById<TextView>(R.id.tv_key).setText(R.string.visit_album_permission)
        tvV = vgV.findViewById(R.id.tv_sub_title)
        text = getString(R.string.visit_album_permission_description)
        highlightText(tvV, text, arrayOf("《相册信息》"))
        tvV.visibility = View.VISIBLE
        tvV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityRouter.launchActivity(this@FFPrivacySettingActivity, "/common/ACTIVITY_H5", "http://static.app.example/ext/mall/photoInfo.html")
            }

        })
        albumValueTv = vgV.findViewById(R.id.tv_value)

        vgV.setOnClickListener(this)

        //地理位置
        vgV = view.findViewById(R.id.item_location_permission)
        vgV.findViewById<TextView>(R.id.tv_key).setText(R.string.visit_location_permission)
        tvV = vgV.findViewById(R.id.tv_sub_title)
        text = getString(R.string.visit_location_permission_description)
        highlightText(tvV, text, arrayOf("《位置信息》"))
        tvV.visibility = View.VISIBLE
        tvV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityRouter.launchActivity(this@FFPrivacySettingActivity, "/common/ACTIVITY_H5", "http://www.app.example/common/locationh5.html")
            }

        })
        locationValueTv = vgV.findViewById(R.id.tv_value)

        vgV.setOnClickListener(this)

        // Only the location row is hidden, because vgV still points at it after the last
        // reassignment; the camera and album rows stay visible.
        vgV.visibleOrGone(false)
    }

    /**
     * Builds a spannable copy of text and colours the first occurrence of each marker with colour
     * c6. For example, a six-character marker found at index 4 is coloured over the range 4 to 10.
     */
    fun highlightText(textView: TextView, text: String, hightlightArr: Array<String>) {
        val ssb = SpannableStringBuilder(text)
        for (s in hightlightArr) {
            val highlight = s
            // indexOf returns -1 when the marker is absent, and setSpan then throws
            // IndexOutOfBoundsException for the negative start. A later repeat of the marker is
            // not coloured.
            val highlightStartIndex = text.indexOf(highlight, 0, false)
            // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of the marker would also
            // take the colour, but text inserted at its start would not.
            ssb.setSpan(ForegroundColorSpan(resources.getColor(R.color.c6)), highlightStartIndex,
                    highlightStartIndex + highlight.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()//使textview的超链接起作用
        textView.text = ssb
    }

}
