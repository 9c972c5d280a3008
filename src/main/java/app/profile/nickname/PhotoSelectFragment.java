/*
 * Shows a half-screen page for choosing a new avatar from one of two image options and passes the
 * result to the page that opened it. An AvatarPicker built over the inflated view does the
 * picking, while this fragment forwards option clicks, activity results and saved state to it and
 * gets the picked path through the AvatarPickListener callbacks. The source code survives
 * recreation through saved state and decides in handleResult whether the path goes to the
 * edit-name page or the upload page, or the activity just ends. Back and close pass on the stored
 * icon, or null while the icon is incomplete.
 */
package app.profile.nickname;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.pui.lite.LiteLoginBase;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.editinfo.ui.AvatarPickListener;
import account.selfinfo.ui.AvatarPicker;

/**
 * 头像选择
 */
public class PhotoSelectFragment extends LiteLoginBase implements AvatarPickListener {
    /**
     * Read from the arguments on first creation and from saved state after recreation, under the
     * same key in both.
     */
    private int fromSource;
    /**
     * Created in createContentView, so onSaveInstanceState and onActivityResult rely on the view
     * having been built first.
     */
    private AvatarPicker picker;
    private View rootView;
    private ImageView closeButton;
    private TextView titleView;
    private TextView imagesLeftButton;
    private TextView imagesRightButton;
    private ImageView backButton;

    public static void show(LiteAccountActivity activity, int fromSource) {
        PhotoSelectFragment fragment = newInstance(fromSource);
        fragment.showFragment(activity, "LitePhotoSelectUI");
    }

    public static PhotoSelectFragment newInstance(int fromSource) {
        Bundle bundle = new Bundle();
        bundle.putInt("LitePhotoSelectUI_FROM", fromSource);
        PhotoSelectFragment fragment = new PhotoSelectFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        rootView = inflateLayout();
        // The fragment serves as both host and listener, and savedInstanceState lets the picker
        // restore what it saved in onSaveInstanceState.
        picker = new AvatarPicker(activity, this, this, rootView, savedInstanceState);
        closeButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_close);
        backButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_back);
        backButton.setVisibility(View.VISIBLE);
        imagesLeftButton = (TextView) rootView.findViewById(R.id.psdk_half_info_images_left);
        imagesRightButton = (TextView) rootView.findViewById(R.id.psdk_half_info_images_right);
        titleView = (TextView) rootView.findViewById(R.id.psdk_half_info_title);
        String title = StringUtils2.getStringExtraSafe(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                PingbackSender.sendClick("psprt_icon_back", "psprt_embed_icon_upload");
            }
        });

        imagesLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option button passes its own view id, which is how the picker tells the two
                // options apart.
                picker.onOptionClicked(v.getId());
                PingbackSender.sendClick("psprt_photo", "psprt_embed_icon_upload");
            }
        });
        imagesRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.onOptionClicked(v.getId());
                PingbackSender.sendClick("psprt_album", "psprt_embed_icon_upload");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                PingbackSender.sendClick("psprt_close", "psprt_embed_icon_upload");
            }
        });

        PingbackSender.sendPageShow("psprt_embed_icon_upload");
        decorateView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority after recreation, since the arguments still hold only the
        // first value.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                fromSource = bundle.getInt("LitePhotoSelectUI_FROM");
            }
        } else {
            fromSource = savedInstanceState.getInt("LitePhotoSelectUI_FROM");
        }
    }

    @Override
    protected void handleBack() {
        returnResult();
    }

    /**
     * While the icon is marked incomplete, the next page gets null; otherwise it gets the stored
     * account icon URL.
     */
    private void returnResult() {
        String icon;
        if (PassportPrefs.isIconIncomplete()) {
            icon = null;
        } else {
            icon = PassportAccountInfo.getUserIcon();
        }
        handleResult(fromSource, icon);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("LitePhotoSelectUI_FROM", fromSource);
        // The picker writes its own state into the same bundle and reads it back when it is
        // rebuilt in createContentView.
        picker.saveAvatarState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the picker can handle the results of activities it started.
        picker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAvatarPicked(String localPath) {
        // A successful pick clears the icon-incomplete flag before the path is routed on, so
        // returnResult afterwards would pass the stored icon instead of null.
        PassportPrefs.setIconIncompleteFlag(false);
        handleResult(fromSource, localPath);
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

    /**
     * Failure and cancel leave the page open, so the user can choose again.
     */
    @Override
    public void onPickFailed() {
    }

    @Override
    public void onPickCancelled() {
    }

    /**
     * Source 1000 opens the edit-name page with the path, 1002 opens the upload page in normal
     * mode, and any other value ends the activity. The path may be a picked file, a stored icon
     * URL, or null.
     */
    private void handleResult(int fromSource, String localPath) {
        switch (fromSource) {
            case 1000:
                dismiss();
                NicknameInfoUI.showEditName(activity, localPath);
                break;
            case 1002:
                dismiss();
                AvatarUploadFragment.show(activity, localPath);
                break;
            default:
                finishActivity();
                break;
        }
    }


    protected View inflateLayout() {
        return View.inflate(activity, R.layout.psdk_half_info_pic_select, null);
    }
}
