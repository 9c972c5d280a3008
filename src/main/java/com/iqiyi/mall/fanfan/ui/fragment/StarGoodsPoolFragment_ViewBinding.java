/*
 * Binds the list, the top image, the gradient title and the refresh container of a star goods pool
 * layout to StarGoodsPoolFragment fields, throwing if any id is absent or has another type. unbind
 * clears the stored target before nulling the four fields, so a second call returns at the null
 * check and changes nothing.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.view.GradientTitleView;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;
import com.iqiyi.mall.fanfan.R;

public final class StarGoodsPoolFragment_ViewBinding implements Unbinder {
  private StarGoodsPoolFragment target;

  public StarGoodsPoolFragment_ViewBinding(StarGoodsPoolFragment target, View source) {
    this.target = target;
    // The top image is bound as a SimpleDraweeView, so the layout must declare that view type
    // under iv_top_img.
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_goods_pool, "field 'mRecycleView'", RecyclerView.class);
    target.mTopImgIv = Utils.findRequiredViewAsType(source, R.id.iv_top_img, "field 'mTopImgIv'", SimpleDraweeView.class);
    target.gradientTitleView = Utils.findRequiredViewAsType(source, R.id.gtv_title, "field 'gradientTitleView'", GradientTitleView.class);
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mXRefreshView'", XRefreshView.class);
  }

  /**
   * Clears the view references held by the target on unbind.
   */
  @Override
  public void unbind() {
    StarGoodsPoolFragment target = this.target;
    if (target == null) return;
    this.target = null;

    target.mRecycleView = null;
    target.mTopImgIv = null;
    target.gradientTitleView = null;
    target.mXRefreshView = null;
  }
}
