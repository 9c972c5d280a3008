/*
 * Assigns the holder's title TextView and image SimpleDraweeView from the tv_ip_title and
 * sdv_ip_image children; findRequiredViewAsType throws, naming the field, when either view is
 * missing or has the wrong type.
 */
package com.iqiyi.mall.fanfan.ui.adapter.ipGoodsPool;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public final class IpInfoViewHolder_ViewBinding implements Unbinder {
  public IpInfoViewHolder_ViewBinding(IpInfoViewHolder target, View source) {
    target.mIpTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_ip_title, "field 'mIpTitleTv'", TextView.class);
    target.mIpImgSdv = Utils.findRequiredViewAsType(source, R.id.sdv_ip_image, "field 'mIpImgSdv'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
  }
}
