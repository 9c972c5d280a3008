/*
 * Assigns the privacy dialog's cancel and OK buttons and its two text views from views found by id
 * in an inflated source view. unbind sets those four fields back to null so the dialog no longer
 * holds its views. The binder keeps its target only until unbind, which may be called once.
 */
package com.iqiyi.mall.fanfan.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;

public final class FFPrivacyProtocolDialog_ViewBinding implements Unbinder {
  private FFPrivacyProtocolDialog target;

  public FFPrivacyProtocolDialog_ViewBinding(FFPrivacyProtocolDialog target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from source or the view is not a TextView, and uses
    // the quoted field name in the error.
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mCancelBtn'", TextView.class);
    target.mOkBtn = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mOkBtn'", TextView.class);
    target.mPrivacyContentTv = Utils.findRequiredViewAsType(source, R.id.tv_privacy_content, "field 'mPrivacyContentTv'", TextView.class);
    target.mAgreePrivacyTv = Utils.findRequiredViewAsType(source, R.id.tv_agree_privacy_protocol, "field 'mAgreePrivacyTv'", TextView.class);
  }

  @Override
  public void unbind() {
    FFPrivacyProtocolDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind call fail at the check above.
    this.target = null;

    target.mCancelBtn = null;
    target.mOkBtn = null;
    target.mPrivacyContentTv = null;
    target.mAgreePrivacyTv = null;
  }
}
