package app.smslogin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import passport.ui.common.util.DialogUtils;
import app.util.PageActionMapper;

import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * A base {@link Fragment} for the pages hosted by {@link LiteAccountActivity}
 */
public abstract class BaseAccountFragment extends Fragment {
    protected LiteAccountActivity activity;
    protected ThirdPartyLogin thirdPartyHelper;

    /**
     * Indicates whether or not current device has login account saved already
     *
     * @return true if there is a saved account
     */
    protected boolean hasLocalAccount() {
        return AppContext.getCurrentUser().getLoginResponse() != null;
    }

    /**
     * Asks the host activity to go back to the previous page
     */
    public void returnToPrevious() {
        activity.handleBack();
    }

    /**
     * Calls {@link Activity#finish()}
     */
    public void finishActivity() {
        // Session flags are cleared even when the activity is already null or finishing.
        UserSession.getInstance().clearFlags();
        // The guard keeps finish() from being called twice or on a detached fragment.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    protected int getPageId() {
        return PageActionMapper.mapPageId(getPageKey());
    }

    /**
     * @return the page key of current fragment
     */
    protected int getPageKey() {
        // Subclasses override this; the default 0 is also the value getPageId maps and the suffix
        // of the back-key cancel report.
        return 0;
    }

    /**
     * call this method to show current fragment into hosted {@code container}
     *
     * @param container hold current fragment
     */
    public void showFragment(LiteAccountActivity container, String fragmentTag) {
        // When the page type is unchanged the outgoing and incoming pages cross-fade; when it
        // changes, no fade is set and the loading dialog's exit transition is cleared instead.
        boolean isNewPage = container.isPageTypeChanged(fragmentTag);
        // Fade and fragment transitions need API 21 (Lollipop), so older devices switch pages with
        // no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!isNewPage) {
                int duration = 150;
                int startDelay = 50;
                Fade enterTransition = new Fade(Fade.IN);
                Fade exitTransition = new Fade(Fade.OUT);
                enterTransition.setDuration(duration);
                // Both fades last 150 ms, and the enter fade starts 50 ms later, so it ends at 200
                // ms while the exit fade ends at 150 ms.
                enterTransition.setStartDelay(startDelay);
                exitTransition.setDuration(duration);
                setEnterTransition(enterTransition);
                setExitTransition(exitTransition);
            } else if (container.getLoadingDialog() != null) {
                container.getLoadingDialog().setExitTransition(null);
            }
        }
        FragmentTransaction transaction = container.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.psdk_container, this, fragmentTag);
        transaction.commit();
        // Runs after the transaction calls, so the host is told about the new tag only once this
        // fragment has been queued into the container.
        container.onPageChanged(fragmentTag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LiteAccountActivity) {
            // The activity and helper are set only for a LiteAccountActivity host; any other host
            // leaves them null, and onCreate and returnToPrevious will then throw.
            activity = (LiteAccountActivity) context;
            thirdPartyHelper = activity.getThirdPartyHandler();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setLoadingDialog(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createContentView(savedInstanceState);
    }

    /**
     * Implementors should implement this method to provide the UI of current Fragment
     */
    abstract public View createContentView(@Nullable Bundle savedInstanceState);

    /**
     * do some initialization works that each child class should implement it self
     *
     * @param editText input field
     */
    protected void setupInputField(EditText editText) {

    }

    protected boolean isNetworkAvailable() {
        return PsdkNetUtils.isNetworkAvailable(activity);
    }

    /**
     * decorate view to refine user interaction.
     *
     * @return decorated view
     */
    protected View decorateView(View view) {
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * this method gets called when user clicks the back key.
     */
    public void onBackKeyClicked() {
        handleBack();
        // The cancel is reported after the subclass back handling, with the page key appended,
        // e.g. "onClickBackKey0" for the default key.
        LoginPingback.reportLoginCancel("onClickBackKey" + getPageKey());
    }

    /**
     * This method is to be called when UI exit form UI operation such as
     * switch to other fragment.
     */
    public void onExit() {

    }

    /**
     * Should clean some resource such as dialog or handler etc.
     */
    public void dismiss() {

    }

    /**
     * child classes implement this method to handle the BACK key button
     */
    abstract protected void handleBack();

    /**
     * fill in user's saved account into {@code editText} field
     *
     * @param editText the layout control to fill in user account
     */
    protected void fillSavedAccount(EditText editText) {
        String account = UserSession.getInstance().getUuid();
        // With no saved uuid the field is left exactly as it was.
        if (StringUtils2.isEmpty(account)) return;
        // For password login the account is shown masked and the field is locked, so the masked
        // text cannot be edited and sent as the account.
        if (UserSession.getInstance().isPwdLogin()) {
            editText.setText(DialogUtils.maskAccount("", account));
            editText.setEnabled(false);
        } else {
            editText.setText(account);
        }
        // Moves the cursor to the end of whatever text was filled in.
        editText.setSelection(editText.getText().length());
    }

}
