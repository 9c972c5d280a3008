/*
 * Finds the sdv_ip_img SimpleDraweeView and the tv_ip_name TextView in the IP row view and assigns
 * them to the holder's fields; each lookup throws, naming its field, if the view is missing or has
 * the wrong type.
 */
package com.iqiyi.mall.fanfan.ui.adapter.IPPool;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public class IPViewHolder_ViewBinding implements Unbinder {
  public IPViewHolder_ViewBinding(IPViewHolder target, View source) {
    target.mSimpleDraweeViewIPImg = Utils.findRequiredViewAsType(source, R.id.sdv_ip_img, "field 'mSimpleDraweeViewIPImg'", SimpleDraweeView.class);
    target.mTextViewName = Utils.findRequiredViewAsType(source, R.id.tv_ip_name, "field 'mTextViewName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
