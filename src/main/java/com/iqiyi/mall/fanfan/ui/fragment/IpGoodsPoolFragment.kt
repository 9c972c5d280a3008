/*
 * Shows a paged list of goods for one IP: a header row built from the response's title and image,
 * an optional recommendation row, goods paired two to a row, and an end row once no pages remain.
 * findViews wires the views, the scroll-linked header effects and pull-to-refresh. fetchPageData,
 * refresh and loadMore all go through requestData, which asks a presenter for the current page,
 * and showPageData then rebuilds or extends the items list the adapter was given. The refreshing
 * and loadingMore flags decide whether the loading view appears, whether items are cleared and
 * which refresh-view indicator is stopped. setIpId must run before any request, because
 * requestData does nothing while ipId is null or empty.
 */
package com.iqiyi.mall.fanfan.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.iqiyi.mall.common.base.BaseFragment
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.view.GradientTitleView
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListFooter
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListHeader
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.IpGoodsPoolItem
import com.iqiyi.mall.fanfan.beans.IpGoodsResp
import com.iqiyi.mall.fanfan.beans.IpInfoBean
import com.iqiyi.mall.fanfan.beans.TwoGoodsBean
import com.iqiyi.mall.fanfan.presenter.IpGoodsPagePresenter
import com.iqiyi.mall.fanfan.ui.adapter.ipGoodsPool.IpGoodsPoolAdapter

class IpGoodsPoolFragment : BaseFragment() {

    companion object Factory {
        /**
         * Stores the id on a new instance so it is already set when the fragment first requests
         * data.
         */
        fun create(ipId: String): IpGoodsPoolFragment {
            val fragment = IpGoodsPoolFragment()
            fragment.setIpId(ipId)
            return fragment
        }
    }

    private var ipId: String? = null
    /**
     * One-based page number sent with each request; reset to 1 by resetPaging and raised only
     * after a response that reports a next page.
     */
    private var page: Int = 1
    private var refreshing: Boolean = false
    private var loadingMore: Boolean = false
    /**
     * Rows handed to the adapter in findViews; showPageData clears or appends to this list and
     * then calls notifyDataSetChanged.
     */
    private val items: MutableList<IpGoodsPoolItem> = ArrayList()
    @BindView(R.id.gradient_title)
    lateinit var gradientTitleView: GradientTitleView
    @BindView(R.id.iv_top_img)
    lateinit var mTopImgIv: ImageView
    @BindView(R.id.rc_view)
    lateinit var mRecycleView: RecyclerView
    @BindView(R.id.xrv_pull_refresh)
    lateinit var mXRefreshView: XRefreshView
    lateinit var presenter: IpGoodsPagePresenter
    lateinit var adapter: IpGoodsPoolAdapter

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_ip_goods_pool
    }


    override fun findViews(view: View) {
        ButterKnife.bind(this, view)
        mRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The title bar and the top image both follow the total scroll offset, so the
                // image moves up exactly as far as the list has scrolled.
                val verticalScrollOffset = mRecycleView.computeVerticalScrollOffset()
                gradientTitleView.updateTitleBar(verticalScrollOffset)
                mTopImgIv.translationY = -verticalScrollOffset.toFloat()
            }
        })
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        mRecycleView.layoutManager = layoutManager
        adapter = IpGoodsPoolAdapter(activity, items)
        mRecycleView.adapter = adapter
        gradientTitleView.setOnBtnClickListener(object : GradientTitleView.OnBtnClickListener {

            override fun onBackBtnClick() {
                activity!!.finish()
            }

            override fun onRightBtn2Click() {
            }

            override fun onRightBtn3Click() {
            }

            override fun onRightBtnClick() {
            }

        })
        mXRefreshView.setCustomHeaderView(XRefreshViewScheduleListHeader(activity, true,
                object : XRefreshViewScheduleListHeader.OnHeaderMoveListener {
                    override fun onHeaderMove(headerMovePercent: Double, offsetY: Int, deltaY: Int) {
                        // Scale grows with the header pull: a percent of 0.3 gives 1.3, and zero
                        // or negative keeps the image at 1.0.
                        var scaleValue = 1.0f
                        if (headerMovePercent > 0) {
                            scaleValue = (1.0 + headerMovePercent).toFloat()
                        }
                        mTopImgIv.scaleX = scaleValue
                        mTopImgIv.scaleY = scaleValue
                    }
                })
        )

        adapter.setCustomLoadMoreView(XRefreshViewScheduleListFooter(activity))
        mXRefreshView.setOnRecyclerViewScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // The header title is only checked once scrolling has stopped, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateStickyTitle(recyclerView)
                }
            }


        })
        mXRefreshView.setPullLoadEnable(true)
        mXRefreshView.setAutoLoadMore(true)
        mXRefreshView.setXRefreshViewListener(object : XRefreshView.SimpleXRefreshListener() {

            override fun onLoadMore(isSlience: Boolean) {
                super.onLoadMore(isSlience)
                loadMore()
            }

            override fun onRefresh(isPullDown: Boolean) {
                super.onRefresh(isPullDown)
                refresh()
            }

        })
    }


    fun updateStickyTitle(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val llm = layoutManager
            val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()
            // Type 1 is the header row that showPageData puts first on page 1; its title view is
            // selected and focused when that row is the first visible one.
            if (items.size > 0 && items[firstVisibleItemPosition].type == 1) {
                val firstItem = llm.findViewByPosition(firstVisibleItemPosition)
                val tvTitle: TextView = firstItem!!.findViewById(R.id.tv_ip_title)
                tvTitle.isSelected = true
                tvTitle.requestFocus()
            }
        }
    }

    fun setIpId(ipId: String?) {
        this.ipId = ipId
    }

    override fun fetchPageData() {
        resetPaging()
        requestData()
    }

    /**
     * Clears the load-complete state so auto load-more can fire again after the last page was
     * reached.
     */
    fun resetPaging() {
        page = 1
        mXRefreshView.setLoadComplete(false)
    }

    fun refresh() {
        // Set before the request so requestData skips the loading view and showPageData replaces
        // the list instead of appending.
        refreshing = true
        resetPaging()
        requestData()
    }

    fun loadMore() {
        // Keeps the current rows, so the next response is appended after them.
        loadingMore = true
        requestData()
    }

    fun requestData() {
        if (ipId.isNullOrEmpty()) {
            return
        }
        // The no-network screen is shown only when there is nothing on screen yet; with existing
        // rows the request is still sent.
        if (!DeviceUtil.isNetworkConnected() && items.isEmpty()) {
            showNoNetWorkUI(null)
            return
        } else {

            if (!refreshing && !loadingMore) {
                showLoading()
            }
            // A new presenter is created for every request and replaces the one stored earlier.
            presenter = IpGoodsPagePresenter()
            presenter.getIpGoodsPageIndex(ipId as String, page, object : IpGoodsPagePresenter.OnPageDataResponseListener {
                // Resets whichever flag is set and stops its indicator, so a later pull or scroll
                // can start a new request.
                override fun returnPageDataFailed(error: String?) {
                    hideLoading()
                    if (refreshing) {
                        mXRefreshView.stopRefresh()
                        refreshing = false
                    }
                    if (loadingMore) {
                        mXRefreshView.stopLoadMore()
                        loadingMore = false
                    }
                    showErrorResponeseUI(null)
                }

                override fun returnPageDataSuccess(data: IpGoodsResp) {
                    hideLoading()
                    showPageData(data)
                }
            })
        }
    }

    fun showPageData(data: IpGoodsResp) {
        // Every response that is not a load-more replaces the whole list.
        if (!loadingMore) {
            items.clear()

        }
        // The header row and, if present, the type 3 recommendation row are added only for page 1.
        if (page == 1) {
            val head = IpGoodsPoolItem()
            head.type = 1
            val ipInfoBean = IpInfoBean()
            ipInfoBean.ipName = data.title
            ipInfoBean.ipUrl = data.img
            head.data = ipInfoBean
            items.add(head)
            gradientTitleView.setTitleWithIcon(data.title as String, data.img as String)
            if (data.recommendation != null) {
                val exp = IpGoodsPoolItem()
                exp.type = 3
                exp.data = data.recommendation
                items.add(exp)
            }
        }
        val goods = data.goods!!
        // Goods are paired into rows: with 5 goods, i takes 0, 2 and 4, giving rows (0,1), (2,3)
        // and (4) with no right item.
        for (i in goods.indices step 2) {
            val twoGoodsBean = TwoGoodsBean()

            twoGoodsBean.leftGoods = (goods[i])
            if (i + 1 < goods.size){
                twoGoodsBean.rightGoods = (goods[i + 1])
            }
            val twoGoods = IpGoodsPoolItem()
            twoGoods.type = 2
            twoGoods.data = twoGoodsBean
            items.add(twoGoods)
        }
        if (refreshing) {
            mXRefreshView.stopRefresh()
            refreshing = false
        }
        // With more data, page moves on so the next loadMore asks for the following page;
        // otherwise a type 6 end row is added and loading more is turned off.
        if (data.hasNext()) {
            page++
            if (loadingMore) {
                mXRefreshView.stopLoadMore()
                loadingMore = false
            }
        } else {
            val loading = IpGoodsPoolItem()
            loading.type = 6
            items.add(loading)
            //加载完了
            mXRefreshView.setLoadComplete(true)
            // This branch clears the flag without calling stopLoadMore; the refresh view is marked
            // load-complete instead.
            loadingMore = false
        }
        //update recyclerview
        adapter.notifyDataSetChanged()
    }
}
