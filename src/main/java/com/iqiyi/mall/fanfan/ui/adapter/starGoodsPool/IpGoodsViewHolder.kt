/*
 * Renders one pool row as a horizontal IP strip above a vertical grid of goods. A bind copies the
 * item's IP list into ipListData and shows the strip only when there are two or more IPs. On new
 * data it selects the first IP and fills goodsItems from it. Tapping an IP or toggling "show more"
 * rebuilds goodsItems from the selected IP's goods, then refreshes the adapters through
 * notifyAdapters. The inner adapters hold ipListData and goodsItems, so both lists are cleared and
 * refilled in place and never replaced.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.GoodsBean
import com.iqiyi.mall.fanfan.beans.IpGoodsItem
import com.iqiyi.mall.fanfan.beans.StarGoodsBean
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem
import com.iqiyi.mall.fanfan.beans.TwoGoodsBean

/**
 * 商品池内容
 */
class IpGoodsViewHolder(view: View, starGoodsPoolAdapter: StarGoodsPoolAdapter) : BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>(
        view, starGoodsPoolAdapter) {

    @BindView(R.id.rv_ip_list)
    lateinit var mIpListRv: RecyclerView

    @BindView(R.id.rv_goods_list)
    lateinit var mGoodsListRv: RecyclerView

    private val ipListData = mutableListOf<StarGoodsBean.IpGoods>()
    var ipGoodsData: List<StarGoodsBean.IpGoods>? = null

    /**
     * Holds the outer adapter position from the last bind. It stays -1 until the first bind, which
     * keeps notifyAdapters from notifying the outer adapter.
     */
    private var selectedPosition: Int = -1
    val goodsItems = mutableListOf<IpGoodsItem>()  //ip商品item

    private val itemView = view
    lateinit var ipListAdapter: IpListAdapter
    lateinit var goodsListAdapter: GoodsListAdapter

    init{
        // This must run before the setup below, which uses both bound RecyclerViews.
        ButterKnife.bind(this, itemView)

        val itemLayoutManager = LinearLayoutManager(mContext)
        itemLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        ipListAdapter = IpListAdapter(mContext, ipListData)
        mIpListRv.layoutManager = itemLayoutManager
        mIpListRv.adapter = ipListAdapter


        val goodsLayoutManager = LinearLayoutManager(mContext)
        goodsLayoutManager.orientation = LinearLayoutManager.VERTICAL
        goodsListAdapter = GoodsListAdapter(mContext, goodsItems)
        mGoodsListRv.layoutManager = goodsLayoutManager
        mGoodsListRv.adapter = goodsListAdapter
        goodsListAdapter.setOnShowMoreListener(object: GoodsListAdapter.OnShowMoreListener{
            override fun onToggle(showMore: Boolean) {
                // One IP must be flagged selected; if none is, selectedPosition is -1 and this
                // lookup throws.
                val ipGoodsData = ipGoodsData!![ipListAdapter.selectedPosition]
                goodsItems.clear()
                goodsItems.addAll(buildGoodsItems(ipGoodsData.goods, showMore))
                notifyAdapters(showMore)
            }
        })
        ipListAdapter.setListener(object: IpListAdapter.OnItemClickListener{
            override fun onItemClick(position: Int) {
                ipListAdapter.selectItem(position)
                goodsItems.clear()
                // Choosing an IP always collapses the grid to its first row, but it passes true so
                // that the outer row is re-notified as well.
                goodsItems.addAll(buildGoodsItems(ipGoodsData!![position].goods, false))
                notifyAdapters(true)
            }
        })
    }

    override fun bindViewHolder(item: StarGoodsPoolItem, position: Int) {
        super.bindViewHolder(item)
        selectedPosition = position
        val data = item.data
        // This is a reference check: rebinding the same list object keeps the current selection
        // and goods rows, and only a different list resets them.
        val sameData = data === this.ipGoodsData
        this.ipGoodsData =data as List<StarGoodsBean.IpGoods>//shallow data
        ipListData.clear()
       ipListData.addAll(data)
        if(ipListData.size<=1){
            mIpListRv.visibility = View.GONE
        }else{
            mIpListRv.visibility = View.VISIBLE
            ipListAdapter.notifyDataSetChanged()
        }
        if (!sameData) {
        goodsItems.clear()
        // A bind of new data resets the selection to the first IP, so data must hold at least one
        // entry or data[0] throws.
        for(i in data.indices){
            data[i].isSelected = false
        }
        data[0].isSelected = true
        goodsItems.addAll(buildGoodsItems(data[0].goods, false))
        }

        // Posted so the inner lists refresh after the current bind and layout pass.
        mGoodsListRv.post(object : Runnable {
            override fun run() {
                notifyAdapters(false)
            }
        })
    }

    fun notifyAdapters(showMore: Boolean){
        ipListAdapter.notifyDataSetChanged()
        goodsListAdapter.notifyDataSetChanged()
        // The outer row is re-notified only on an expand after a bind. The rebind that follows
        // sees the same data object, so the goodsItems built here survive it.
        if(selectedPosition >= 0 && showMore){
            // the outer adapter position is offset by 2
            (adapter as StarGoodsPoolAdapter).notifyItemChanged(selectedPosition + 2, showMore)
        }
    }

    /**
     * 构造商品GoodsItem数据，每两个商品一行，如果不能平分，则最后单个一行，商品多于两个时尾部加一个“展开”行
     * @param items 商品列表
     * @param showMore 是否展开
     * @return 商品行列表
     */
    fun buildGoodsItems(items: List<GoodsBean>?, showMore: Boolean): List<IpGoodsItem>{
        // With 5 goods and showMore true, the rows are (0,1), (2,3), (4) plus a toggle row, 4 in
        // all. With showMore false there are 2: row (0,1) and the toggle. With 2 goods there is
        // one row and no toggle. An empty list gives no rows, and null throws.
        val ipGoodsItems = mutableListOf<IpGoodsItem>()
        for(i in items!!.indices step 2){
            val ipGoodsItem = IpGoodsItem()
            ipGoodsItem.type = 1  //商品行
            val goods = TwoGoodsBean()
            goods.leftGoods = items[i]
            if(i+1 < items.size){
                goods.rightGoods = items[i+1]
            }
            ipGoodsItem.data = goods
            ipGoodsItems.add(ipGoodsItem)
            if(!showMore){  //不展开的话，默认展示一行
                break
            }
        }
        // This depends on the goods count, not on showMore, so the toggle row stays after
        // expanding and can collapse again.
        if(items.size > 2){  //展示“展开”行
            val ipGoodsItem = IpGoodsItem()
            ipGoodsItem.type = 2
            ipGoodsItems.add(ipGoodsItem)
        }
        return ipGoodsItems
    }
}
