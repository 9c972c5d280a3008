/*
 * Fills three holder fields from the row view: the IpPartnerView under view_ip_partner, the title
 * TextView under tv_title and the CardView under container. Each lookup checks the type and
 * throws, naming the field, if the view is absent or of the wrong type.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.customviews.IpPartnerView;

public final class IpPartnerViewHolder_ViewBinding implements Unbinder {
  public IpPartnerViewHolder_ViewBinding(IpPartnerViewHolder target, View source) {
    target.mIpPartnerView = Utils.findRequiredViewAsType(source, R.id.view_ip_partner, "field 'mIpPartnerView'", IpPartnerView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mContainerCv = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainerCv'", CardView.class);
  }

  @Override
  public void unbind() {
  }
}
