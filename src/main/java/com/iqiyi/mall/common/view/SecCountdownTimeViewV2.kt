/*
 * Shows a countdown with each time unit drawn as two single-digit text fields, a tens digit and a
 * ones digit. Construction inflates the layout and binds the digit views, and callers then pass
 * the already split day, hour, minute and second values to setCountDownTime. Days are clamped
 * before being split, and the tens-of-days digit is passed to visibleOrGone depending on whether
 * it is non-zero. The whole day row is hidden when the day count is zero or below.
 */
package com.iqiyi.mall.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.mall.common.R
import com.iqiyi.mall.common.ext.visibleOrGone

class SecCountdownTimeViewV2(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), View.OnClickListener {

    lateinit var mDayTv: TextView
    lateinit var mDay2Tv: TextView
    lateinit var mDayLl: LinearLayout
    lateinit var mHourTv: TextView
    lateinit var mHour2Tv: TextView
    lateinit var mMintueTv: TextView
    lateinit var mMintue2Tv: TextView
    lateinit var mSecondTv: TextView
    lateinit var mSecond2Tv: TextView

    init {
        initView(context)
    }

    /**
     * The layout is inflated without attaching and then added as this frame's single child, and
     * every digit field is bound here during init.
     */
    private fun initView(context: Context) {
        var view = LayoutInflater.from(context).inflate(
            R.layout.view_sec_countdown_time_v2, this, false
        )
        mDayTv = view.findViewById(R.id.tv_day)
        mDay2Tv = view.findViewById(R.id.tv_day2)
        mDayLl = view.findViewById(R.id.ll_day)
        mHourTv = view.findViewById(R.id.tv_hour)
        mHour2Tv = view.findViewById(R.id.tv_hour2)
        mMintueTv = view.findViewById(R.id.tv_minute)
        mMintue2Tv = view.findViewById(R.id.tv_minute2)
        mSecondTv = view.findViewById(R.id.tv_second)
        mSecond2Tv = view.findViewById(R.id.tv_second2)
        addView(view)
    }

    fun setCountDownTime(day: Long, hour: Long, minute: Long, second: Long) {
        if (day > 0) {
            // Days are capped at two digits
            val _d = if (day > 99) 99L else day
            // For example, 7 days gives d = 0 and a ones digit of 7, while 150 days is clamped to
            // 99 and shows 9 and 9.
            val d = _d / 10
            mDayTv.text = "$d"
            mDayTv.visibleOrGone(d > 0)
            mDay2Tv.text = "${_d % 10}"
        }
        // When day is zero or below, the day digits are left untouched and only this visibility
        // change applies.
        mDayLl.visibility = if (day <= 0) View.GONE else View.VISIBLE
        // Each unit splits by integer division and remainder, so 23 becomes "2" and "3" and 7
        // becomes "0" and "7"; a value above 99 puts several digits into the tens field, as 125
        // gives "12" and "5".
        mHourTv.text = "${hour / 10}"
        mHour2Tv.text = "${hour % 10}"
        mMintueTv.text = "${minute / 10}"
        mMintue2Tv.text = "${minute % 10}"
        mSecondTv.text = "${second / 10}"
        mSecond2Tv.text = "${second % 10}"
    }


    override fun onClick(v: View?) {

    }

    companion object {
        // Simple name of the companion object's class
        val TAG: String = javaClass.simpleName
    }
}
