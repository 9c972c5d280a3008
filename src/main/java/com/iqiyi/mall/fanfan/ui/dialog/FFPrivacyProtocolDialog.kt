/*
 * Shows a privacy agreement dialog whose two texts contain tappable protocol names, and reports
 * consent to a PrivacyDialogListener. onCreate inflates and binds the layout, wires the cancel and
 * OK buttons to onClick, and passes each text with its highlight strings to highlightText.
 * highlightText colors each string and attaches a ProtocolClickableSpan whose index picks the page
 * to open. The listener lives in the companion, so all instances share it, and it must be set
 * before OK is tapped.
 */
package com.iqiyi.mall.fanfan.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.iqiyi.mall.common.util.ActivityRouter
import com.iqiyi.mall.fanfan.R

class FFPrivacyProtocolDialog(context: Context) : Dialog(context), View.OnClickListener {
    private var mContext: Context = context

    @BindView(R.id.btn_cancel)
    lateinit var mCancelBtn: TextView

    @BindView(R.id.btn_ok)
    lateinit var mOkBtn: TextView

    @BindView(R.id.agree_privacy_tv)
    lateinit var mAgreePrivacyTv: TextView

    @BindView(R.id.tv_privacy_detail)
    lateinit var mPrivacyContentTv: TextView

    /**
     * Each string is matched at its first occurrence only and must be present, since a missing one
     * makes indexOf return -1 and gives an invalid span range. For example, an 8-character string
     * found at 5 gets spans over 5 to 13. A string's position in the array becomes its span index,
     * so the array order decides which page each name opens.
     */
    fun highlightText(textView: TextView, text: String, hightlightArr: Array<String>) {
        var textSpanned: SpannableStringBuilder = SpannableStringBuilder(text)
        for ((index, hightlightStr) in hightlightArr.withIndex()) {
            val start: Int = text.indexOf(hightlightStr)
            val end: Int = start + hightlightStr.length
            textSpanned.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.c6)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textSpanned.setSpan(ProtocolClickableSpan(mContext, index), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        }
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan's
        // onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = textSpanned
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> {
                dismiss()
            }
            R.id.btn_ok -> {
                dismiss()
                mListener.onAgree()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_privacy_protocol, null)
        setContentView(dialogView)
        ButterKnife.bind(this, dialogView)

        mCancelBtn.setOnClickListener(this)
        mOkBtn.setOnClickListener(this)

        val hightlightArr1 = arrayOf("用户协议", "隐私政策")
        val text1: String = mContext.getString(R.string.agree_privacy_protocol)
        this.highlightText(mAgreePrivacyTv, text1, hightlightArr1)
        val hightlightArr2 = arrayOf("《示例服务协议》", "《示例隐私政策》")
        val text2: String = mContext.getString(R.string.user_privacy_protocol_discription)
        this.highlightText(mPrivacyContentTv, text2, hightlightArr2)

    }

    companion object PrivacyDialogCompanion {
        lateinit var mListener: PrivacyDialogListener

    }

    class ProtocolClickableSpan(context: Context, index: Int) : ClickableSpan() {

        private val context: Context
        private val index: Int

        override fun onClick(widget: View) {
            // Index 0 opens the login protocol page, and every other index opens the privacy page.
            if (index == 0) {
                ActivityRouter.launchActivity(context, "/common/ACTIVITY_H5", "https://www.provider.example/common/loginProtocol.html")
            } else {
                ActivityRouter.launchActivity(context, "/common/ACTIVITY_H5", "https://www.provider.example/common/privateh5.html")
            }
        }

        /**
         * Not calling super skips the default link color and underline, so the c6 color from
         * ForegroundColorSpan stays visible.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

        init {
            this.context = context
            this.index = index
        }
    }

    interface PrivacyDialogListener {
        fun onAgree()
    }
}
