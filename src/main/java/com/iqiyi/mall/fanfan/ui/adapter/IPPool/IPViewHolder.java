/*
 * Binds one IP row: it loads the IP image through FrescoUtil, shows the IP's title, and on tap
 * passes the IP's target with the holder's context to TargetParser.
 */
package com.iqiyi.mall.fanfan.ui.adapter.IPPool;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolBean;

public class IPViewHolder extends BaseViewHolder<IPPoolAdapter, IPPoolItem> {

    @BindView(R.id.sdv_ip_img)
    SimpleDraweeView mSimpleDraweeViewIPImg;
    @BindView(R.id.tv_ip_name)
    TextView mTextViewName;

    public IPViewHolder(View itemView, IPPoolAdapter adapter) {
        super(itemView, adapter);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindViewHolder(IPPoolItem ipPoolItem) {
        // IP rows carry an IPPoolBean.IP as data, and any other payload fails this cast.
        IPPoolBean.IP ip = (IPPoolBean.IP) ipPoolItem.data;
        FrescoUtil.loadingImage(mSimpleDraweeViewIPImg, ip.getImg());
        mTextViewName.setText(ip.getTitle());
        // Each bind sets a fresh listener that replaces the old one, so a recycled view opens the
        // target of the IP it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TargetParser.getInstance().parseTarget(mContext, ip.getTarget());
            }
        });
    }
}
