/*
 * Binds four views of a goods pool layout to IpGoodsPoolFragment fields: the list, the top image,
 * the refresh container and the gradient title. The constructor keeps the target so that unbind
 * can later null the same four fields. Each lookup throws if its id is absent or the view has
 * another type.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.common.view.GradientTitleView;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;
import com.iqiyi.mall.fanfan.R;

public final class IpGoodsPoolFragment_ViewBinding implements Unbinder {
  /**
   * Kept from construction so that unbind can reach the same fragment.
   */
  private IpGoodsPoolFragment target;

  public IpGoodsPoolFragment_ViewBinding(IpGoodsPoolFragment target, View source) {
    this.target = target;

    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_goods_pool, "field 'mRecycleView'", RecyclerView.class);
    target.mTopImgIv = Utils.findRequiredViewAsType(source, R.id.iv_top_img, "field 'mTopImgIv'", ImageView.class);
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mXRefreshView'", XRefreshView.class);
    target.gradientTitleView = Utils.findRequiredViewAsType(source, R.id.gtv_title, "field 'gradientTitleView'", GradientTitleView.class);
  }

  /**
   * Clears the target's bound view references on unbind.
   */
  @Override
  public void unbind() {
    target.mRecycleView = null;
    target.mTopImgIv = null;
    target.mXRefreshView = null;
    target.gradientTitleView = null;
  }
}
