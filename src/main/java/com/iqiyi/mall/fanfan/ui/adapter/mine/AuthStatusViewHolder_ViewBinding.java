/*
 * Assigns AuthStatusViewHolder's five LinearLayout fields by looking up each id in the given view.
 * ButterKnife.bind locates this class by name for that holder.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.iqiyi.mall.fanfan.R;

public class AuthStatusViewHolder_ViewBinding implements Unbinder {
    public AuthStatusViewHolder_ViewBinding(AuthStatusViewHolder holder, View view) {
        // findRequiredViewAsType throws if the id is absent or the view is not a LinearLayout, so
        // the layout must contain all five ids.
        holder.mLinearLayoutFansStationDesignerUnAuth = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_fansstation_unauth_designer_unauth, "field 'mLinearLayoutFansStationDesignerUnAuth'", LinearLayout.class);
        holder.mLinearLayoutFansStationUnAuth = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_fansstation_unauth_designer_auth, "field 'mLinearLayoutFansStationUnAuth'", LinearLayout.class);
        holder.mLinearLayoutFansStationAuth = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_fansstation_auth, "field 'mLinearLayoutFansStationAuth'", LinearLayout.class);

        holder.mSubLinearLayoutFansStationUnAuth = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_fansstation_unauth, "field 'mSubLinearLayoutFansStationUnAuth'", LinearLayout.class);
        holder.mSubLinearLayoutFansStationUnAuth2 = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_fansstation_unauth_2, "field 'mSubLinearLayoutFansStationUnAuth2'", LinearLayout.class);
    }

  /**
   * Empty, so the holder keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
