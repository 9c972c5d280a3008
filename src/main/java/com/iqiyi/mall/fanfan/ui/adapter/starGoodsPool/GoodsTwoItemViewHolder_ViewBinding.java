/*
 * Looks up the two-goods item view by id in the holder's root view and stores it in the holder's
 * field. This class keeps no references, so unbind has nothing to release.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.customviews.GoodsTwoItemView;

public final class GoodsTwoItemViewHolder_ViewBinding implements Unbinder {
  public GoodsTwoItemViewHolder_ViewBinding(GoodsTwoItemViewHolder target, View source) {
    // The lookup fails with an error naming the field if the view is absent or of another type.
    target.mGoodsItemView = Utils.findRequiredViewAsType(source, R.id.goods_two_item, "field 'mGoodsItemView'", GoodsTwoItemView.class);
  }

  @Override
  public void unbind() {
  }
}
