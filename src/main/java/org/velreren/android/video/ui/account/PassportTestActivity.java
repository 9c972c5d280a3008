/*
 * A debug screen for account login state. onCreate shows a dialog, inflates the layout and builds
 * a five-item grid of actions. It also starts a UserTracker that keeps the login button in step
 * with the current user. It then checks the stored auth cookie: a successful renewal is followed
 * by a cookie login, and a failure at either step opens GuideReLoginActivity with the returned
 * token and message. onDestroy stops the tracker.
 */
package org.velreren.android.video.ui.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import app.login.dialog.ConfirmDialog;

import passport.ui.common.util.DialogUtils;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.prefs.FingerPrintHelper;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.video.module.event.passport.UserTracker;

/**
 * Passport 调试页：登录状态、账号与安全页、接口日志、退登等入口
 *
 */
public class PassportTestActivity extends Activity {
    private Button loginButton;
    private GridView gridView;

    /**
     * Runs only after verifyLogin renews the cookie; success and network errors are ignored.
     */
    private void verifyCurrentUser () {
        LoginManager.getInstance().loginByAuthCookie(PassportAccountInfo.getAuthCookie(), new AccountCallback() {
            @Override
            public void onFailed(String fail, String token) {
                GuideReLoginActivity.launch(getActivity(), token, fail);
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Entry point of the two-step cookie check started from onCreate.
     */
    private void verifyLogin() {
        PassportLoginManager.getInstance().renewCookie(PassportAccountInfo.getAuthCookie(), new AccountCallback() {
            @Override
            public void onFailed(String fail, String token) {
                GuideReLoginActivity.launch(getActivity(), token, fail);
            }

            @Override
            public void onSuccess() {
                verifyCurrentUser();
            }

            @Override
            public void onNetworkError() {

            }
        }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringUtils2.showSecondaryDialog(this);
        setContentView(com.iqiyi.psdk.exui.R.layout.psdk_activity_test_passport);

        initViews();

        // The tracker refreshes the button when the current user changes; the following call sets
        // its first state.
        userTracker = new UserTracker() {
            @Override
            protected void onCurrentUserChanged(UserInfo currentUser, UserInfo otherUser) {
                updateLoginButton(currentUser);
            }
        };
        updateLoginButton(AppContext.getCurrentUser());

        verifyLogin();

        FingerPrintHelper.requestFingerPrint();
    }
    private UserTracker userTracker;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userTracker is assigned in onCreate, so this relies on onCreate having completed.
        userTracker.stopTracking();
    }

    private void initViews() {
        loginButton = findViewById(com.iqiyi.psdk.exui.R.id.bt_login);
        gridView = findViewById(com.iqiyi.psdk.exui.R.id.gv_main);
        // Array order must match the switch positions in onItemClick.
        String[] test_text = {
                "换肤",
                "账号与安全页",
                "最近的passport接口log",
                "wiki",
                "退登",
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_1, test_text
        );
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    // The first item has no action.
                    case 0:

                        break;
                    case 1:
                        DialogUtils.openPage(getActivity(), -2, false, -1);
                        break;
                    case 2: {
                        Intent intent = new Intent();
                        // The target activity is resolved by its class name string, and this
                        // class's name is passed as the "text" extra.
                        intent.setClassName(getPackageName(),
                                "org.velreren.android.video.activitys.SearchLogActivity");
                        intent.putExtra("text", PassportTestActivity.class.getName());
                        startActivity(intent);
                    }
                        break;
                    case 3:
                        // Copies a fixed demo string to the clipboard and echoes it in a toast.
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, "Demo demo"));
                        ToastUtils2.showToast(getActivity(), "已复制:" + "Demo demo");
                        break;
                    case 4:
                        // The button is expected to update through the tracker callback, since
                        // nothing here refreshes it.
                        AppContext.logout();
                        break;

                }
            }
        });
    }

    /**
     * The branch follows AppContext.isLogin() rather than the info argument, which is used only
     * for the dialog text when the button is clicked.
     */
    private void updateLoginButton(UserInfo info) {
        if (AppContext.isLogin()) {
            loginButton.setText("查看用户信息");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.showTextDialog(getActivity(), info.toString(), null, "");
                }
            });
        } else {
            loginButton.setText("未登录");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.openPage(
                            PassportTestActivity.this,
                            1,
                            false,
                            -1
                    );
                }
            });
        }
    }

    /**
     * Lets the anonymous listeners and callbacks get this activity without writing
     * PassportTestActivity.this.
     */
    private Activity getActivity() {
        return this;
    }
}
