/*
 * Shows a countdown as separate day, hour, minute and second text fields inflated from one layout.
 * Construction inflates and binds the views, and the caller then passes the already split time
 * parts to setCountDownTime on each update. The day row is shown only while the day count is
 * positive.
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

class SecCountdownTimeView(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), View.OnClickListener {

    lateinit var mDayTv: TextView
    lateinit var mDayLl: LinearLayout
    lateinit var mHourTv: TextView
    lateinit var mMintueTv: TextView
    lateinit var mSecondTv: TextView

    init {
        initView(context)
    }

    /**
     * The layout is inflated with attachToRoot false and then added by hand, so its root becomes
     * this frame's only child; the fields are bound here during init, before any setCountDownTime
     * call can reach them.
     */
    private fun initView(context: Context) {
        var view = LayoutInflater.from(context).inflate(
            R.layout.view_sec_countdown_time, this, false
        )
        mDayTv = view.findViewById(R.id.tv_day)
        mDayLl = view.findViewById(R.id.ll_day)
        mHourTv = view.findViewById(R.id.tv_hour)
        mMintueTv = view.findViewById(R.id.tv_minute)
        mSecondTv = view.findViewById(R.id.tv_second)
        addView(view)
    }

    fun setCountDownTime(day: Long, hour: Long, minute: Long, second: Long) {
        // At zero or fewer days the day text keeps its previous value, but the row hides in the
        // next line, so the old value is not seen.
        if (day > 0) mDayTv.text = day.toString()
        mDayLl.visibility = if (day > 0) View.VISIBLE else View.GONE
        // Values below 10 get a leading zero, so 5 shows "05" and 12 shows "12".
        mHourTv.text = "${if (hour < 10) "0" else ""}$hour"
        mMintueTv.text = "${if (minute < 10) "0" else ""}$minute"
        mSecondTv.text = "${if (second < 10) "0" else ""}$second"
    }


    override fun onClick(v: View?) {

    }

    companion object {
        // Simple name of the companion object's class
        val TAG: String = javaClass.simpleName
    }
}
