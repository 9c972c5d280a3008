/*
 * Finds the tv_ip_title TextView in the header view and assigns it to the holder's title field,
 * throwing with that field's name if the view is missing or is not a TextView.
 */
package com.iqiyi.mall.fanfan.ui.adapter.IPPool;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;

public class IPHeaderBarHolder_ViewBinding implements Unbinder {
  public IPHeaderBarHolder_ViewBinding(IPHeaderBarHolder target, View source) {
    target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.tv_ip_title, "field 'mTextViewTitle'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
