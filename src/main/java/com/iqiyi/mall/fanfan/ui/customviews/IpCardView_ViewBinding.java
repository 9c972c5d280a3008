/*
 * Binds six child views of an IpCardView (main image, avatar, title, person text, owner row and
 * role text) into its fields on construction, and nulls them again on unbind. Each lookup is a
 * required one by id in the source tree, and clearing can happen only once.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public final class IpCardView_ViewBinding implements Unbinder {
  private IpCardView target;

  public IpCardView_ViewBinding(IpCardView target) {
    // The single-argument form searches the target's own children.
    this(target, target);
  }

  public IpCardView_ViewBinding(IpCardView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the found view has another class, so the inflated
    // layout must contain all six.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.sdv_img, "field 'mImage'", SimpleDraweeView.class);
    target.mAvatarSdv = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mAvatarSdv'", SimpleDraweeView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mPersonTv = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'mPersonTv'", TextView.class);
    target.mOwnerLl = Utils.findRequiredViewAsType(source, R.id.ll_person, "field 'mOwnerLl'", LinearLayout.class);
    target.mRoleTv = Utils.findRequiredViewAsType(source, R.id.tv_role, "field 'mRoleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    IpCardView target = this.target;
    // unbind is valid once; the nulled target makes any repeat call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mAvatarSdv = null;
    target.mTitleTv = null;
    target.mPersonTv = null;
    target.mOwnerLl = null;
    target.mRoleTv = null;
  }
}
