/*
 * Shows the same picker layout as PhotoSelectFragment but uses AvatarPickHelper for the picking,
 * and carries an extra single-page flag that it hands back to the upload page. Arguments give the
 * source code and the flag on first creation, and saved state restores both after recreation. The
 * helper receives clicks, activity results and saved state from this fragment. A picked path, or
 * an empty or null path from back and close, is routed by handleResult: 100 to the edit-name page,
 * 102 to AvatarUploadFragment with the flag, and anything else ends the activity.
 */
package app.profile.nickname;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.pui.lite.LiteLoginBase;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.editinfo.ui.AvatarPickListener;
import account.selfinfo.ui.AvatarPickHelper;

/**
 * 头像选择
 */
public class PhotoSelectSingleFragment extends LiteLoginBase implements AvatarPickListener {
    private int fromSource;
    private View rootView;
    private AvatarPickHelper picker;
    private ImageView closeButton;
    private ImageView backButton;
    private TextView imagesLeftButton;
    private TextView imagesRightButton;
    private TextView titleView;
    /**
     * Copied through to AvatarUploadFragment, so that page closes the activity after a successful
     * upload when it was opened in single-page mode.
     */
    private boolean singleAvatarPage;

    @Override
    protected void handleBack() {
        // Back sends a null path, so for source 102 the upload page shows its placeholder and has
        // nothing to upload.
        handleResult(fromSource,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                fromSource = bundle.getInt("LitePhotoSelectUI_FROM");
                // getBoolean gives false when the key is absent, so normal mode is the default.
                singleAvatarPage = bundle.getBoolean("from_single_avatar_show_page");
            }
        } else {
            fromSource = savedInstanceState.getInt("LitePhotoSelectUI_FROM");
            singleAvatarPage = savedInstanceState.getBoolean("from_single_avatar_show_page");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("LitePhotoSelectUI_FROM", fromSource);
        outState.putBoolean("from_single_avatar_show_page", singleAvatarPage);
        // picker is created in createContentView, so this relies on the view having been built.
        picker.saveAvatarState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper can process the results of activities it started.
        picker.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onAvatarPicked(String localPath) {
        // Unlike PhotoSelectFragment, this does not clear the icon-incomplete flag;
        // AvatarUploadFragment clears it only after a successful upload.
        handleResult(fromSource,localPath);

    }

    @Override
    public void onAvatarUploaded(String faceUrl) {

    }

    @Override
    public void showLoading() {
        activity.showProgressMessage(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void hideLoading() {
        activity.dismissLoading();
    }

    @Override
    public void onPickFailed() {

    }

    @Override
    public void onPickCancelled() {

    }

    /**
     * AvatarUploadFragment reopens this page with source 102, so picking again returns to the
     * upload page with the new path and the unchanged single-page flag.
     */
    private void handleResult(int fromSource,String localPath) {
        switch (fromSource) {
            case 100:
                dismiss();
                NicknameInfoUI.showEditName(activity, localPath);
                break;
            case 102:
                dismiss();
                AvatarUploadFragment.show(activity, localPath, singleAvatarPage);
                break;
            default:
                finishActivity();
                break;
        }
    }

    public static void show(LiteAccountActivity activity, int fromSource, boolean isSingleAvatarPage) {
        PhotoSelectSingleFragment fragment = newInstance(fromSource, isSingleAvatarPage);
        fragment.showFragment(activity, "LitePhotoSelectUI");
    }

    public static PhotoSelectSingleFragment newInstance(int fromSource, boolean isSingleAvatarPage) {
        Bundle bundle = new Bundle();
        bundle.putInt("LitePhotoSelectUI_FROM", fromSource);
        bundle.putBoolean("from_single_avatar_show_page", isSingleAvatarPage);
        PhotoSelectSingleFragment fragment = new PhotoSelectSingleFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    protected View inflateLayout() {
        return View.inflate(activity, R.layout.psdk_half_info_pic_select, null);
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        rootView = inflateLayout();
        // Built with this fragment as host and listener; it restores its own saved state from
        // savedInstanceState.
        picker = new AvatarPickHelper(activity, this, this, rootView, savedInstanceState);
        closeButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_close);
        backButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_back);
        imagesLeftButton = (TextView) rootView.findViewById(R.id.psdk_half_info_images_left);
        imagesRightButton = (TextView) rootView.findViewById(R.id.psdk_half_info_images_right);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back passes an empty string while close passes null; AvatarUploadFragment's
                // TextUtils.isEmpty check shows the placeholder for either.
                handleResult(fromSource,"");
                PingbackSender.sendClick("psprt_icon_back", "psprt_embed_icon_upload");
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.psdk_half_info_title);
        String title = StringUtils2.getStringExtraSafe(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        imagesLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option button passes its own view id, which is how the helper tells the two
                // options apart.
                picker.onPickerClick(v.getId());
                PingbackSender.sendClick("psprt_photo", "psprt_embed_icon_upload");
            }
        });
        imagesRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.onPickerClick(v.getId());
                PingbackSender.sendClick("psprt_album", "psprt_embed_icon_upload");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(fromSource,null);
                PingbackSender.sendClick("psprt_close", "psprt_embed_icon_upload");
            }
        });

        PingbackSender.sendPageShow("psprt_embed_icon_upload");
        decorateView(rootView);
        return rootView;
    }
}
