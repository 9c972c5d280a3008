/*
 * Fills GuardCardShareModel's annotated view fields from the inflated share layout, with one
 * required lookup per id; a missing view or one of another type throws with the field's name. It
 * keeps no reference to the model, so unbind has nothing to release.
 */
package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;

public class GuardCardShareModel_ViewBinding implements Unbinder {

  /**
   * ButterKnife.bind(this, shareView) in startPrepare reaches this constructor, so source is the
   * inflated share view.
   */
  public GuardCardShareModel_ViewBinding(GuardCardShareModel target, View source) {
    target.mSimpleDraweeViewStarPic = Utils.findRequiredViewAsType(source, R.id.sdv_guardcard_share_star_pic, "field 'mSimpleDraweeViewStarPic'", ImageView.class);
    target.mSimpleDraweeViewUserAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_guardcard_share_user_avatar, "field 'mSimpleDraweeViewUserAvatar'", ImageView.class);
    target.mTextViewYear = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_share_time_year, "field 'mTextViewYear'", TextView.class);
    target.mTextViewDay = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_share_time_date, "field 'mTextViewDay'", TextView.class);
    target.mTextViewGuardDays = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_share_days, "field 'mTextViewGuardDays'", TextView.class);
    target.mTextViewGuardID = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_id, "field 'mTextViewGuardID'", TextView.class);
  }

  @Override
  public void unbind() {
  }

}
