/*
 * Looks up the title and "all" text views by id in the holder's root view and assigns them to the
 * holder's fields. Each lookup fails with an error naming its field if the view is absent.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;

public final class ModuleTitleViewHolder_ViewBinding implements Unbinder {
  public ModuleTitleViewHolder_ViewBinding(ModuleTitleViewHolder target, View source) {
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mAllTv = Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'mAllTv'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
