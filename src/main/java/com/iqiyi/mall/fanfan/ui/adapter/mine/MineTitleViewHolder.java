/*
 * Binds a section title row of the mine list, drawing the item's String data as stroked text
 * through MineListBuilder.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineDataItem;
import com.iqiyi.mall.fanfan.util.MineListBuilder;

/**
 * 标题
 */
public class MineTitleViewHolder extends BaseViewHolder<MineAdapter, MineDataItem> {
    protected TextView titleTV;


    public MineTitleViewHolder(View view, MineAdapter adapter) {
        super(view, adapter);

        titleTV = view.findViewById(R.id.tv_title);
    }


    @Override
    public void bindViewHolder(MineDataItem item) {
        final Object data = item.data;
        // Data that is null or not a String leaves the text view unchanged, so a recycled holder
        // keeps the title it showed before.
        if (data != null && data instanceof String) {
            final String title = (String) data;
            MineListBuilder.setStrokedText(titleTV, title);
        }
    }
}
