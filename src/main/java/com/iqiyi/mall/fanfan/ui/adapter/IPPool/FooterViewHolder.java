/*
 * Footer row holder for the IP pool list; it wraps the footer view and adds no binding of its own.
 */
package com.iqiyi.mall.fanfan.ui.adapter.IPPool;

import android.view.View;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;

public class FooterViewHolder extends BaseViewHolder<IPPoolAdapter, IPPoolItem>{

    public FooterViewHolder(View itemView) {
        super(itemView);
    }
}
