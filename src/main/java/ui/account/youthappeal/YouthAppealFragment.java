/*
 * Runs an appeal form whose screen is chosen by a page type and a JSON payload from the activity's
 * extra-data Bundle. Types 0 and 1 show the identity layout, where the user uploads a picture and
 * enters a phone number. Type 2 shows a layout for entering the tail of an identity number, and
 * any other type logs and backs out. Every state reads the real name and process id from the
 * payload, and the process id goes with each YouthApi submission. Picture picking and upload are
 * delegated to AvatarEditor, whose AvatarPickListener callbacks set picUrl and hasUploadedPic,
 * which gate the phone submission.
 */
package ui.account.youthappeal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import account.editinfo.ui.AvatarEditor;
import account.editinfo.ui.AvatarPickListener;
import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.KeyboardListenerUtils;

import com.iqiyi.pui.base.BasePageFragment;
import com.iqiyi.passportsdk.api.PassportDataListener;
import com.iqiyi.passportsdk.youth.YouthApi;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

import psdk.view.PDV;
import psdk.view.PLL;

public class YouthAppealFragment extends BasePageFragment implements View.OnClickListener, AvatarPickListener
{
    /**
     * Defaults to 0, and so to the initial state, when the Bundle lacks the key.
     */
    private int pageType;

    /**
     * Stays null when the payload is absent or fails to parse; the state methods then skip reading
     * fields.
     */
    private JSONObject youthData;

    private String realName;

    /**
     * Sent with both the phone and the tail submissions, so it is null if the payload lacked it.
     */
    private String processId;

    private PLL identityLayout;

    private PLL fullPicLayout;

    private PLL identityTailLayout;

    /**
     * Set only by onUploadSuccess with a non-empty URL.
     */
    private String picUrl;

    private TextView realNameView;

    private EditText phoneInput;

    private ImageView phoneClearView;

    private TextView uploadTipView;

    private PDV identityPicView;

    private PDV fullPicView;

    private TextView submitCheckView;

    private EditText tailIdentityInput;

    private ImageView tailClearView;

    private TextView identityTailTips;

    private TextView tailTopTips;

    private TextView tailSubmitView;

    private TextView tailRealNameView;

    /**
     * Required length of the tail input, read only in the type 2 state. Elsewhere it stays 0, so
     * no tail is ever accepted.
     */
    private int tailLength;

    private boolean hasUploadedPic = false;

    /**
     * Lets the back key close the full picture before anything else.
     */
    private boolean fullPicShown = false;

    private AvatarEditor avatarEditor;

    @Override
    protected int getLayoutId()
    {
        return R.layout.psdk_layout_youth_appeal;
    }

    /**
     * With no picture the button is disabled. After an upload it is enabled once the phone passes
     * isValidPhone, and this method never disables it again, so submitPhone repeats both checks.
     */
    private void updatePhoneSubmitState()
    {
        if (!hasUploadedPic) {
            submitCheckView.setEnabled(false);
        } else {
            if (PsdkNetUtils.isValidPhone(phoneInput.getText().toString())) {
                submitCheckView.setEnabled(true);
            }
        }
    }

    private void hideFullPic()
    {
        fullPicShown = false;
        fullPicLayout.setVisibility(View.GONE);
    }

    private void showRealName()
    {
        if (!StringUtils2.isEmpty(realName)) {
            realNameView.setText(realName);
            tailRealNameView.setText(realName);
        }
    }

    /**
     * Validates the phone with area code 86, then requires an uploaded picture, each failure
     * showing a toast. On success the server message is shown and dismissing it goes back; on
     * error the dialog leaves the user on the form.
     */
    private void submitPhone()
    {
        String phone = phoneInput.getText().toString();
        if (!PsdkNetUtils.isValidPhoneWithArea("86", phone)) {
            ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_phone_num);
            return;
        }
        if (!hasUploadedPic) {
            ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_please_upload_pic);
            return;
        }
        KeyboardListenerUtils.hideKeyboard(phoneInput);
        activity.showProgressMessage(null);
        YouthApi.sendPhone(processId, phone, "", picUrl, new PassportDataListener<String>() {
            @Override
            public void onNetError(Object msg)
            {
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_net_err);
            }

            @Override
            public void onSuccess(String msg)
            {
                activity.dismissLoading();
                PassportDialogs.showErrorDialogWithTracking(activity, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        activity.onBackKey();
                    }
                });

            }

            @Override
            public void onError(String code, String msg)
            {
                activity.dismissLoading();
                PassportDialogs.showErrorDialogWithTracking(activity, msg, null);
            }
        });

    }

    /**
     * Checks length first, so with tailLength 0 every input is rejected. For tailLength 6, front
     * is characters 0 to 3 and must be numeric, and end is character 4 alone, tested by the second
     * check.
     */
    private void submitTailIdentity()
    {
        String tail = tailIdentityInput.getText().toString();
        if (StringUtils2.isEmpty(tail) || tail.length() != tailLength) {
            ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_tail_identity);
            return;
        }
        String front = tail.substring(0, tailLength - 2);
        if (!StringUtils2.isNumeric(front)) {
            ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_tail_identity);
            return;
        }
        String end = tail.substring(tailLength - 2, tailLength - 1);
        if (!StringUtils2.isNumeric(end) && !"".equalsIgnoreCase(end)) {
            ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_tail_identity);
            return;
        }

        KeyboardListenerUtils.hideKeyboard(tailIdentityInput);
        submitTailToServer(tail);
    }

    /**
     * On success the returned string is passed as the token parameter to the youth_model_set route
     * with type 4, and this activity finishes.
     */
    private void submitTailToServer(String tail)
    {
        activity.showProgressMessage(null);
        YouthApi.submitTail(processId, tail, new PassportDataListener<String>() {
            @Override
            public void onNetError(Object msg)
            {
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_net_err);
            }

            @Override
            public void onSuccess(String msg)
            {
                activity.dismissLoading();
                QYIntent intent = new QYIntent("videoapp://router/youth_model_set");
                intent.withParams("type", 4);
                intent.withParams("token", msg);
                ActivityRouter.getInstance().start(activity, intent);
                activity.finish();
            }

            @Override
            public void onError(String code, String msg)
            {
                activity.dismissLoading();
                PassportDialogs.showErrorDialogWithTracking(activity, msg, null);
            }
        });
    }

    /**
     * A parse failure is reported and leaves youthData null, so dispatchPageType still runs with
     * null data.
     */
    private void readYouthData()
    {
        Object argObj = activity.getExtraData();
        if (argObj instanceof Bundle) {
            Bundle bundle = (Bundle) argObj;
            pageType = bundle.getInt("youth_page_type");
            String jsonData = bundle.getString("youth_json_data");
            if (!StringUtils2.isEmpty(jsonData)) {
                try {
                    youthData = new JSONObject(jsonData);
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            }
        }
    }

    private void showIdentityLayout()
    {
        identityTailLayout.setVisibility(View.GONE);
        identityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before an upload, since there is no picture URL to show.
     */
    private void showFullPic()
    {
        if (!hasUploadedPic) {
            return;
        }
        fullPicShown = true;
        fullPicLayout.setVisibility(View.VISIBLE);
        fullPicView.setImageURI(picUrl);
    }


    private void showTailLayout()
    {
        identityTailLayout.setVisibility(View.VISIBLE);
        identityLayout.setVisibility(View.GONE);
    }

    /**
     * All three layouts start hidden until dispatchPageType picks one. AvatarEditor receives this
     * fragment as its listener and identityPicView as the view that shows the picked picture.
     */
    private void initView(View rootView)
    {
        identityLayout = (PLL) rootView.findViewById(R.id.psdk_ll_identity_layout);
        identityLayout.setVisibility(View.GONE);
        identityTailLayout = (PLL) rootView.findViewById(R.id.psdk_ll_identity_tail_layout);
        identityTailLayout.setVisibility(View.GONE);
        fullPicLayout = (PLL) rootView.findViewById(R.id.psdk_ll_full_pic);
        fullPicLayout.setVisibility(View.GONE);
        realNameView = (TextView) rootView.findViewById(R.id.psdk_tv_realname);
        phoneInput = (EditText) rootView.findViewById(R.id.psdk_et_phone_num);
        phoneClearView = (ImageView) rootView.findViewById(R.id.psdk_phone_clear);//清除号码
        phoneClearView.setOnClickListener(this);
        uploadTipView = (TextView) rootView.findViewById(R.id.psdk_click_upload_tv);
        uploadTipView.setOnClickListener(this);
        identityPicView = (PDV) rootView.findViewById(R.id.psdk_iv_identity_pic);
        identityPicView.setOnClickListener(this);

        fullPicView = (PDV) rootView.findViewById(R.id.psdk_iv_full_pic);
        fullPicView.setOnClickListener(this);
        avatarEditor = new AvatarEditor(activity, this, this, rootView, null);
        avatarEditor.avatarView = identityPicView;
        avatarEditor.setYouthMode(true);

        submitCheckView = (TextView) rootView.findViewById(R.id.psdk_tv_submit_check);
        // The phone watcher set next re-evaluates the submit state only for non-empty text, while
        // the clear icon always follows whether text is present.
        submitCheckView.setOnClickListener(this);
        //初始屏幕UI-phone
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() > 0) {
                    updatePhoneSubmitState();
                }
                setPhoneClearVisible(s.length() > 0);
            }
        });
        // The clear icon shows only while the field has focus and text.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus) {
                    setPhoneClearVisible(!StringUtils2.isEmpty(phoneInput.getText().toString()));
                } else {
                    setPhoneClearVisible(false);
                }
            }
        });

        tailRealNameView = (TextView) rootView.findViewById(R.id.psdk_tv_tail_real_name);
        tailIdentityInput = (EditText) rootView.findViewById(R.id.psdk_et_tail_identity_card);
        tailClearView = (ImageView) rootView.findViewById(R.id.psdk_tail_identity_clear);
        tailClearView.setOnClickListener(this);
        identityTailTips = (TextView) rootView.findViewById(R.id.psdk_tv_tail_identity_tips);
        tailTopTips = (TextView) rootView.findViewById(R.id.psdk_tv_tail_top_tips);
        tailSubmitView = (TextView) rootView.findViewById(R.id.psdk_tv_tail_submit);
        tailSubmitView.setOnClickListener(this);

        // The tail submit button is enabled only when the input is exactly tailLength characters
        // long.
        tailIdentityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                tailSubmitView.setEnabled(s.length() == tailLength);
                setTailClearVisible(s.length() > 0);
            }
        });
        tailIdentityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus) {
                    setTailClearVisible(!StringUtils2.isEmpty(tailIdentityInput.getText().toString()));
                } else {
                    setTailClearVisible(false);
                }
            }
        });

    }

    private void setPhoneClearVisible(boolean show)
    {
        phoneClearView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void setTailClearVisible(boolean show)
    {
        tailClearView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the activity's progress indicator with no message.
     */
    @Override
    public void showLoading()
    {
        activity.showProgress(null, false);
    }

    /**
     * initView must run before dispatchPageType, because every state method writes into the views
     * it binds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        readYouthData();
        initView(view);
        dispatchPageType(pageType, youthData);
    }

    /**
     * An empty URL is ignored. The flag is set before updatePhoneSubmitState so the button can
     * become enabled, and the tip changes to the re-upload text.
     */
    @Override
    public void onUploadSuccess(String url)
    {
        if (!StringUtils2.isEmpty(url)) {
            picUrl = url;
            hasUploadedPic = true;
            identityPicView.setImageURI(picUrl);
            updatePhoneSubmitState();
            uploadTipView.setText(R.string.psdk_upload_again);
        }
    }

    @Override
    public void onPathSelected(String path)
    {

    }

    @Override
    public void onCameraOpened()
    {

    }

    @Override
    public void onGalleryOpened()
    {

    }

    /**
     * Clears the loading indicator whether or not the upload succeeded.
     */
    @Override
    public void onUploadFinished()
    {
        activity.dismissLoading();
    }

    /**
     * Lets AvatarEditor delete its temporary image when the view goes away.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        avatarEditor.clearTempImage();
    }

    /**
     * The default branch leaves the page for any type other than 0, 1 or 2.
     */
    private void dispatchPageType(int type, JSONObject data)
    {
        switch (type) {
            case 0:
                showInitialState(data);
                break;
            case 1:
                showPicPageState(data);
                break;
            case 2:
                showTailPageState(data);
                break;
            default:
                PassportLog.log("PsdkYouthAppealPage--->", "none of useful pageType");
                activity.onBackKey();
                break;
        }
    }


    private void showInitialState(JSONObject data)
    {
        if (data != null) {
            realName = JsonUtils.getString(data, "real_name");
            processId = JsonUtils.getString(data, "process_id");
            showRealName();
        }
        showIdentityLayout();
    }

    /**
     * Same as the initial state except for the re-upload tip. hasUploadedPic stays false, so a new
     * upload is still needed before the phone can be submitted.
     */
    private void showPicPageState(JSONObject data)
    {
        if (data != null) {
            realName = JsonUtils.getString(data, "real_name");
            processId = JsonUtils.getString(data, "process_id");
            showRealName();
            uploadTipView.setText(R.string.psdk_upload_again);
        }
        showIdentityLayout();
    }

    /**
     * Reads tailLength from id_no_suffix_len and formats the length into the tip. A non-empty
     * server message replaces the top tip. With null data tailLength stays 0.
     */
    private void showTailPageState(JSONObject data)
    {
        if (data != null) {
            realName = JsonUtils.getString(data, "real_name");
            processId = JsonUtils.getString(data, "process_id");
            String msg = JsonUtils.getString(data, "msg");
            tailLength = JsonUtils.getInt(data, "id_no_suffix_len");
            identityTailTips.setText(getString(R.string.psdk_youth_identity_card_id_tail8, tailLength));
            if (!StringUtils2.isEmpty(msg)) {
                tailTopTips.setText(msg);
            }
            showRealName();
        }
        showTailLayout();
    }

    /**
     * Tapping the thumbnail opens the full picture, and tapping the full picture closes it.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.psdk_phone_clear) {
            phoneInput.setText(null);
        } else if (id == R.id.psdk_click_upload_tv) {
            avatarEditor.showCenterPopup();
        } else if (id == R.id.psdk_tv_submit_check) {
            submitPhone();
        } else if (id == R.id.psdk_tail_identity_clear) {
            tailIdentityInput.setText(null);
        } else if (id == R.id.psdk_tv_tail_submit) {
            submitTailIdentity();
        } else if (id == R.id.psdk_iv_identity_pic) {
            showFullPic();
        } else if (id == R.id.psdk_iv_full_pic) {
            hideFullPic();
        }
    }

    /**
     * Back first closes an open full picture and consumes the key. Otherwise AvatarEditor decides
     * the result for back, and other keys go to the base class.
     */
    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event)
    {
        if (fullPicShown && keyCode == KeyEvent.KEYCODE_BACK) {
            hideFullPic();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return avatarEditor.onBackPressed();
        }
        return super.dispatchKeyEvent(keyCode, event);
    }

    /**
     * Every result is forwarded to AvatarEditor after the base class handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        avatarEditor.onActivityResult(requestCode, resultCode, data);
    }
}
