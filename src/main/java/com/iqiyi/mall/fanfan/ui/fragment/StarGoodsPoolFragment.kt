/*
 * Builds a star's goods page as one vertically scrolling list. fetchPageData loads the page index
 * (top image, banners, cooperative, fans and IP goods) into the shared items list, then chains
 * paged requests for "other" goods and, once those run out, "missed" goods as the user pulls up.
 * The index callback, the goods-list callbacks and the refresh handlers all share items, the two
 * page counters, hasMoreOtherGoods and refreshing. refreshData resets that state before fetching.
 * When the fragment is not a sub page, scrolling and pull gestures move and scale the top image
 * and drive the gradient title bar.
 */
package com.iqiyi.mall.fanfan.ui.fragment

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.base.BaseFragment
import com.iqiyi.mall.common.config.UserInfoGetter
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.common.view.GradientTitleView
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListFooter
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListHeader
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.GoodsListResp
import com.iqiyi.mall.fanfan.beans.StarGoodsBean
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem
import com.iqiyi.mall.fanfan.beans.TwoGoodsBean
import com.iqiyi.mall.fanfan.presenter.StarGoodsPagePresenter
import com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool.StarGoodsPoolAdapter

class StarGoodsPoolFragment : BaseFragment() {

    @BindView(R.id.gradient_title_view)
    lateinit var gradientTitleView: GradientTitleView
    @BindView(R.id.recycle_view)
    lateinit var mRecycleView: RecyclerView
    @BindView(R.id.x_refresh_view)
    lateinit var mXRefreshView: XRefreshView
    @BindView(R.id.top_img_iv)
    lateinit var mTopImgIv: SimpleDraweeView

    /**
     * Assigned anew on every fetchPageData call, so goods-list requests are only valid after
     * fetchPageData has got past its network check.
     */
    lateinit var presenter: StarGoodsPagePresenter
    lateinit var adapter: StarGoodsPoolAdapter

    /**
     * Rows shown by the adapter, which receives this list at creation; each StarGoodsPoolItem's
     * type code tells the adapter which row layout to use.
     */
    private val items = mutableListOf<StarGoodsPoolItem>()

    /**
     * One-based page numbers for the two paged lists, advanced only when a response reports a
     * further page.
     */
    private var otherPage = 1
    private var missedPage = 1

    /**
     * While true, loadMore asks for other goods; once the other list is exhausted it switches to
     * missed goods.
     */
    private var hasMoreOtherGoods = true
    /**
     * Empty means resolveStarId falls back to the logged-in user's star id.
     */
    var starId = ""
    var isSubPage = false
        private set
    /**
     * Set by resetRefreshState so whichever callback finishes the index load also stops the
     * pull-refresh header.
     */
    private var refreshing = false

    companion object {
        fun newInstance(starId: String?): StarGoodsPoolFragment {
            var fragment = StarGoodsPoolFragment()
            // The cast rejects a null argument, so callers must pass a real id.
            fragment.starId = starId as String
            return fragment
        }
    }

    override fun provideLayoutResId() = R.layout.fragment_star_goods_pool

    override fun findViews(view: View) {
        ButterKnife.bind(this, view)
        // Without arguments isSubPage keeps its default of false, so the full page with title bar
        // is shown.
        arguments?.let {
            isSubPage = it.getBoolean("KEY_IS_SUB_PAGE")
        }

        mRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!isSubPage) {
                    // Example: after scrolling 120 px the title bar is updated with 120 and the
                    // top image is shifted up by 120 px, so it scrolls with the list.
                    val height = mRecycleView.computeVerticalScrollOffset()
                    gradientTitleView.updateTitleBar(height)
                    mTopImgIv.translationY = -height.toFloat()
                }
            }

        })

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        mRecycleView.setLayoutManager(layoutManager)

        adapter = StarGoodsPoolAdapter(activity, items)
        mRecycleView.adapter = adapter
        //初始化标题栏
        if (!isSubPage) {
            gradientTitleView.setOnBtnClickListener(object : GradientTitleView.OnBtnClickListener {
                override fun onBackBtnClick() {
                    activity!!.finish()
                }

                override fun onRightBtnClick() {}

                override fun onRightBtn3Click() {}

                override fun onRightBtn2Click() {}
            })
        } else {
            gradientTitleView.visibility = View.GONE
        }

        val header = XRefreshViewScheduleListHeader(activity, !isSubPage, object : XRefreshViewScheduleListHeader.OnHeaderMoveListener{
            override fun onHeaderMove(moveDistance: Double, status: Int, total: Int) {
                // moveDistance 0.2 scales the image to 1.2 in both axes; zero or negative
                // distances keep it at 1.
                mTopImgIv.scaleX = if (moveDistance > 0) (1 + moveDistance).toFloat() else 1.toFloat()
                mTopImgIv.scaleY = if (moveDistance > 0 ) (1 + moveDistance).toFloat() else 1.toFloat()
            }

        })
        mXRefreshView.setCustomHeaderView(header)

        adapter.setCustomLoadMoreView(XRefreshViewScheduleListFooter(activity))

        // Pull-up loading with auto load triggers loadMore when the list end is reached.
        mXRefreshView.setPullLoadEnable(true)
        mXRefreshView.setAutoLoadMore(true)
        mXRefreshView.setXRefreshViewListener(object : XRefreshView.SimpleXRefreshListener() {
            override fun onLoadMore(isSilence: Boolean) {
                super.onLoadMore(isSilence)
                loadMore()
            }

            override fun onRefresh(isSilence: Boolean) {
                super.onRefresh(isSilence)
                refreshData()
            }
        })


    }

    fun refreshData() {
        resetRefreshState()
        fetchPageData()
    }

    fun resetRefreshState() {
        refreshing = true
        // Both lists restart from page one; setLoadComplete(false) re-enables the footer after an
        // earlier end-of-list.
        otherPage = 1
        missedPage = 1
        hasMoreOtherGoods = true
        hideErrorUI()
        mXRefreshView.setLoadComplete(false)
    }



    fun loadMore() {
        if (hasMoreOtherGoods) {
            requestOtherGoods()
        } else {
            requestMissedGoods()
        }
    }

    fun requestOtherGoods() {
        requestGoodsList(StarGoodsPagePresenter.TYPE_OTHER_GOODS, otherPage)
    }

    fun requestMissedGoods() {
        requestGoodsList(StarGoodsPagePresenter.TYPE_MISSED_GOODS, missedPage)
    }

    /**
     * Requests pages of 10 goods. On failure only the footer stops; the page counter is unchanged,
     * so the next load retries the same page.
     */
    fun requestGoodsList(type: Int, page: Int) {
        var starId = resolveStarId()
        presenter.getGoodsList(
                type,
                starId,
                page,
                10,
                object : StarGoodsPagePresenter.OnGoodsListResponseListener {
                    override fun returnGoodsListSuccess(resp: GoodsListResp) {
                        handleGoodsListResponse(type, resp)
                    }

                    override fun returnGoodsListFailed(error: String?) {
                        mXRefreshView.stopLoadMore()
                    }

                })
    }

    fun handleGoodsListResponse(type: Int, resp: GoodsListResp) {
        var goodsList = resp.goods
        if (!goodsList.isNullOrEmpty()) {
            // A section title is added only with the first non-empty page of each list, judged by
            // its counter still being 1.
            if (otherPage == 1 && type == StarGoodsPagePresenter.TYPE_OTHER_GOODS) {
                items.add(createTitleItem(getString(R.string.other_zb)))
            } else if (missedPage == 1 && type == StarGoodsPagePresenter.TYPE_MISSED_GOODS) {
                items.add(createTitleItem(getString(R.string.missed_goods)))
            }

            // Goods are paired into two-column rows: 5 goods give rows (0,1), (2,3) and (4) with
            // no right item.
            var i = 0
            while (i < goodsList.size) {
                var twoGoodsBean = TwoGoodsBean()
                twoGoodsBean.leftGoods = goodsList[i]

                if (i + 1 < goodsList.size) {
                    twoGoodsBean.rightGoods = goodsList[i +1]
                }

                var item = StarGoodsPoolItem()
                // row of two goods
                item.type = 3
                item.data = twoGoodsBean
                items.add(item)
                i += 2
            }
        }

        if (type == StarGoodsPagePresenter.TYPE_OTHER_GOODS) {
            if (resp.hasNext()) {
                otherPage++
                mXRefreshView.stopLoadMore()
                adapter.notifyDataSetChanged()
                hasMoreOtherGoods =true
            } else {
                hasMoreOtherGoods = false
                requestMissedGoods()
            }
        } else {
            if (resp.hasNext()) {
                missedPage++
                mXRefreshView.stopLoadMore()
            } else {
                // Missed goods are exhausted: with no rows at all the empty UI is shown, otherwise
                // an end marker is appended and load-more is turned off.
                if (items.isEmpty()) {
                    showEmptyUI(null)
                } else {
                    var item = StarGoodsPoolItem()
                    // end-of-list item
                    item.type = 8
                    items.add(item)
                    mXRefreshView.setLoadComplete(true)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun fetchPageData() {
        // Offline: shows the no-network UI and ends any running pull-refresh without loading
        // anything.
        if (!DeviceUtil.isNetworkConnected()) {
            showNoNetWorkUI(null)
            if (refreshing) {
                refreshing = false
                mXRefreshView.stopRefresh()
            }
            return
        }

        showLoading()

        presenter = StarGoodsPagePresenter()

        var starId = resolveStarId()

        // On success the index is rendered first, since renderStarPage clears items, and only then
        // are other goods appended, starting from otherPage.
        presenter!!.getStarGoodsPageIndex(starId, object : StarGoodsPagePresenter.OnPageDataResponseListener {
            override fun returnPageDataSuccess(result: StarGoodsBean) {
                hideLoading()
                renderStarPage(result)
                requestOtherGoods()
            }

            override fun returnPageDataFailed(error: String?) {
                hideLoading()
                showErrorResponeseUI(null)
                if (refreshing) {
                    refreshing = false
                    mXRefreshView.stopRefresh()
                }
                // Puts the title bar in its state for a 100 dp scroll offset, converted to pixels.
                gradientTitleView.updateTitleBar(DeviceUtil.dip2px(100F))
            }
        })
    }

    fun renderStarPage(result: StarGoodsBean) {
        // The index rebuilds the list from scratch; goods pages are appended after it.
        items.clear()
        // Top image and star title exist only on the full page; a sub page hides the title bar.
        if (!isSubPage) {
            if (!TextUtils.isEmpty(result.baseImg)) {
                var item = StarGoodsPoolItem()
                // top image
                item.type = 1
                item.data = result.baseImg
                FrescoUtil.loadingImage(mTopImgIv, result.baseImg)

                items.add(item)
            }
            // Both casts require the response to carry a star name and avatar.
            gradientTitleView.setTitleWithIcon(result.starName as String, result.starAvatar as String)
        }

        if ((result.banners?.size ?: 0) > 0) {
            var item = StarGoodsPoolItem()
            // banner carousel
            item.type = 2
            item.data = result.banners
            items.add(item)
        }

        var goodsList = result.cooperativeGoods
        var goodsListSize = goodsList?.size ?: 0
        // The first cooperative item gets a full-width row and the rest are paired: 4 goods give
        // single(0), row(1,2), row(3).
        if (goodsListSize > 0) {
            var titleItem = createTitleItem(result.cooperativeTitle as String)
            items.add(titleItem)

            var item = StarGoodsPoolItem()
            // single goods
            item.type = 4
            item.data = goodsList?.get(0)
            items.add(item)
            if (goodsListSize > 1) {
                var i = 1
                while (i < goodsListSize) {
                    var twoGoodsBean = TwoGoodsBean()
                    twoGoodsBean.leftGoods = goodsList?.get(i)

                    if (i + 1 < goodsListSize) {
                        twoGoodsBean.rightGoods = goodsList?.get(i + 1)
                    }

                    var item = StarGoodsPoolItem()
                    item.type = 3
                    item.data = twoGoodsBean
                    items.add(item)
                    i += 2
                }
            }
        }

        // Each fans item gets its own full-width row.
        if ((result.fansGoods?.size ?: 0) > 0) {
            var titleItem = createTitleItem(result.fansTitle as String)
            items.add(titleItem)

            result.fansGoods!!.forEach {
                var item = StarGoodsPoolItem()
                item.type = 4
                item.data = it
                items.add(item)
            }
        }

        if ((result.ipGoods?.size ?: 0) > 0) {
            var titleItem = createTitleItem(result.ipTitle as String)
            items.add(titleItem)

            // All IP goods go into one row item, which the adapter lays out.
            var item = StarGoodsPoolItem()
            // IP goods
            item.type = 7
            item.data = result.ipGoods
            items.add(item)
        }

        // The index is in place, so the pull-refresh header can stop even though goods pages are
        // still loading.
        if (refreshing) {
            refreshing = false
            mXRefreshView.stopRefresh()
        }

        adapter.notifyDataSetChanged()
    }

    fun createTitleItem(title: String): StarGoodsPoolItem {
        var item = StarGoodsPoolItem()
        // section title
        item.type = 6
        var titleBean = StarGoodsBean.Title()
        titleBean.title = title
        item.data = titleBean

        return item
    }

    fun resolveStarId(): String {
        // An empty starId (including the default) selects the id stored for the current user.
        return if (TextUtils.isEmpty(starId)) {
            UserInfoGetter.getInstance().getStarId()
        } else {
            starId
        }
    }

    override fun onDestroy() {
        // presenter stays unset if the fragment is destroyed before any fetch, or if every fetch
        // returned early while offline.
        if (::presenter.isInitialized) {
            presenter.onDestory()
        }
        super.onDestroy()
    }


}
