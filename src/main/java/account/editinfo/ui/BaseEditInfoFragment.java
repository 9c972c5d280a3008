/*
 * Provides the shared save step for the edit-info pages hosted by MultiEditInfoActivity.
 * saveEditInfo sends name, gender and birthday to the server, and on success copies the non-empty
 * values into the cached current user. It then calls back the subclass's onSaveFinished once the
 * success dialog signals its end. onAttach must run before saveEditInfo or onViewCreated, since
 * both dereference the activity field.
 */
package account.editinfo.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.psdk.base.AppContext;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.basecore.widget.dialog.LoadingDialog;

import passport.ui.dialog.PassportDialogs;
import passport.ui.dialog2.ViewUtils2;

public abstract class BaseEditInfoFragment extends Fragment {
    /**
     * Set in onAttach by casting the context, so attaching to any other kind of activity throws
     * ClassCastException.
     */
    protected MultiEditInfoActivity activity;

    // Save data to local and server
    protected void saveEditInfo(final String name, final String birthday, final String gender) {
        activity.showProgressById(R.string.psdk_tips_saving, false);
        PassportExtraApi.updateUserInfo(name, gender, birthday, "", "", "", new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Replies can arrive after the fragment is detached; returning early keeps the
                // code from touching the activity, and keeps getString from throwing on a detached
                // fragment.
                if (!isAdded()) return;

                // Only the exact reply text success counts as saved; any other reply goes to the
                // error branch.
                if (!TextUtils.isEmpty(result) && result.equals("success")) {
                    activity.updateProgressDialog(true, "", new LoadingDialog.StateListener() {
                        @Override
                        public void onStateChanged(int progress, int state, boolean isAppend) {
                            // Only an appended update in state 2 triggers onSaveFinished; other
                            // progress updates are ignored.
                            if (isAppend && state == 2) {
                                onSaveFinished();
                            }
                        }
                    });

                    // Only non-empty arguments overwrite the cached login response, so a call that
                    // carries just a gender leaves name and birthday as they were before the user
                    // is stored back.
                    UserInfo userInfo = AppContext.getCurrentUser();
                    if (!TextUtils.isEmpty(name)) {
                        userInfo.getLoginResponse().uname = name;
                    }
                    if (!TextUtils.isEmpty(birthday)) {
                        userInfo.getLoginResponse().birthday = birthday;
                    }
                    if (!TextUtils.isEmpty(gender)) {
                        userInfo.getLoginResponse().gender = gender;
                    }
                    AppContext.setCurrentUser(userInfo);
                } else {
                    if (result.startsWith("")) {
                        // With no '#' in the reply, indexOf gives -1 and substring(0) shows the
                        // whole text; for "E1#Bad name" the dialog shows "Bad name".
                        int end = result.indexOf('#');
                        activity.dismissLoading();
                        ((PassportDialogs) null).showErrorDialog(activity, result.substring(end + 1), null);
                    } else {
                        activity.updateProgressDialog(false, result, null);
                    }
                }
            }

            @Override
            public void onFailed(Object e) {
                if (!isAdded()) return;
                activity.updateProgressDialog(false, getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MultiEditInfoActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils2.applyAll(activity);
    }

    /**
     * Called only from the success dialog listener in saveEditInfo, never after a failed or
     * rejected save.
     */
    protected abstract void onSaveFinished();
}
