/*
 * Edits either the nickname (editType 1) or the self-introduction (any other value), chosen from
 * the Bundle the host hands over. onViewCreated picks the matching views, limit and pingback tag,
 * sets up the title bar, loads the tip text and binds the text watcher, which then fills the
 * starting value. The save button, or the exit dialog, runs saveInput's length check and then
 * sendSaveRequest. On success the cached user is updated and the page closes; on the nickname
 * page, failure can load suggested nicknames that fill the input when tapped. The saved flag
 * decides whether the back key asks before leaving.
 */
package account.editinfo.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.iqiyi.pui.base.BasePageFragment;
import com.iqiyi.passportsdk.bean.NickRecommend;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import java.util.List;

import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;

import psdk.view.PLL;

public class EditNicknameFragment extends BasePageFragment implements View.OnClickListener {

    // nickname or self-intro input, depending on editType
    private EditText mEditNicknameView;
    /**
     * Only looked up on the nickname page and null in self-intro mode, which is why the watcher
     * and fillInitialValue check it.
     */
    private ImageView mNicknameClearView;
    private TextView mNicknameNumTipsView;
    private TextView mTipsView;
    private RecyclerView mNickRecyclerView;
    private PLL mNickRecView;

    /**
     * Stays 0, the self-intro branch, when the extra data is not a Bundle; a Bundle without the
     * key gives getInt's default 1, the nickname branch.
     */
    private int editType; // 1 nickname, else  self intro

    /**
     * While false, the back key is intercepted and routed through the unsaved-changes check.
     */
    private boolean saved = false;
    /**
     * Counted in PsdkNetUtils.countLength units rather than chars: 30 for the nickname, 280 for
     * the self intro.
     */
    private int maxLength;
    /**
     * Text the input starts with; the save button is enabled only while the input differs from it.
     */
    private String initialValue;
    /**
     * Either nkname_edit or sign_edit; sent with page-show, suggestion and save-success pingbacks.
     */
    private String eventTag;
    private String pingbackFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_fragment_edit_nickname_selfinfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.psdk_iv_nickname_clear) {
            // Clearing fires the text watcher, which hides the clear icon, shows 0/30 and
            // re-evaluates the save button.
            mEditNicknameView.setText(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View mNicknameRealInfo = view.findViewById(R.id.rl_nickname);
        View mSelfIntroRealInfo = view.findViewById(R.id.rl_self_intro);

        Object extraData = activity.getExtraData();
        if (extraData instanceof Bundle) {
            Bundle data = (Bundle) extraData;
            editType = data.getInt("KEY_EDIT_REAL_INFO_TYPE", 1);
            initialValue = data.getString("KEY_EDIT_INFO_IMPORT_NAME");
        }
        mTipsView = view.findViewById(R.id.psdk_tv_tips);
        mNickRecView = view.findViewById(R.id.psdk_ll_nick_rec);
        UserInfo userInfo = AppContext.getUserInfo();
        if (editType == 1) {
            pingbackFlag = PassportPrefs.isNickIncomplete() ? "" : "1";
            mNicknameNumTipsView = view.findViewById(R.id.psdk_tv_nickname_num_tips);
            mNicknameClearView = view.findViewById(R.id.psdk_iv_nickname_clear);
            mEditNicknameView = view.findViewById(R.id.psdk_et_nickname);
            mNickRecyclerView = view.findViewById(R.id.psdk_nick_rec);
            mEditNicknameView.setHint(R.string.psdk_editinfo_good_name_hint);
            maxLength = 30;

            mNicknameClearView.setOnClickListener(this);
            mNicknameRealInfo.setVisibility(View.VISIBLE);
            mSelfIntroRealInfo.setVisibility(View.GONE);

            // An imported name wins; otherwise the stored nickname is used only when prefs don't
            // mark it incomplete, so an incomplete nickname starts empty.
            if (!PassportPrefs.isNickIncomplete() && StringUtils2.isEmpty(initialValue)) {
                initialValue = userInfo.getLoginResponse().uname;
            }
            eventTag = "nkname_edit";
        } else {
            pingbackFlag = PassportPrefs.isSelfIntroIncomplete() ? "" : "1";
            mNicknameNumTipsView = view.findViewById(R.id.psdk_tv_self_intro_num_tips);
            mEditNicknameView = view.findViewById(R.id.psdk_et_self_intro);
            mEditNicknameView.setHint(R.string.psdk_editinfo_intro_hint);
            maxLength = 280;

            mNicknameRealInfo.setVisibility(View.GONE);
            mSelfIntroRealInfo.setVisibility(View.VISIBLE);
            // Unlike the nickname, the stored self intro is always used as the fallback.
            if (StringUtils2.isEmpty(initialValue)) {
                initialValue = userInfo.getLoginResponse().self_intro;
            }
            eventTag = "sign_edit";
        }

        PingbackSender.sendPageShow(eventTag, pingbackFlag);
        setupTitleBar();
        showTips();
        // The watcher is bound before fillInitialValue sets the text, so the counter and clear
        // icon already reflect the starting value.
        bindTextWatcher();
    }


    private void saveIfLoggedIn(final String nickname_input, final String self_intro_input) {
        final UserInfo userInfo = AppContext.getUserInfo();
        // Without a login response nothing is sent and the user sees no message.
        if (userInfo.getLoginResponse() == null) {
            return;
        } else {
            sendSaveRequest(nickname_input, self_intro_input);
        }
    }

    private void sendSaveRequest(final String nickname, final String selfIntro) {
        activity.showProgress(getString(R.string.psdk_tips_saving), false);
        PassportExtraApi.updateSignature(nickname, selfIntro, new RequestCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // Dismissed before the isAdded check, so the progress dialog closes even when the
                // page has gone.
                activity.dismissLoading();
                if (!isAdded()) return;
                JSONObject jsonObj;
                try {
                    // A reply that is not JSON is shown as a failed save and the page stays open.
                    jsonObj = new JSONObject(json);
                } catch (JSONException e) {
                    LogBuffer.log("PhoneEditRealInfoPage-->", e.getMessage());
                    ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_half_info_save_failed);
                    return;
                }

                String code = JsonUtils.readString(jsonObj, "code");
                String msg = JsonUtils.readString(jsonObj, "msg");
                // A00000 is the success code: the cache is updated from the current input, then
                // closePage leaves.
                if ("A00000".equals(code)) {
                    ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_half_info_save_success);
                    updateLocalUserInfo();

                    saved = true;
                    closePage();
                } else {
                    if ("".equals(code)) {
                        saved = true;
                    }
                    if ("".equals(code)) {
                        loadRecommendNicks(nickname);
                    }
                    // For any other code the server's msg is shown as a toast and the page stays
                    // open.
                    ToastUtils2.showToast(activity.getApplicationContext(), msg);
                }
            }

            @Override
            public void onFailed(Object e) {
                if (!isAdded()) return;
                activity.updateProgressDialog(false, getString(R.string.psdk_tips_network_fail_and_try), null);
                // The request for suggestions is based on the rejected text; loadRecommendNicks
                // returns at once on the self-intro page.
                loadRecommendNicks(nickname);
            }
        });
    }

    private void loadRecommendNicks(String nickname) {
        if (editType != 1) return; // only the nickname page has a suggestion list
        PassportExtraApi.getNickRecommendation(nickname, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (!isAdded()) return;
                String code = JsonUtils.readString(json, "code");
                if ("A00000".equals(code)) {
                    List<NickRecommend> items = NickRecommend.parseList(JsonUtils.readArray(json, "data"));
                    // An empty list leaves the suggestion row as it was.
                    if (items.size() > 0) {
                        showRecommend(items);
                    }
                } else {
                    PassportLog.log("PhoneEditRealInfoPage-->", "nickRecommend code is " + code);
                }
            }

            @Override
            public void onFailed(Object object) {
                PassportLog.log("PhoneEditRealInfoPage-->", "nickRecommend onFailed");
            }
        });
    }

    private void showRecommend(List<NickRecommend> items) {
        mNickRecView.setVisibility(View.VISIBLE);
        // A new adapter is built on each call, so newer suggestions replace earlier ones.
        NickRecAdapter nickRecAdapter = new NickRecAdapter(items, activity);
        nickRecAdapter.setItemClickListener(new NickRecAdapter.ItemClickListener() {
            @Override
            public void onItemClick(NickRecommend item) {
                if (item != null) {
                    String nick = item.nickname;
                    if (!TextUtils.isEmpty(nick)) {
                        // Setting the text fires the watcher, which updates the counter and save
                        // button; the cursor is then moved to the end.
                        mEditNicknameView.setText(nick);
                        mEditNicknameView.setSelection(mEditNicknameView.getText().length());
                        PingbackSender.sendBlockEvent(item.pingbackTag, "nick_recommend", eventTag);
                    }
                }
            }
        });
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity);
        layoutManager.setFlexWrap(1);
        layoutManager.setFlexDirection(0);
        layoutManager.setAlignItems(4);
        layoutManager.setJustifyContent(0);
        mNickRecyclerView.setLayoutManager(layoutManager);
        mNickRecyclerView.setAdapter(nickRecAdapter);

        // A null item tag marks the pingback for the suggestion block being shown, rather than for
        // a tap.
        PingbackSender.sendBlockEvent(null, "nick_recommend", eventTag);
    }

    private void showTips() {
        // Cached tip JSON is used when present; otherwise it is fetched through requestStrategy,
        // and this method does not store the result.
        String cache = PassportPrefs.getEditinfoDes();
        if (StringUtils2.isEmpty(cache)) {
            PassportBusinessApi.requestStrategy(new RequestCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    showTipsMessage(s);
                }

                @Override
                public void onFailed(Object e) {
                    LogBuffer.log("PhoneEditRealInfoPage-->", "tips is null ,so return");
                }
            });
        } else {
            showTipsMessage(cache);
        }
    }

    private void showTipsMessage(String json) {
        try {
            // The tip JSON is an array: element 0 holds the nickname tip and element 1 the
            // self-intro tip, each under msg. An empty msg keeps the view's current text.
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject;
            String msg;
            if (editType == 1) {
                jsonObject = JsonUtils.readObject(jsonArray, 0);
                msg = JsonUtils.readString(jsonObject, "msg");
                if (!StringUtils2.isEmpty(msg)) {
                    mTipsView.setText(msg);
                }
            } else {
                jsonObject = JsonUtils.readObject(jsonArray, 1);
                msg = JsonUtils.readString(jsonObject, "msg");
                if (!StringUtils2.isEmpty(msg)) {
                    mTipsView.setText(msg);
                }
            }
        } catch (JSONException e) {
            LogBuffer.log("PhoneEditRealInfoPage-->", e.getMessage());
        }
    }
    private void bindTextWatcher() {
        mEditNicknameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = String.valueOf(s);
                // The clear icon follows whether the field is empty, and only exists on the
                // nickname page.
                if (StringUtils2.isEmpty(content)) {
                    if (mNicknameClearView != null) {
                        mNicknameClearView.setVisibility(View.INVISIBLE); // use INVISIBLE rather than GONE
                    }
                } else {
                    if (mNicknameClearView != null) {
                        mNicknameClearView.setVisibility(View.VISIBLE);
                    }
                }
                int length = PsdkNetUtils.countLength(content);
                // Example: pasting text that counts 32 on the nickname page shows the toast, and
                // limitLength cuts it to 30. The setText inside limitLength fires this watcher
                // again, and that second pass, now within the limit, writes the counter.
                if (length > maxLength) {
                    if (editType == 1) {
                        ToastUtils2.showToastRes(activity, R.string.psdk_half_info_nickname_within_number);
                        limitLength(content, 30);
                    } else {
                        ToastUtils2.showToastRes(activity, R.string.psdk_intro_max);
                        limitLength(content, 280);
                    }
                } else {
                    mNicknameNumTipsView.setText(length + "/" + maxLength);
                }
                // Runs on every change, including the over-limit pass.
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Called last so the starting text also passes through the watcher's counter and
        // clear-icon logic.
        fillInitialValue();
    }

    private void fillInitialValue() {
        if (!TextUtils.isEmpty(initialValue)) {
            mEditNicknameView.setText(initialValue);
            mEditNicknameView.setSelection(mEditNicknameView.getText().toString().length());
        } else {
            // With no starting value setText is never called, so the watcher does not run and the
            // counter and clear icon are set here directly.
            mNicknameNumTipsView.setText("0/" + maxLength);
            if (mNicknameClearView != null) {
                mNicknameClearView.setVisibility(View.INVISIBLE);
            }
        }
        mEditNicknameView.requestFocus();
        DialogUtils.showKeyboard(mEditNicknameView, this.activity);
    }

    private void setupTitleBar() {
        // The host must be a PhoneAccountActivity. Its logo view serves as the back button and its
        // right text view as the save button.
        PhoneAccountActivity activity = (PhoneAccountActivity) this.activity;
        ImageView backView = activity.getLogoView();
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editType == 1) {
                    PingbackSender.sendClickEvent("back", "top_navigation_bar", "nkname_edit", pingbackFlag);
                } else {
                    PingbackSender.sendClickEvent("back", "top_navigation_bar", "sign_edit", pingbackFlag);
                }
                tryExit();
            }
        });
        TextView saveView = activity.getRightTextView();
        saveView.setVisibility(View.VISIBLE);
        saveView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Starts disabled; the text watcher enables it once the input differs from initialValue.
        saveView.setEnabled(false);
        saveView.setText(R.string.psdk_phone_my_account_save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editType == 1) {
                    PingbackSender.sendClickEvent("save_nkname", "top_navigation_bar", "nkname_edit", pingbackFlag);
                } else {
                    PingbackSender.sendClickEvent("save_sign", "top_navigation_bar", "sign_edit", pingbackFlag);
                }
                hideKeyboard();
                saveInput();
            }
        });
    }

    private void hideKeyboard() {
        DialogUtils.hideKeyboard(this.activity);
    }

    private void saveInput() {
        String nickname_input = mEditNicknameView.getText().toString();
        int length = PsdkNetUtils.countLength(nickname_input);
        if (editType == 1) {
            // A nickname must count 4 to 30 units, so 3 is rejected with the legal-name toast. A
            // self intro may be empty but not over 280.
            if (length <= 30 && length >= 4) {
                saveIfLoggedIn(nickname_input, "");
            } else {
                ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_half_info_nickname_must_be_legal);
            }
        } else {
            if (length > 280) {
                ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_intro_max);
            } else {
                saveIfLoggedIn("", nickname_input);
            }
        }

    }

    @Override
    protected boolean needStatusBarPadding() {
        return false;
    }

    private void limitLength(String content, int lengthLimit) {
        String limited = content;
        // Drops one char at a time from the end until the count fits; a string counting 32, where
        // each char counts 1, loses two chars.
        while (PsdkNetUtils.countLength(limited) > lengthLimit) {
            limited = limited.substring(0, limited.length() - 1);
        }

        // The cursor end is read before setText and clamped to the new length, so the selection
        // stays inside the shorter text.
        int selectEnd = mEditNicknameView.getSelectionEnd();
        mNicknameNumTipsView.setText(PsdkNetUtils.countLength(limited) + "/" + maxLength);
        mEditNicknameView.setText(limited);
        int toSelect = Math.min(selectEnd, limited.length());
        mEditNicknameView.setSelection(toSelect);
    }

    private void updateLocalUserInfo() {
        final UserInfo userInfo = AppContext.getCurrentUser();
        // Rereads the field rather than reusing the sent value; the field is unchanged because the
        // page closes right after.
        String nickname_input = mEditNicknameView.getText().toString();
        if (editType == 1) {
            userInfo.getLoginResponse().uname = nickname_input;
            // Clearing the incomplete flag makes later visits prefill the stored nickname.
            PassportPrefs.setNickIncompleteFlag(false);
            PingbackSender.sendClickEvent("save_nkname_suc", "", eventTag, pingbackFlag);
        } else {
            userInfo.getLoginResponse().self_intro = nickname_input;
            PassportPrefs.setSelfIntroIncomplete(false);
            PingbackSender.sendClickEvent("save_sign_suc", "", eventTag, pingbackFlag);
        }
        AppContext.setCurrentUser(userInfo);
    }

    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // Only unsaved pages are intercepted; after closePage sets saved, back events fall through
        // to the base handling.
        if (!saved && keyCode == KeyEvent.KEYCODE_BACK) {
            tryExit();
            return true;
        }
        return super.dispatchKeyEvent(keyCode, event);
    }

    private void tryExit() {
        hideKeyboard();
        confirmExit();
    }

    private void confirmExit() {
        if (!isAdded()) {
            return;
        }

        UserInfo userInfo = AppContext.getUserInfo();
        // The comparison is with the stored user value, not initialValue, so an imported name left
        // unchanged still prompts.
        String defaultStr = editType == 1 ? userInfo.getLoginResponse().uname : userInfo.getLoginResponse().self_intro;
        final String currStr = mEditNicknameView.getText().toString();
        // Empty text, already-saved pages and unchanged values close without asking.
        if (!TextUtils.isEmpty(currStr) && !saved && !currStr.equals(defaultStr)) {
            ConfirmDialog.createTwoButtonBuilder(activity, null,
                            getString(R.string.psdk_phone_my_account_is_save),
                            getString(R.string.psdk_phone_my_account_not_save), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Discarding marks the page as saved so the back key is no
                                    // longer intercepted, then closes it.
                                    saved = true;
                                    closePage();
                                }
                            },
                            getString(R.string.psdk_phone_my_account_save), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Saving from the dialog goes through the same length checks
                                    // as the save button.
                                    saveInput();
                                }
                            });
        } else {
            closePage();
        }
    }

    private void updateSaveButton() {
        ((PhoneAccountActivity) activity).getRightTextView().setEnabled(isContentChanged());
    }

    private void closePage() {
        // Set before onBackKey so dispatchKeyEvent lets the resulting back handling pass instead
        // of reopening the exit check.
        saved = true;
        activity.onBackKey();
    }

    private boolean isContentChanged() {
        // When initialValue is null, any text counts as changed, including a field that was typed
        // in and then emptied.
        return !mEditNicknameView.getText().toString().equals(initialValue);
    }

}
