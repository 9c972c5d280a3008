/*
 * Finds the goods_two_item view in the row, checks that it is a GoodsTwoItemView and stores it in
 * the holder's mGoodsItemView field; a missing or mistyped view throws.
 */
package com.iqiyi.mall.fanfan.ui.adapter.ipGoodsPool;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.customviews.GoodsTwoItemView;

public final class GoodsTwoItemViewHolder_ViewBinding implements Unbinder {
  public GoodsTwoItemViewHolder_ViewBinding(GoodsTwoItemViewHolder target, View source) {
    target.mGoodsItemView = Utils.findRequiredViewAsType(source, R.id.goods_two_item, "field 'mGoodsItemView'", GoodsTwoItemView.class);
  }

  @Override
  public void unbind() {
  }
}
