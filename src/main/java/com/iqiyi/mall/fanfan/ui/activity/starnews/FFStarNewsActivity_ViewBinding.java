/*
 * Fills the five view fields of FFStarNewsActivity from a root view on construction and nulls them
 * again on unbind.
 */
package com.iqiyi.mall.fanfan.ui.activity.starnews;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public class FFStarNewsActivity_ViewBinding implements Unbinder {
  private FFStarNewsActivity target;

  public FFStarNewsActivity_ViewBinding(FFStarNewsActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the layout or the view has another type, so
    // the layout and the field types must agree.
    target.mIVStarNewsImage = Utils.findRequiredViewAsType(source, R.id.iv_star_news_cover, "field 'mIVStarNewsImage'", SimpleDraweeView.class);
    target.mLLImage = Utils.findRequiredViewAsType(source, R.id.ll_star_news_image, "field 'mLLImage'", CardView.class);
    target.mTVUpdateNum = Utils.findRequiredViewAsType(source, R.id.tv_update_num, "field 'mTVUpdateNum'", TextView.class);
    target.mllNoNews = Utils.findRequiredViewAsType(source, R.id.ll_no_news, "field 'mllNoNews'", LinearLayout.class);
    target.mSclNews = Utils.findRequiredViewAsType(source, R.id.scrl_star_news, "field 'mSclNews'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FFStarNewsActivity target = this.target;
    // A second unbind throws; target is cleared before the fields so the binding cannot be used
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVStarNewsImage = null;
    target.mLLImage = null;
    target.mTVUpdateNum = null;
    target.mllNoNews = null;
    target.mSclNews = null;
  }
}
