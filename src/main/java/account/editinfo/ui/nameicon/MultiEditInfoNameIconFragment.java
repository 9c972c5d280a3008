package account.editinfo.ui.nameicon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import account.editinfo.ui.AvatarPickListener;
import account.editinfo.ui.BaseEditInfoFragment;
import account.selfinfo.ui.AvatarPicker;
import account.selfinfo.ui.NicknameEditor;

import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;

import org.velreren.basecore.widget.menu.BottomMenuDialog;
import org.velreren.basecore.widget.menu.MenuItem2;

import psdk.view.PDV;

/**
 * The first page of MultiEditInfoActivity (opened after registration to complete the profile):
 * the avatar, picked from the gallery or the camera and uploaded at once, and the nickname, saved
 * with the save button; the page closes once the nickname is saved, or on back.
 */
public class MultiEditInfoNameIconFragment extends BaseEditInfoFragment implements AvatarPickListener {

    private AvatarPicker picker;
    private NicknameEditor nicknameEditor;
    private PDV avatarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.psdk_half_info_name_and_avater, container, false);
        avatarView = view.findViewById(R.id.psdk_half_info_avatar);
        String icon = PassportAccountInfo.getIconUrl();
        if (TextUtils.isEmpty(icon)) {
            avatarView.setImageResource(R.drawable.psdk_half_info_upload_img);
        } else {
            avatarView.setImageURI(Uri.parse(icon));
        }
        picker = new AvatarPicker(activity, this, this, view, savedInstanceState);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickDialog();
            }
        });
        nicknameEditor = new NicknameEditor(activity, this);
        nicknameEditor.editText = (EditText) view.findViewById(R.id.psdk_half_info_edit_name);
        nicknameEditor.countView = (TextView) view.findViewById(R.id.psdk_half_info_edit_count);
        nicknameEditor.clearButton = (ImageView) view.findViewById(R.id.psdk_half_info_edit_delete);
        nicknameEditor.alreadyUsedView = (TextView) view.findViewById(R.id.psdk_half_info_nickname_already_used);
        nicknameEditor.editText.setText(PassportAccountInfo.getNickname());
        nicknameEditor.attachWatcher();
        nicknameEditor.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEditor.editText.setText("");
            }
        });
        view.findViewById(R.id.psdk_half_info_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname();
            }
        });
        view.findViewById(R.id.psdk_half_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });
        return view;
    }

    private void showPickDialog() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(getString(R.string.psdk_choose_pic_from_gallery)));
        items.add(new MenuItem2(getString(R.string.psdk_choose_pic_from_camera)));
        BottomMenuDialog.BottomMenuBuilder builder = new BottomMenuDialog.BottomMenuBuilder(activity);
        builder.setItems(items);
        builder.setOnItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                picker.onOptionClicked(position == 0 ? R.id.psdk_half_info_images_right : R.id.psdk_half_info_images_left);
            }
        });
        builder.show();
    }

    /** A nickname of 4 to 30 counted characters is saved; any other is refused with a toast. */
    private void saveNickname() {
        String nickname = nicknameEditor.editText.getText().toString();
        int length = PsdkNetUtils.getCharLength(nickname);
        if (length < 4 || length > 30) {
            ToastUtils2.showToastRes(activity, R.string.psdk_half_info_nickname_must_be_legal);
            return;
        }
        saveEditInfo(nickname, "", "");
    }

    public void handleBackKey() {
        activity.finish();
    }

    @Override
    protected void onSaveFinished() {
        nicknameEditor.setValid(true);
        activity.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        picker.saveAvatarState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        picker.onActivityResult(requestCode, resultCode, data);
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
    public void onPathSaved(String url) {
        if (!TextUtils.isEmpty(url)) {
            avatarView.setImageURI(Uri.parse(url));
        }
    }
}
