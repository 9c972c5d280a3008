/*
 * Assigns the sdv_ad_img SimpleDraweeView to the holder's ad image field, throwing with the field
 * name if that view is missing or is not a SimpleDraweeView.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public class AdCardHolder_ViewBinding implements Unbinder {
  public AdCardHolder_ViewBinding(AdCardHolder target, View source) {
    target.mSimpleDraweeViewAdImg = Utils.findRequiredViewAsType(source, R.id.sdv_ad_img, "field 'mSimpleDraweeViewAdImg'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
  }
}
