/*
 * Shows a product detail page: fetchPageData has a presenter load the goods entity for the id held
 * in the fragment arguments, and buildPageData turns it into an ordered list of typed entries that
 * the adapter renders in a vertical RecyclerView. The loaded entity is kept in goodsEntity and
 * drives the bottom bar's buy state, sharing, the preview page and the SKU dialog, each of which
 * returns early or uses the last loaded entity. findViews creates the layout manager and adapter
 * that later loads notify. Banner resume and pause callbacks rewrite the entity's sale status and
 * recompute the bottom bar.
 */
package com.iqiyi.iqmall.productdetail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.banner.ProductBannerViewHolder
import com.iqiyi.iqmall.banner.ProductDetailAdapter
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.iqmall.fanfan.FanFanSkuDialog
import com.iqiyi.iqmall.presenter.ProductDetailPresenter
import com.iqiyi.iqmall.utils.MallNavigator
import com.iqiyi.iqmall.views.ProductBottomBar
import com.iqiyi.mall.common.base.BaseFragment
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.common.config.AppConfig
import com.iqiyi.mall.common.config.UserInfoGetter
import com.iqiyi.mall.common.dialog.ShareDialog
import com.iqiyi.mall.common.ext.visibleOrGone
import com.iqiyi.mall.common.util.ActivityRouter
import com.iqiyi.mall.common.util.CalendarUtil
import com.iqiyi.mall.common.util.ToastUtils
import com.iqiyi.mall.common.view.GradientTitleView
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewHeader
import com.iqiyi.mall.net.BasePresenter
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Registers itself with the SKU dialog as the add-to-cart listener, so a successful add comes back
 * through onAddedToCart.
 */
class ProductDetailFragment : BaseFragment(), FanFanSkuDialog.OnAddToCartListener {
    /**
     * Handed to the adapter at construction, then cleared and refilled in place by buildPageData
     * and never reassigned.
     */
    private val pageDataList: MutableList<ProductDetailPageData> = ArrayList()
    private var adapter: ProductDetailAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Starts true and is flipped by the third right title button; toggleDanmaku copies it into the
     * adapter's bannerAutoPlay.
     */
    private var danmakuEnabled = true
    private var presenter: ProductDetailPresenter? = null
    /**
     * Stays null until a load succeeds, so the share, preview and sale-status paths return early
     * before then.
     */
    var goodsEntity: FanFanGoodsEntity? = null

    /**
     * Read from the arguments on every access under the same key newInstance writes, and null when
     * no arguments were set.
     */
    private val productId: String? get() = arguments?.getString("KEY_ITEM_ID")

    companion object {
        fun newInstance(productId: String?): ProductDetailFragment {
            val fragment = ProductDetailFragment()
            fragment.arguments = Bundle().apply { putString("KEY_ITEM_ID", productId) }
            return fragment
        }
    }

    /**
     * Created on the first showSkuDialog call and reused afterwards, so goods and action mode are
     * reset before each show.
     */
    private var skuDialog: FanFanSkuDialog? = null
    /**
     * These getters call findViewById on every access rather than caching, so they only resolve
     * once the fragment's view exists.
     */
    private val mRV get() = findViewById<View>(R.id.mRV)
    private val mXRV get() = findViewById<View>(R.id.mXRV)
    private val mGradientTitleView get() = findViewById<View>(R.id.mGradientTitleView)
    private val mTitleShadowIv get() = findViewById<View>(R.id.mTitleShadowIv)
    private val mProductBottomBar get() = findViewById<ProductBottomBar>(R.id.mProductBottomBar)

    /**
     * One stateless listener is shared by every share dialog; it returns false for every item
     * without reading the dialog or the type.
     */
    object ShareItemClickListener : ShareDialog.OnItemClickListener {
        override fun onItemClick(dialog: ShareDialog?, type: Int): Boolean {
            return false
        }
    }

    /**
     * Asks the layout manager for the first visible adapter position and returns that row's holder
     * only if it is a banner holder; a negative position (nothing visible) or any other holder
     * type gives null.
     */
    private fun findFirstVisibleHolder(): ProductBannerViewHolder? {
        var firstHolder: ProductBannerViewHolder? = null
        val firstPos = layoutManager?.findFirstVisibleItemPosition() as Int
        if (firstPos >= 0 && mRV != null) {
            val holder = (mRV as RecyclerView).findViewHolderForAdapterPosition(firstPos)

            if (holder is ProductBannerViewHolder) {
                firstHolder = holder
            }
        }
        return firstHolder
    }

    /**
     * Turns off auto load-more, pull-to-load and pull-to-refresh on the refresh container, then
     * wires scrolling, the title buttons, the list and the bottom bar.
     */
    override fun findViews(view: View) {
        (mXRV as XRefreshView).setAutoLoadMore(false)
        (mXRV as XRefreshView).setPullLoadEnable(false)
        (mXRV as XRefreshView).setPullRefreshEnable(false)

        (mXRV as XRefreshView).setCustomHeaderView(XRefreshViewHeader(activity))

        (mRV as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Uses the total vertical scroll offset, not this event's dy, so the title bar's
                // look depends only on the distance from the top.
                val offset = (mRV as RecyclerView).computeVerticalScrollOffset()

                (mGradientTitleView as GradientTitleView).updateTitleBar(offset)

                // The shadow under the title is shown only while the title bar is not using its
                // dark resource.
                visibleOrGone(
                    mTitleShadowIv,
                    !(mGradientTitleView as GradientTitleView).isShowDarkResId()
                )


            }
        })


        // Stays hidden until buildPageData shows it for goods whose displayKefu is "1"; a click
        // opens the preview page.
        visibleOrGone((mGradientTitleView as GradientTitleView).getRightBtn2(), false)
        (mGradientTitleView as GradientTitleView).setOnBtnClickListener(object :  GradientTitleView.OnBtnClickListener {
            override fun onBackBtnClick() {
                activity?.finish()
            }

            override fun onRightBtnClick() {
                showShareDialog()
            }

            override fun onRightBtn2Click() {
                openPreviewPage()
            }

            override fun onRightBtn3Click() {
                toggleDanmaku()
            }
        })
        layoutManager = LinearLayoutManager(context)
        layoutManager!!.setOrientation(LinearLayoutManager.VERTICAL)
        (mRV as RecyclerView).setLayoutManager(layoutManager)
        adapter = ProductDetailAdapter(activity, pageDataList)

        // Both banner callbacks pass an empty status to updateSaleStatus, which stores it on the
        // entity and recomputes the bottom bar.
        adapter?.setViewHolderLifecycleListener(object : ProductDetailAdapter.ViewHolderLifecycleListener {
            override fun onBannerResume() {
                updateSaleStatus("")
            }

            override fun onBannerPause() {
                updateSaleStatus("")
            }
        })
        (mRV as RecyclerView).setAdapter(adapter)
        // Each bottom bar action needs a logged-in user and otherwise opens login; add-to-cart
        // opens the SKU dialog in action mode 1 and buy-now in mode 2.
        mProductBottomBar.onItemClickListener = object: ProductBottomBar.OnItemClickListener {
            override fun onGotoCartClick() {
                if (UserInfoGetter.getInstance().hasLogin()) {
                    TargetParser.getInstance().parseTarget(activity, goodsEntity?.shoppingCartTarget)
                } else {
                    MallNavigator.login(activity)
                }
            }

            override fun onAddCartClick() {
                if (UserInfoGetter.getInstance().hasLogin()) {
                    showSkuDialog(1)
                } else {
                    MallNavigator.login(activity)
                }
            }

            override fun onBuyNowClick() {
                if (UserInfoGetter.getInstance().hasLogin()) {
                    showSkuDialog(2)
                } else {
                    MallNavigator.login(activity)
                }
            }
        }
    }

    /**
     * Releases the presenter before the base teardown and clears it, so a later load would create
     * a new one.
     */
    override fun onDestroy() {
        presenter?.onDestory()
        presenter = null
        super.onDestroy()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.iqmall_product_detail_fragment
    }

    /**
     * Reached through the listener set in showSkuDialog once the dialog reports that items were
     * added.
     */
    override fun onAddedToCart() {
        ToastUtils.showText(activity, "添加成功，在购物车等你哟～")
    }

    override fun fetchPageData() {
        loadProductInfo()
    }

    /**
     * Creates the presenter on first use and shows loading; success hides it, stores the entity
     * and builds the page, while failure shows the server message and the error UI.
     */
    private fun loadProductInfo() {
        if (presenter == null) {
            presenter = ProductDetailPresenter()
        }
        showLoading()
        presenter?.getProductInfo(productId as String, object : BasePresenter.OnRequestDataListener<FanFanGoodsEntity> {
            override fun returnDataSuccess(entity: FanFanGoodsEntity) {
                hideLoading()
                goodsEntity = entity
                buildPageData(entity)
            }

            override fun returnDataFailed(code: String?, msg: String?) {
                hideLoading()
                ToastUtils.showText(getActivity(), msg)
                showErrorResponeseUI(null)
            }
        })
    }

    /**
     * Builds the entries in a fixed order: types 0 and 1 always; for deposit goods type 5 when
     * depositPeoples is non-empty and then type 6; type 7 and type 3 always; type 2 when related
     * is non-empty; type 4 when shopCorpInfo is set. For example, non-deposit goods with related
     * items and no shop info give 0, 1, 7, 3, 2.
     */
    private fun buildPageData(data: FanFanGoodsEntity) {
        pageDataList.clear()
        val pageData = ProductDetailPageData()
        pageData.type = 0
        pageData.data = data
        pageDataList.add(pageData)
        val descPage = ProductDetailPageData()
        descPage.type = 1
        descPage.data = data
        pageDataList.add(descPage)
        if (data.isDepositGoods()) {
            if (data.deposit.depositPeoples != null && data.deposit.depositPeoples.isNotEmpty()) {
                val depositList = ProductDetailPageData()
                depositList.type = 5
                depositList.data = data.deposit
                pageDataList.add(depositList)
            }
            val depositHint = ProductDetailPageData()
            depositHint.type = 6
            depositHint.data = data.deposit
            pageDataList.add(depositHint)
        }

        val skuPage = ProductDetailPageData()
        skuPage.type = 7
        skuPage.data = data
        pageDataList.add(skuPage)

        val commentPage = ProductDetailPageData()
        commentPage.type = 3
        // This entry carries the product id string instead of the entity.
        commentPage.data = productId
        pageDataList.add(commentPage)
        // These checks read goodsEntity, not data; the success callback assigns goodsEntity just
        // before this call, so both refer to the same entity.
        if (goodsEntity?.related != null && goodsEntity!!.related.size > 0) {
            val relatedPage = ProductDetailPageData()
            relatedPage.type = 2
            relatedPage.data = goodsEntity?.related
            pageDataList.add(relatedPage)
        }
        if (goodsEntity?.shopCorpInfo != null) {
            val shopInterestPage = ProductDetailPageData()
            shopInterestPage.type = 4
            shopInterestPage.data = goodsEntity?.shopCorpInfo
            pageDataList.add(shopInterestPage)
        }
        // One full refresh after the whole list is rebuilt, followed by the title button and
        // bottom bar, which depend on the same entity.
        adapter?.notifyDataSetChanged()
        visibleOrGone((mGradientTitleView as GradientTitleView).getRightBtn2(), "1" == data.displayKefu)
        updateBottomBar(data)
    }

    /**
     * Public hook that only asks the adapter to release its description view holder.
     */
    fun refreshAdapter() {
        adapter?.releaseDescViewHolder()
    }

    /**
     * Chooses the bottom bar state: goods whose onLine is not "1" are disabled first, then
     * deposit, pre-sale and regular goods each follow their own status and stock rules. enableBuy
     * always receives the negation of isSupportPickup.
     */
    private fun updateBottomBar(entity: FanFanGoodsEntity) {
        // Returns quietly when the bar view cannot be found.
        mProductBottomBar ?: return
        if ("1" != entity.onLine) {
            mProductBottomBar.disableBuy("")
            return
        }
        if (entity.isDepositGoods) {
            when (entity.deposit.processStatus) {
                "0" -> {
                    // The deposit start time is parsed from its string form and shown as the
                    // disabled label, for example "2024.05.01" in yyyy.MM.dd.
                    val depositTime = CalendarUtil.formatTimeStamp(entity.deposit.depositStartTime.toLong(), "yyyy.MM.dd")
                    mProductBottomBar.disableBuy(depositTime + "")
                }
                "1" -> {
                    if ("0" == entity.quantity) { //无库存
                        mProductBottomBar.disableBuy("");
                        return;
                    }
                    // While the deposit phase is active and stock is not "0", the bar offers
                    // deposit payment with the end time formatted as yyyy.MM.dd HH:mm and the
                    // deposit notice.
                    val notice = entity.deposit.deposit
                    val depositEndTimeStr = CalendarUtil.formatTimeStamp(entity.deposit.depositEndTime.toLong(), "yyyy.MM.dd HH:mm")
                    mProductBottomBar.enableDepositPay(depositEndTimeStr, notice)
                }
                else -> {
                    mProductBottomBar.disableBuy("");
                }
            }
        } else {
            if (entity.isPreSaleProduct) {
                // This when has no else branch, so a pre-sale status other than "0", "1" or "2"
                // leaves the bar as it was.
                when (entity.preSaleStatus) {
                    "0" -> {
                        mProductBottomBar.disableBuy("")
                    }
                    "1" -> {
                        if ("0" == entity.quantity) { //无库存
                            mProductBottomBar.disableBuy("");
                        } else {
                            mProductBottomBar.enableBuy(!entity.isSupportPickup);
                        }
                    }

                    "2" -> {
                        mProductBottomBar.disableBuy("")
                    }
                }
            } else {
                if ("0" == entity.quantity) { //无库存
                    mProductBottomBar.disableBuy("")
                } else {
                    // Checked in order gashapon, mystery box, crowd; the first match disables
                    // buying with its own message, and only goods matching none of them can be
                    // bought.
                    if (entity.isGashaponProduct) {
                        mProductBottomBar.disableBuy("该商品只可在扭蛋机购买\n详情关注扭蛋活动")
                    } else if (entity.isMysteryBoxProduct) {
                        mProductBottomBar.disableBuy("该商品只可在抽盒机购买\n详情请关注抽盒活动")
                    } else if (entity.isCrowdProduct) {
                        mProductBottomBar.disableBuy("该商品只可在众筹活动中购买\n详情请关注众筹活动")
                    } else {
                        mProductBottomBar.enableBuy(!entity!!.isSupportPickup)
                    }
                }
            }
        }
    }

    /**
     * Flips the flag, mirrors it into the adapter's autoplay, shows or hides the barrage on the
     * first visible row if it is a banner, and swaps the third title button's icon pair to match.
     */
    private fun toggleDanmaku() {
        danmakuEnabled = !danmakuEnabled
        adapter?.bannerAutoPlay = danmakuEnabled
        if (danmakuEnabled) {
            findFirstVisibleHolder()?.showBarrage()
            (mGradientTitleView as GradientTitleView).setRightBtn3ResId(R.drawable.ffs_yetou_danmuk, R.drawable.ffs_yetou_danmuk_bai)
        } else {
            findFirstVisibleHolder()?.hideBarrage()
            (mGradientTitleView as GradientTitleView).setRightBtn3ResId(R.drawable.ffs_yetou_tanmug, R.drawable.ffs_yetou_tanmuguan_bai)
        }
    }

    /**
     * Does nothing without an entity; otherwise appends the URL-encoded image, title, description
     * and item link (null fields become empty text) to the base address and opens it in the H5
     * page.
     */
    private fun openPreviewPage() {
        if (goodsEntity == null) {
            return
        }
        var previewUrl = "https://support.example/mobile/app.html?entry=zhanyan-goods-detail"
        try {
            previewUrl = "https://support.example/mobile/app.html?entry=zhanyan-goods-detail" +
                    "&preview_item_img=" + URLEncoder.encode(goodsEntity?.mainImage ?: "", "utf-8") +
                    "&preview_item_title=" + URLEncoder.encode(goodsEntity?.title ?: "", "utf-8") +
                    "&preview_item_desc=" + URLEncoder.encode(goodsEntity?.desc ?: "", "utf-8") +
                    "&preview_item_url=" + URLEncoder.encode("https://shop.example/item/" + productId, "utf-8") +
                    "&preview_item_type=" + URLEncoder.encode("", "utf-8") +
                    "odfrm=fanfan"
        } catch (e: UnsupportedEncodingException) {
            // If encoding throws, previewUrl keeps its initial value without the item parameters,
            // and the page is still opened below.
            e.printStackTrace()
        }

        ActivityRouter.launchActivity(context, "/common/ACTIVITY_H5", previewUrl);
    }

    /**
     * Needs a loaded entity; when the module runs on its own it only shows a toast, otherwise it
     * fills the share info from the entity and opens the dialog with item types 8, 16 and 5
     * hidden.
     */
    private fun showShareDialog() {
        if (goodsEntity == null) {
            return
        }
        if (AppConfig.getInstance().isModuleRunAlone) {
            ToastUtils.showText(activity, "")
            return
        }
        val shareInfo = ShareDialog.ShareInfo()
        shareInfo.title = goodsEntity?.shareTitle
        shareInfo.discription = goodsEntity?.shareDesc
        shareInfo.url = goodsEntity?.shareUrl
        shareInfo.thumbUrl = goodsEntity?.shareImageUrl
        ShareDialog.Builder(activity).showItem(8, false)
            .showItem(16, false)
            .showItem(5, false)
            .setOnItemClickListener(ShareItemClickListener)
            .setShareInfo(shareInfo).show()
    }

    private fun showSkuDialog(actionType: Int) {
        if (skuDialog == null) {
            skuDialog = FanFanSkuDialog.newInstance()
            skuDialog?.setOnAddToCartListener(this)
        }
        skuDialog?.setGoods(goodsEntity)
        skuDialog?.setActionMode(actionType)
        // The dialog is shown only while the fragment is attached to an activity.
        if (activity != null) {
            val fragmentManager = activity!!.supportFragmentManager
            skuDialog?.show(fragmentManager, "FRAGMENT_TAG")
        }
    }

    /**
     * Deposit goods store the status as processStatus and refresh the list; other goods store it
     * as preSaleStatus. Either way the bar is recomputed, so with "" a deposit item falls into the
     * disabled else branch, while a pre-sale item matches no branch and keeps its current state.
     */
    private fun updateSaleStatus(status: String) {
        goodsEntity ?: return
        if (goodsEntity!!.isDepositGoods) {
            goodsEntity?.deposit?.processStatus = status
            adapter?.notifyDataSetChanged()
        } else {
            goodsEntity?.setPreSaleStatus(status)
        }
        updateBottomBar(goodsEntity as FanFanGoodsEntity);
    }

    /**
     * Only calls the base class; the view getters look views up on demand, so there are no view
     * fields to clear here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
