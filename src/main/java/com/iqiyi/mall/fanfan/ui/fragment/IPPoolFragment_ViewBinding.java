/*
 * Looks up the refresh view and the recycler view in the inflated layout and assigns them to the
 * IPPoolFragment fields. Each lookup throws if its id is missing or the view has another type.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;
import com.iqiyi.mall.fanfan.R;

public class IPPoolFragment_ViewBinding implements Unbinder {
  public IPPoolFragment_ViewBinding(IPPoolFragment target, View source) {
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mXRefreshView'", XRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
