/*
 * Binds four views of the timeline guide layout onto fields of the target activity by id. Each
 * lookup throws if the id is missing or the view is not of the stated class, and the field name
 * appears in the error message. unbind does nothing, so the target and its fields stay set.
 */
package com.iqiyi.mall.fanfan.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public final class FFTimelineGuideActivity_ViewBinding implements Unbinder {
  private FFTimelineGuideActivity target;

  public FFTimelineGuideActivity_ViewBinding(FFTimelineGuideActivity target, View source) {
    this.target = target;

    target.mTips1Rl = Utils.findRequiredViewAsType(source, R.id.rl_tips_1, "field 'mTips1Rl'", LinearLayout.class);
    target.mTips2Rl = Utils.findRequiredViewAsType(source, R.id.rl_tips_2, "field 'mTips2Rl'", RelativeLayout.class);
    target.mTips3Rl = Utils.findRequiredViewAsType(source, R.id.rl_tips_3, "field 'mTips3Rl'", RelativeLayout.class);
    target.mStarIconSdv = Utils.findRequiredViewAsType(source, R.id.sdv_star_icon, "field 'mStarIconSdv'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
  }
}
