/*
 * Turns an IPPoolBean into a flat list of IPPoolItem rows for a RecyclerView: a header row with
 * the title, one row per IP, then a footer row. Each row's stored viewType is what getItemViewType
 * returns. That same value picks the layout in getLayoutId and the holder class in
 * generateViewHolder, so the three constants must match across all three switches.
 */
package com.iqiyi.mall.fanfan.ui.adapter.IPPool;

import android.view.View;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolBean;

import java.util.List;

public class IPPoolAdapter extends RecyclerBaseAdapter<IPPoolItem, BaseViewHolder> {

    public static final int HEADERVIEWTYPE = 0;

    public static final int NORMALVIEWTYPE = 1;

    public static final int FOOTERVIEWTYPE = 2;

    /**
     * Rows are built during construction, so the bean passed in must be non-null.
     */
    public IPPoolAdapter(IPPoolBean data) {
        resetData(data);
    }

    @Override
    public BaseViewHolder generateViewHolder(View view, int viewType) {
        switch (viewType) {
            case HEADERVIEWTYPE:
                return new IPHeaderBarHolder(view, this);
            case NORMALVIEWTYPE:
                return new IPViewHolder(view, this);
            case FOOTERVIEWTYPE:
                return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType) {
            case HEADERVIEWTYPE:
                return R.layout.vh_ip_pool_title_bar;
            case NORMALVIEWTYPE:
                return R.layout.vh_ip_pool_item;
            case FOOTERVIEWTYPE:
                return R.layout.vh_list_footer;
        }
        return 0;
    }

    @Override
    public void operatorViewHolder(BaseViewHolder holder, int position) {
        // Positions map one to one onto mData because every row, header and footer included, is
        // stored there.
        holder.bindViewHolder(mData.get(position));
    }

    /**
     * Clearing first makes repeated calls replace the rows instead of appending to them; this
     * method does not notify the RecyclerView itself.
     */
    public void resetData(IPPoolBean mData) {
        this.mData.clear();
        buildItems(mData);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).viewType;
    }

    /**
     * For a bean with three IPs the list becomes header at 0, IPs at 1 to 3 and footer at 4;
     * getIps() must not return null or the loop throws.
     */
    public void buildItems(IPPoolBean mData) {
        // 顶部标题
        appendItem(this.mData, HEADERVIEWTYPE, mData.getTitle());

        //  明星信息
        List<IPPoolBean.IP> ips = mData.getIps();
        for (IPPoolBean.IP ip : ips) {
            appendItem(this.mData, NORMALVIEWTYPE, ip);
        }

        // 底部占位
        appendItem(this.mData, FOOTERVIEWTYPE, new IPPoolItem());
    }

    protected static void appendItem(List<IPPoolItem> items, int viewType, Object data) {
        IPPoolItem item = new IPPoolItem();
        item.viewType = viewType;
        item.data = data;
        // Header and footer rows get span size 2 and IP rows get 1.
        if (viewType == HEADERVIEWTYPE || viewType == FOOTERVIEWTYPE) {
            item.spanSize = 2;
        } else {
            item.spanSize = 1;
        }
        items.add(item);
    }
}
