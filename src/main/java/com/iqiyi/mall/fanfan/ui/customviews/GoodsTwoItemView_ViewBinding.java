/*
 * Binds the twelve child views of a two-column goods item (images, avatars, titles, owner names,
 * owner rows and cards for the left and right side) into the fields of a GoodsTwoItemView, and
 * later clears them. The constructor looks up each view by id in the source tree and casts it to
 * the field's type. unbind then drops the held target and nulls every field, so it can succeed
 * only once per binding instance.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.fanfan.R;

public final class GoodsTwoItemView_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the fields. It becomes null after unbind, which is how a
     * second unbind call is detected.
     */
    private GoodsTwoItemView target;

    /**
     * Searches the target's own view tree, for when the target is itself the root that contains
     * all twelve children.
     */
    public GoodsTwoItemView_ViewBinding(GoodsTwoItemView target) {
        this(target, target);
    }

    public GoodsTwoItemView_ViewBinding(GoodsTwoItemView target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws if the id is absent from the source tree, naming the
        // field from the quoted description. It also fails when the view has another class, so the
        // layout must provide all twelve ids with exactly these view types.
        target.mImgLeftSdv = Utils.findRequiredViewAsType(source, R.id.sdv_img_left, "field 'mImgLeftSdv'", SimpleDraweeView.class);
        target.mImgRightSdv = Utils.findRequiredViewAsType(source, R.id.sdv_img_right, "field 'mImgRightSdv'", SimpleDraweeView.class);
        target.mAvatarLeftSdv = Utils.findRequiredViewAsType(source, R.id.sdv_avatar_left, "field 'mAvatarLeftSdv'", SimpleDraweeView.class);
        target.mAvatarRightSdv = Utils.findRequiredViewAsType(source, R.id.sdv_avatar_right, "field 'mAvatarRightSdv'", SimpleDraweeView.class);
        target.mTitleLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_title_left, "field 'mTitleLeftTv'", TextView.class);
        target.mTitleRightTv = Utils.findRequiredViewAsType(source, R.id.tv_title_right, "field 'mTitleRightTv'", TextView.class);
        target.mOwnerNameLeftTv = Utils.findRequiredViewAsType(source, R.id.tv_person_left, "field 'mOwnerNameLeftTv'", TextView.class);
        target.mOwnerNameRightTv = Utils.findRequiredViewAsType(source, R.id.tv_person_right, "field 'mOwnerNameRightTv'", TextView.class);
        target.mOwnerNameLeftLl = Utils.findRequiredViewAsType(source, R.id.ll_person_left, "field 'mOwnerNameLeftLl'", LinearLayout.class);
        target.mOwnerNameRightLl = Utils.findRequiredViewAsType(source, R.id.ll_person_right, "field 'mOwnerNameRightLl'", LinearLayout.class);
        target.mLeftCardView = Utils.findRequiredViewAsType(source, R.id.cv_left, "field 'mLeftCardView'", CardView.class);
        target.mRightCardView = Utils.findRequiredViewAsType(source, R.id.cv_right, "field 'mRightCardView'", CardView.class);
    }

    @Override
    public void unbind() {
        GoodsTwoItemView target = this.target;
        // A repeated call throws instead of silently doing nothing, which exposes double
        // unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so from here on the binding holds no reference to
        // the view.
        this.target = null;

        target.mImgLeftSdv = null;
        target.mImgRightSdv = null;
        target.mAvatarLeftSdv = null;
        target.mAvatarRightSdv = null;
        target.mTitleLeftTv = null;
        target.mTitleRightTv = null;
        target.mOwnerNameLeftTv = null;
        target.mOwnerNameRightTv = null;
        target.mOwnerNameLeftLl = null;
        target.mOwnerNameRightLl = null;
        target.mLeftCardView = null;
        target.mRightCardView = null;
    }
}
