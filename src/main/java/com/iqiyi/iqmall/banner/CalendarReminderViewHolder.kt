/*
 * Binds the header row of a product detail page for one goods entity: the title with an optional
 * inline icon, the price or the deposit and full price, the sales count, the proposer name and
 * avatar, a countdown and a calendar reminder toggle. bindViewHolder must run first, because it
 * sets the lateinit productEntity that every other method reads. Afterwards the owner calls
 * updateCountdown, which chooses the deposit or presale time window and starts the single shared
 * CountDownTimer. When a countdown to the start finishes, it starts the countdown to the end and
 * resumes the banner; when the end countdown finishes, it hides the layout and pauses the banner.
 * The reminder button queries, adds or deletes a calendar event built from the deposit window, and
 * cancelTimer lets the owner stop the timer.
 */
package com.iqiyi.iqmall.banner

import android.Manifest
import android.app.Activity
import android.os.CountDownTimer
import android.text.Spannable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.iqmall.views.AlignCenterImageSpan
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.ext.visibleOrGone
import com.iqiyi.mall.common.permission.CheckPermissionPresenter
import com.iqiyi.mall.common.util.CalendarNoticer
import com.iqiyi.mall.common.util.CalendarUtil
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.common.util.NumberUtils
import com.iqiyi.mall.common.util.StringUtils
import com.iqiyi.mall.common.util.ToastUtils
import com.iqiyi.mall.common.view.SecCountdownTimeViewV2

class CalendarReminderViewHolder(rootView: View, adapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(rootView, adapter),
    View.OnClickListener {

    private val titleView: TextView = rootView.findViewById(R.id.tv_product_title)
    private val priceView: TextView = rootView.findViewById(R.id.tv_price)
    private val payTimeView: TextView = rootView.findViewById(R.id.tv_pay_time)
    private val totalPriceView: TextView = rootView.findViewById(R.id.tv_total_price)
    private val saleNumView: TextView = rootView.findViewById(R.id.tv_sale_num)

    private val proposerNameView: TextView = rootView.findViewById(R.id.tv_proposer_name)
    private val proposerIconView: SimpleDraweeView = rootView.findViewById(R.id.sdv_proposer_icon)

    private val countdownLayout: LinearLayout = rootView.findViewById(R.id.ll_countdown_time)
    /**
     * Public so code outside the holder can reach the digit view; onTick writes the remaining time
     * into it each second.
     */
    val countdownTimeView: SecCountdownTimeViewV2 = rootView.findViewById(R.id.stv_countdown_time)
    private val countdownTitleView: TextView = rootView.findViewById(R.id.tv_countdown_time_title)
    private val calendarReminderView: TextView = rootView.findViewById(R.id.tv_calendar_reminder)

    /**
     * Set only in the non-deposit branch of bindViewHolder, and read only by
     * updatePresaleCountdown.
     */
    private var preSale = false

    /**
     * Holds at most one timer: startCountdown cancels the previous one first, so the chained start
     * and end countdowns never tick over the same view at once.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Accessing it before bindViewHolder has run throws UninitializedPropertyAccessException.
     */
    lateinit var productEntity: FanFanGoodsEntity

    init {
        calendarReminderView.setOnClickListener(this)
    }

    /**
     * After the first call the field is null, so later calls do nothing.
     */
    fun cancelTimer() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    private fun hideCountdownLayout() {
        countdownLayout.visibility = View.GONE
    }

    private fun setReminderCancelled() {
        calendarReminderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        calendarReminderView.setTextColor(mContext.resources.getColor(R.color.color_text))
        calendarReminderView.text = "取消提醒"
    }

    private fun setRemindMe() {
        val drawable = mContext.resources.getDrawable(R.drawable.ffs_spxq_txw)
        calendarReminderView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        calendarReminderView.setTextColor(mContext.resources.getColor(R.color.c28))
        calendarReminderView.text = "提醒我"
    }

    /**
     * Rebuilt from productEntity on each call, so the query, add and delete calls each get a fresh
     * config with the same title, deposit window and description; toLong throws
     * NumberFormatException on non-numeric time strings.
     */
    private fun buildNoticeConfig(): CalendarNoticer.NoticeConfig {
        val noticeConfig = CalendarNoticer.NoticeConfig()
        noticeConfig.title = productEntity.title
        noticeConfig.starttime = productEntity.deposit.depositStartTime.toLong()//闹铃开始的时间
        noticeConfig.endtime = productEntity.deposit.depositEndTime.toLong()//闹铃结束的时间
        // The three-minute offset matches the success toast and isWithinThreeMinutesOfStart.
        noticeConfig.remindersMins = 3L//3min
        noticeConfig.description = productEntity.shareDesc
        return noticeConfig
    }

    /**
     * Without READ_CALENDAR this returns false, so the button shows "提醒我" and a click goes to the
     * add path.
     */
    private fun hasCalendarNotice(): Boolean {
        if (CheckPermissionPresenter.hasSelfPermission(mContext, Manifest.permission.READ_CALENDAR)) {
            return CalendarNoticer.queryCalenderEvent(mContext as Activity, buildNoticeConfig())
        }
        return false
    }

    /**
     * With start 1,000,000 and now 850,000, diff is 150,000, which is at most 180,000, so it
     * returns true; once now reaches the start, it returns false.
     */
    private fun isWithinThreeMinutesOfStart(): Boolean {
        val startTime = productEntity.deposit.depositStartTime.toLong()
        val currentTime = System.currentTimeMillis()
        val diff = startTime - currentTime
        return currentTime < startTime && diff <= 3 * 60 * 1000
    }

    /**
     * Before the start it counts down to the start; within [start, end) it counts down to the end;
     * at or after the end it hides the layout. Example: start 10,000, end 20,000 and now 15,000
     * give an end countdown of 5,000 ms.
     */
    private fun updateDepositCountdown() {
        val currentTime = System.currentTimeMillis()

        val depositStartTime = NumberUtils.parseLong(productEntity.deposit.depositStartTime)
        val depositEndTime = NumberUtils.parseLong(productEntity.deposit.depositEndTime)

        if (currentTime < depositStartTime) {
            countdownTitleView.setText(R.string.iqmall_deposit_start)
            startCountdownToStart(depositStartTime - currentTime)
        } else if (currentTime in depositStartTime until depositEndTime) {
            countdownTitleView.setText(R.string.iqmall_deposit_end)
            startCountdownToEnd(depositEndTime - currentTime)
        } else {
            hideCountdownLayout()
        }
    }

    private fun updatePresaleCountdown() {
        // Regular goods keep no countdown; bindViewHolder has already hidden the layout for them.
        if (!preSale) return
        val currentTime = System.currentTimeMillis()
        val startTime = NumberUtils.parseLong(productEntity.startTime)
        val endTime = NumberUtils.parseLong(productEntity.endTime)

        if (currentTime < startTime) {
            countdownTitleView.setText(R.string.iqmall_presale_start)
            startCountdownToStart(startTime - currentTime)
        } else if (currentTime in startTime until endTime) {
            countdownTitleView.setText(R.string.iqmall_presale_end)
            startCountdownToEnd(endTime - currentTime)
        } else {
            hideCountdownLayout()
        }
    }

    /**
     * If an event exists it is deleted. Otherwise it is added, unless the start is three minutes
     * or less away, in which case only a toast is shown and nothing is added.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_calendar_reminder) {
            if (hasCalendarNotice()) {
                cancelCalendarNotice()
            } else {
                if (isWithinThreeMinutesOfStart()) {
                    ToastUtils.showText(mContext, "时间快到了哦，快做好准备购买吧~")
                } else {
                    addCalendarNotice()
                }
            }
        }
    }

    /**
     * 添加闹铃
     */
    private fun addCalendarNotice() {
        // The button switches to "取消提醒" only in onSuccess, so on failure it keeps its previous
        // look.
        CalendarNoticer.doAddNotice(mContext as Activity, buildNoticeConfig(),
            object : CalendarNoticer.INoticeCallback {
                override fun onFailed(responseCode: Int) {
                    ToastUtils.showText(mContext, "添加失败")
                }

                override fun onSuccess() {
                    setReminderCancelled()
                    ToastUtils.showText(mContext, "设置成功，将在开售前3分钟提醒哦")
                }
            })
    }

    /**
     * 删除闹铃
     */
    private fun cancelCalendarNotice() {
        // The button returns to "提醒我" only after a successful delete.
        CalendarNoticer.doDeleteNotice(mContext as Activity, buildNoticeConfig(),
            object : CalendarNoticer.INoticeCallback {
                override fun onFailed(responseCode: Int) {
                    ToastUtils.showText(mContext, "取消失败")
                }

                override fun onSuccess() {
                    setRemindMe()
                    ToastUtils.showText(mContext, "开售提醒已取消，可能会错过哦")
                }
            })
    }

    /**
     * Deposit goods always use the deposit window, whatever preSale holds.
     */
    fun updateCountdown() {
        if (productEntity.isDepositGoods()) {
            updateDepositCountdown()
        } else {
            updatePresaleCountdown()
        }
    }

    private fun startCountdownToStart(millis: Long) {
        startCountdown(millis, false)
    }

    private fun startCountdownToEnd(millis: Long) {
        startCountdown(millis, true)
    }

    /**
     * 开始倒计时
     * @param isEndCountdown true：开始结束倒计时，false：开始开始倒计时
     * @param millis 毫秒数
     */
    private fun startCountdown(millis: Long, isEndCountdown: Boolean) {
        // Cancelling first keeps a rebind or a chained countdown from leaving two timers running.
        cancelTimer()
        // The layout is shown even for millis of zero or less, but then no timer is created.
        countdownLayout.visibility = View.VISIBLE

        if (millis > 0) {
            // Ticks every 1000 ms, and onTick receives the milliseconds that remain.
            countDownTimer = object : CountDownTimer(millis, 1000L) {
                override fun onFinish() {
                    if (isEndCountdown) {
                        hideCountdownLayout()
                        adapter.lifecycleListener?.onBannerPause()
                    } else {
                        // The end time is read again at finish and the current time subtracted, so
                        // the end countdown starts from the time that really remains.
                        val endTime = if (productEntity.isDepositGoods()) {
                            NumberUtils.parseLong(productEntity.deposit.depositEndTime)
                        } else {
                            NumberUtils.parseLong(productEntity.endTime)
                        }
                        startCountdownToEnd(endTime - System.currentTimeMillis())
                        // The banner resumes when the window opens and pauses after the end
                        // countdown finishes.
                        adapter.lifecycleListener?.onBannerResume()
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The first four entries of the array are passed in order to setCountDownTime.
                    val list = CalendarUtil.changeToCountdownTimeArray(millisUntilFinished)
                    countdownTimeView.setCountDownTime(list[0], list[1], list[2], list[3])
                }
            }
            countDownTimer?.start()
        }
    }

    override fun bindViewHolder(dataSource: ProductDetailPageData, position: Int) {
        // A data object of any other type throws ClassCastException.
        productEntity = dataSource.data as FanFanGoodsEntity
        //商品标题
        if (productEntity.isSelfService()) {
            // The text is the string resource prefix followed by the title, and the span at 245
            // draws the icon over characters 0 to 5.
            val builder: Spannable = Spannable.Factory.getInstance()
                .newSpannable(mContext.getString(R.string.iqmall_tzy_icon) + productEntity.title)
            val drawable = mContext.resources.getDrawable(R.drawable.ffs_zc_spxq_zyicon)
            // The icon is drawn at 32 by 17 dp, converted to pixels for this device.
            drawable.setBounds(0, 0, DeviceUtil.dip2px(mContext, 32f), DeviceUtil.dip2px(mContext, 17f))

            builder.setSpan(AlignCenterImageSpan(drawable), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            titleView.text = builder
        } else {
            titleView.text = productEntity.title
        }

        if (productEntity.isDepositGoods()) {
            val deposit = productEntity.deposit
            bindDepositInfo(deposit)
            saleNumView.visibleOrGone(false)
            //是定金商品，还处于预热状态
            if (productEntity.deposit.processStatus == "0") {
                calendarReminderView.visibleOrGone(true)
                if (hasCalendarNotice()) {
                    setReminderCancelled()
                } else {
                    setRemindMe()
                }
            } else {
                calendarReminderView.visibleOrGone(false)
            }
        } else {
            //商品价格
            if (!productEntity.maxPrice.isNullOrEmpty() && !productEntity.minPrice.isNullOrEmpty()
                && productEntity.maxPrice != productEntity.minPrice
            ) {
                // A min to max range is shown only when both are present and differ; otherwise the
                // single price is shown. Amounts are parsed as fen and converted to yuan.
                priceView.text = mContext.getString(
                    R.string.iqmall_price_max_min,
                    StringUtils.coverFenToYuan(NumberUtils.parseInt(productEntity.minPrice)),
                    StringUtils.coverFenToYuan(NumberUtils.parseInt(productEntity.maxPrice))
                )
            } else {
                priceView.text = mContext.getString(
                    R.string.iqmall_price,
                    StringUtils.coverFenToYuan(NumberUtils.parseInt(productEntity.price))
                )
            }
            //是否预售
            preSale = productEntity.isPreSaleProduct()
            // Visible only for presale goods; updateCountdown fills it in later.
            countdownLayout.visibility = if (preSale) View.VISIBLE else View.GONE

            saleNumView.text = mContext.getString(R.string.iqmall_sale_num, productEntity.saleQuantity)
            saleNumView.visibleOrGone(productEntity.isDisplaySales())

            // Goods without a deposit never show the reminder toggle.
            calendarReminderView.visibleOrGone(false)
        }

        proposerNameView.text = productEntity.proposerName
        FrescoUtil.loadingImage(proposerIconView, productEntity.proposerIcon)
    }

    private fun bindDepositInfo(deposit: FanFanGoodsEntity.Deposit) {
        //定金
        priceView.text = mContext.getString(
            R.string.iqmall_deposit_price, StringUtils.coverFenToYuan(NumberUtils.parseInt(deposit.deposit))
        )
        //全款
        totalPriceView.text = mContext.getString(
            R.string.iqmall_total_price, StringUtils.coverFenToYuan(NumberUtils.parseInt(productEntity.price))
        )
        totalPriceView.visibleOrGone(true)
        //时间范围
        payTimeView.visibleOrGone(true)
        // Status "0" shows the deposit payment window; any other status, including null, shows the
        // balance payment window. Both are formatted as yyyy.MM.dd HH:mm.
        when (deposit.processStatus) {
            "0" -> {
                payTimeView.text = mContext.getString(
                    R.string.iqmall_pay_time,
                    "定金",
                    CalendarUtil.formatTimeStamp(deposit.depositStartTime.toLong(), "yyyy.MM.dd HH:mm"),
                    CalendarUtil.formatTimeStamp(deposit.depositEndTime.toLong(), "yyyy.MM.dd HH:mm")
                )
            }
            else -> {
                payTimeView.text = mContext.getString(
                    R.string.iqmall_pay_time,
                    "尾款",
                    CalendarUtil.formatTimeStamp(deposit.balanceStartTime.toLong(), "yyyy.MM.dd HH:mm"),
                    CalendarUtil.formatTimeStamp(deposit.balanceEndTime.toLong(), "yyyy.MM.dd HH:mm")
                )
            }
        }
    }
}
