/*
 * Looks up the IP card view by id in the holder's root view and stores it in the holder's field.
 * No references are kept, so unbind has nothing to release.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.customviews.IpCardView;

public final class IpCardViewHolder_ViewBinding implements Unbinder {
  public IpCardViewHolder_ViewBinding(IpCardViewHolder target, View source) {
    target.mIpCardView = Utils.findRequiredViewAsType(source, R.id.ip_card_view, "field 'mIpCardView'", IpCardView.class);
  }

  @Override
  public void unbind() {
  }
}
