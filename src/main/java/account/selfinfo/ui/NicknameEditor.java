/*
 * Keeps a nickname EditText in step with its clear button, length counter and already-used hint,
 * and forwards every edit to an AvatarPickListener. The owner creates it, assigns the four public
 * view fields, then calls attachWatcher; the watcher dereferences them on each change. The valid
 * flag is only stored here and is set by the owner after a successful save.
 */
package account.selfinfo.ui;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import account.editinfo.ui.AvatarPickListener;

import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.base.PBActivity;

public class NicknameEditor {

    private boolean valid;
    private AvatarPickListener callback;
    public EditText editText;
    public ImageView clearButton;
    public TextView countView;
    public TextView alreadyUsedView;
    private PBActivity activity;

    public NicknameEditor(PBActivity pbActivity, AvatarPickListener listener) {
        this.activity = pbActivity;
        this.callback = listener;
    }

    private class NicknameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change, clearing included, goes to callback first, and the already-used hint
            // is hidden since it refers to an earlier text.
            String nickname = String.valueOf(s);
            callback.onTextUpdated(nickname);
            NicknameEditor.this.alreadyUsedView.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(s)) {
                NicknameEditor.this.clearButton.setVisibility(View.INVISIBLE);
                NicknameEditor.this.countView.setVisibility(View.INVISIBLE);
            } else {
                NicknameEditor.this.clearButton.setVisibility(View.VISIBLE);
                NicknameEditor.this.countView.setVisibility(View.VISIBLE);
                // Over 30 as counted by getCharLength turns the counter red and toasts on every
                // further change; the text itself is not cut.
                if (PsdkNetUtils.getCharLength(nickname) > 30) {
                    int errorColor = StringUtils2.parseColorOrZero("#d0021b");
                    NicknameEditor.this.countView.setTextColor(errorColor);
                    ToastUtils2.showToastRes(NicknameEditor.this.activity, R.string.psdk_half_info_nickname_within_number);
                } else {
                    NicknameEditor.this.countView.setTextColor(NicknameEditor.this.activity.getResources().getColor(R.color.psdk_text_hint_color));
                }
                // The counter shows the same getCharLength count formatted into a string resource.
                NicknameEditor.this.countView.setText(NicknameEditor.this.activity.getString(R.string.psdk_half_info_edit_num_count,
                        PsdkNetUtils.getCharLength(nickname)));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Must run after editText is assigned; text set before this call does not reach the watcher.
     */
    public void attachWatcher() {
        this.editText.addTextChangedListener(new NicknameTextWatcher());
        this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Puts the caret after any text already in the field.
        this.editText.setSelection(this.editText.getText().length());
    }
}
