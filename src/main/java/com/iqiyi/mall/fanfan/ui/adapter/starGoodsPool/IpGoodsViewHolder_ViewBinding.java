/*
 * Looks up the two RecyclerViews, the IP list and the goods list, by id in the holder's root view
 * and stores them in the holder's fields. Each lookup fails with an error naming its field if the
 * view is absent.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;

public final class IpGoodsViewHolder_ViewBinding implements Unbinder {
  public IpGoodsViewHolder_ViewBinding(IpGoodsViewHolder target, View source) {
    target.mIpListRv = Utils.findRequiredViewAsType(source, R.id.rv_ip_list, "field 'mIpListRv'", RecyclerView.class);
    target.mGoodsListRv = Utils.findRequiredViewAsType(source, R.id.rv_goods_list, "field 'mGoodsListRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
