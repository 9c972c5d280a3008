/*
 * Header row holder for the IP pool list that shows the pool title, falling back to the
 * ip_pool_patener string resource when the title is null or empty.
 */
package com.iqiyi.mall.fanfan.ui.adapter.IPPool;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.R;

public class IPHeaderBarHolder extends BaseViewHolder<IPPoolAdapter, IPPoolItem>{

    @BindView(R.id.tv_ip_title)
    TextView mTextViewTitle;

    public IPHeaderBarHolder(View itemView, IPPoolAdapter adapter) {
        super(itemView, adapter);
        // ButterKnife.bind fills mTextViewTitle from the item view, and it must run before
        // bindViewHolder uses that field.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindViewHolder(IPPoolItem ipPoolItem) {
        // Header rows carry the title String as data, so any other payload type throws
        // ClassCastException here.
        String ip = (String) ipPoolItem.data;
        if (StringUtils.isEmpty(ip)) {
            ip = ResourceUtil.getString(R.string.ip_pool_patener);
        }
        mTextViewTitle.setText(ip);
    }
}
