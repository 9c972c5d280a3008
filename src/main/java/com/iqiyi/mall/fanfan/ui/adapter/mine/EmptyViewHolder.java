/*
 * A holder for mine-page rows that only need their layout inflated. It reads nothing from the
 * item, so any MineDataItem can be bound.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.view.View;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineDataItem;

public class EmptyViewHolder extends BaseViewHolder<MineAdapter, MineDataItem> {

    public EmptyViewHolder(View itemView, MineAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void bindViewHolder(MineDataItem item) {

    }
}
