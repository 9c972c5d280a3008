/*
 * Binds the title-bar child views of a GradientTitleView into its fields and later clears them.
 * The constructor looks up each view by id under the source view and casts it to the field's type;
 * Butter Knife's findRequiredViewAsType throws if a view is missing or has another type. unbind()
 * nulls the same fields so the view hierarchy is no longer held through them.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public final class GradientTitleView_ViewBinding implements Unbinder {
  private GradientTitleView target;

  /**
   * Uses the target itself as the search root, for a view whose children are inflated into it.
   */
  public GradientTitleView_ViewBinding(GradientTitleView target) {
    this(target, target);
  }

  public GradientTitleView_ViewBinding(GradientTitleView target, View source) {
    this.target = target;

    target.mBackBtnIv = Utils.findRequiredViewAsType(source, R.id.iv_back_btn, "field 'mBackBtnIv'", ImageView.class);
    target.mBackBtnLayout = Utils.findRequiredViewAsType(source, R.id.ll_back_btn, "field 'mBackBtnLayout'", LinearLayout.class);
    target.mRightBtnIv = Utils.findRequiredViewAsType(source, R.id.iv_right_btn1, "field 'mRightBtnIv'", ImageView.class);
    target.mRightBtn2Iv = Utils.findRequiredViewAsType(source, R.id.iv_right_btn2, "field 'mRightBtn2Iv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleLl = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'mTitleLl'", LinearLayout.class);
    target.mTitleIconSdv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mTitleIconSdv'", SimpleDraweeView.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'titleBarView'", RelativeLayout.class);
    target.mMsgTipsIv = Utils.findRequiredViewAsType(source, R.id.iv_msg_tip, "field 'mMsgTipsIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    GradientTitleView target = this.target;
    // A second unbind() on the same binding fails fast here, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackBtnIv = null;
    target.mBackBtnLayout = null;
    target.mRightBtnIv = null;
    target.mRightBtn2Iv = null;
    target.mTitleTv = null;
    target.mTitleLl = null;
    target.mTitleIconSdv = null;
    target.titleBarView = null;
    target.mMsgTipsIv = null;
  }
}
