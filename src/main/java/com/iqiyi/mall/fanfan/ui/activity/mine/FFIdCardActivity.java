/*
 * Shows a fan's star-signed ID card, built from a serialized MineBean.IdCard passed in the
 * launching intent's "param" bundle. initParams must run before findViewByIds, because
 * findViewByIds reads idCard and videoMode to size the card, fill its texts and avatars, and pick
 * the display path. In video mode a bundled video plays first and the card appears when playback
 * completes; otherwise the card is shown at once. The close icon finishes the activity, and
 * overridePendingTransition removes transition animations.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.ui.customviews.VideoViewFullScreen;

/**
 * 明星签发身份证
 */
@Route(path = "/app/ACTIVITY_ID_CARD")
public class FFIdCardActivity extends FFBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    protected TextView fansGroupNameView, fansNameView, idolNameView, idNumView, issDateView;
    protected SimpleDraweeView idolAvatarView, fansAvatarView;
    protected View cardLayout, idCardLayout;
    protected ImageView closeView;
    protected MineBean.IdCard idCard;
    protected VideoViewFullScreen videoView;
    /**
     * Set only when the bundle's key_type is exactly "1"; any other value, or a missing bundle,
     * leaves plain card mode.
     */
    protected boolean videoMode = false;

    @Override
    public void initParams() {
        // A missing bundle leaves idCard null and videoMode false, so findViewByIds later sizes
        // the card but fills nothing in.
        Bundle bundle = getIntent().getBundleExtra("param");
        if (bundle != null) {
            idCard = (MineBean.IdCard) bundle.getSerializable("KEY_ID_CARD");
            if ("1".equals(bundle.getString("key_type", ""))) {
                videoMode = true;
            }
        }
    }

    @Override
    public void findViewByIds(View root) {
        cardLayout = root.findViewById(R.id.ll_card);
        idCardLayout = root.findViewById(R.id.ll_id_card);
        fansGroupNameView = root.findViewById(R.id.tv_fans_group_name);
        fansNameView = root.findViewById(R.id.tv_fans_name);
        idolNameView = root.findViewById(R.id.tv_idol_name);
        idolAvatarView = root.findViewById(R.id.sdv_idol_avatar);
        fansAvatarView = root.findViewById(R.id.sdv_fans_avatar);
        idNumView = root.findViewById(R.id.tv_id_num);
        issDateView = root.findViewById(R.id.tv_iss_date);
        closeView = root.findViewById(R.id.iv_close);
        videoView = root.findViewById(R.id.vv_player);
        TextView issDate = root.findViewById(R.id.tv_iss_date_eng_label);
        TextView idNum = root.findViewById(R.id.tv_id_num_eng_label);


        // One Lato typeface is loaded once and shared by the number and date values and by their
        // English labels.
        Typeface typefaceLato = ResourcesCompat.getFont(this, R.font.lato);
        idNumView.setTypeface(typefaceLato);
        issDateView.setTypeface(typefaceLato);
        issDate.setTypeface(typefaceLato);
        idNum.setTypeface(typefaceLato);


        // The card width is the screen width less 83dp, and the height is 1.64 times that width,
        // cast down. For example, on a 1080px screen where dip2px(83) returns 249, width = 831 and
        // height = (int)(831 * 1.64) = 1362. The params object is changed in place rather than
        // reassigned.
        ViewGroup.LayoutParams params = idCardLayout.getLayoutParams();
        params.width = DeviceUtil.getScreenWidth() - DeviceUtil.dip2px(83.0f);
        params.height = (int) (params.width * 1.64f);
        // In video mode the close icon gets a different image, but its click still only finishes
        // the activity.
        if (videoMode) {
            closeView.setImageResource(R.mipmap.ffs_id_card_go);
        }
        // This return skips both the text fill and the video setup, so with no card data even
        // video mode plays nothing, and the card layout keeps the visibility set in the layout
        // file.
        if (idCard == null) {
            return;
        }
        fansGroupNameView.setText(idCard.fansGroupName);
        fansNameView.setText(idCard.userName);
        idolNameView.setText(idCard.starName);
        FrescoUtil.loadingImage(idolAvatarView, idCard.starAvatar);
        FrescoUtil.loadingImage(fansAvatarView, idCard.userAvatar);
        idNumView.setText(idCard.IdCardNo);
        issDateView.setText(idCard.signDate);
        // In video mode cardLayout is not made visible here; the completion listener set in
        // addListener reveals it after playback ends.
        if (videoMode) {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131820546");
            videoView.setVideoURI(uri);
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void addListener() {
        closeView.setOnClickListener(this);
        // When playback completes, only cardLayout is made visible; the video view itself is left
        // as it is.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                cardLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }


    /**
     * Whatever animations callers pass are replaced with 0, 0, so opening and closing transitions
     * run without animation.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }


}
