/*
 * Butter Knife binding for the guide activity. The constructor looks up two required ImageViews by
 * id in source and assigns them to the target's fields, and unbind sets those fields back to null.
 */
package com.iqiyi.mall.fanfan.ui.activity.browsecontent;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.iqiyi.mall.fanfan.R;

public final class FFBrowseContentGuideActivity_ViewBinding implements Unbinder {
    private FFBrowseContentGuideActivity target;

    public FFBrowseContentGuideActivity_ViewBinding(FFBrowseContentGuideActivity target, View source) {
        this.target = target;

        target.mFastSwitchTipsIv = Utils.findRequiredViewAsType(source, R.id.iv_fast_switch_tips, "field 'mFastSwitchTipsIv'", ImageView.class);
        target.mOprationIv = Utils.findRequiredViewAsType(source, R.id.iv_opration_tips, "field 'mOprationIv'", ImageView.class);
    }

    public void unbind() {
        FFBrowseContentGuideActivity target = this.target;
        // A second unbind throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFastSwitchTipsIv = null;
        target.mOprationIv = null;
    }
}
