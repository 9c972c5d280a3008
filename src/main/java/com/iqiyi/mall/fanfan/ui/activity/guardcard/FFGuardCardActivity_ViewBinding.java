/*
 * Fills FFGuardCardActivity's annotated view fields from a container view, with one lookup per
 * field by id. Each lookup requires the view to exist and to have the declared type, or it throws
 * with a message naming the field. A layout change that drops or retypes one of these ids
 * therefore fails at bind time rather than later.
 */
package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public class FFGuardCardActivity_ViewBinding implements Unbinder {
  private FFGuardCardActivity target;

  /**
   * ButterKnife.bind(this, mContainerView) in findViewByIds reaches this constructor, so source is
   * that container.
   */
  public FFGuardCardActivity_ViewBinding(FFGuardCardActivity target, View source) {
    this.target = target;

    target.mContainerRl = Utils.findRequiredViewAsType(source, R.id.rl_guardcard_container, "field 'mContainerRl'", RelativeLayout.class);
    target.mLinearLayoutGuardSuccess = Utils.findRequiredViewAsType(source, R.id.ll_guardcard_success, "field 'mLinearLayoutGuardSuccess'", LinearLayout.class);
    target.mLinearLayoutGuardShareSave = Utils.findRequiredViewAsType(source, R.id.ll_guardcard_share_save, "field 'mLinearLayoutGuardShareSave'", LinearLayout.class);
    target.mSimpleDraweeViewStarPic = Utils.findRequiredViewAsType(source, R.id.sdv_guardcard_star_pic, "field 'mSimpleDraweeViewStarPic'", SimpleDraweeView.class);
    target.mSimpleDraweeViewUserAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_guardcard_user_avatar, "field 'mSimpleDraweeViewUserAvatar'", SimpleDraweeView.class);
    target.mTextViewXingbi = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_success_xingbi, "field 'mTextViewXingbi'", TextView.class);
    target.mTextViewYear = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_time_year, "field 'mTextViewYear'", TextView.class);
    target.mTextViewDay = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_time_date, "field 'mTextViewDay'", TextView.class);
    target.mTextViewGuardDays = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_days, "field 'mTextViewGuardDays'", TextView.class);
    target.mTextViewGuardID = Utils.findRequiredViewAsType(source, R.id.tv_guardcard_id, "field 'mTextViewGuardID'", TextView.class);
  }

  /**
   * Only drops the reference to the activity; the view fields it set keep their values.
   */
  @Override
  public void unbind() {
    target = null;
  }

}
