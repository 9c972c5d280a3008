/*
 * Assigns the holder's star image and star tag fields from the sdv_star_img SimpleDraweeView and
 * the tv_star_tag TextView, throwing with the field name if either view is missing or of another
 * type.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public class StarCardHolder_ViewBinding implements Unbinder {
  public StarCardHolder_ViewBinding(StarCardHolder target, View source) {
    target.mSimpleDraweeViewStarImg = Utils.findRequiredViewAsType(source, R.id.sdv_star_img, "field 'mSimpleDraweeViewStarImg'", SimpleDraweeView.class);
    target.mTextViewStarName = Utils.findRequiredViewAsType(source, R.id.tv_star_tag, "field 'mTextViewStarName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
