/*
 * Assigns FFADDialog's close icon and image fields from views found by id in an inflated source
 * view, and clears both fields on unbind. Unbind may run only once.
 */
package com.iqiyi.mall.fanfan.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public final class FFADDialog_ViewBinding implements Unbinder {
  private FFADDialog target;

  public FFADDialog_ViewBinding(FFADDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.mCloseIv = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mCloseIv'", ImageView.class);
    target.mSDVImg = Utils.findRequiredViewAsType(source, R.id.sdv_img, "field 'mSDVImg'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    FFADDialog target = this.target;
    // A second unbind call fails here because the target was already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseIv = null;
    target.mSDVImg = null;
  }
}
