/*
 * Shows an ad image in a dialog with a close button and reports the user's choice to an
 * AdDialogListener. setAdInfo and setListener store their values in companion fields, so every
 * instance shares them. Both must be called before the dialog is shown and tapped, because
 * onCreate reads the ad image and onClick calls the listener. onCreate inflates the layout, binds
 * the views, loads the image through FrescoUtil and routes both taps to onClick, which dismisses
 * the dialog before notifying the listener.
 */
package com.iqiyi.mall.fanfan.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.bean.Target
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.Ads

class FFADDialog(context: Context) : Dialog(context, R.style.dialogNormalStyle), View.OnClickListener {
    private val mContext: Context

    @BindView(R.id.iv_close)
    lateinit var mCloseIv: ImageView

    @BindView(R.id.sdv_img)
    lateinit var mSDVImg: SimpleDraweeView

    /**
     * Reading either field before it is set throws, because lateinit has no default value.
     */
    companion object AdDialogCompanion {
        lateinit var adInfo: Ads
        lateinit var mListener: AdDialogListener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
                mListener.onClose()
            }
            R.id.sdv_img -> {
                if (adInfo != null) {
                    dismiss()
                    mListener.onAdClick(adInfo.target)
                }
            }
        }
    }

    fun setAdInfo(adInfo: Ads) {
        AdDialogCompanion.adInfo = adInfo
    }

    interface AdDialogListener {
        fun onAdClick(target: Target)
        fun onClose()
    }

    fun setListener(listener: AdDialogListener) {
        AdDialogCompanion.mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_ad, null)
        setContentView(dialogView)
        // Binding must come after setContentView, because the lateinit view fields used below stay
        // empty until then.
        ButterKnife.bind(this, dialogView)
        mCloseIv.setOnClickListener(this)
        if (adInfo != null) {
            FrescoUtil.loadingImage(mSDVImg, adInfo.img)
        }
        mSDVImg.setOnClickListener(this)
    }

    init {
        mContext = context
    }
}
