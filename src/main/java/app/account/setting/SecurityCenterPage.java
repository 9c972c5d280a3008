/*
 * A fragment page with three rows, login record, account appeal and account cancellation, and each
 * row opens a webview page through AppContext. onViewCreated stores the view as contentView before
 * it binds clicks, because bindClickListeners looks the rows up in it. It then sets the hosting
 * activity's title.
 */
package app.account.setting;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.AbstractPageFragment;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

public class SecurityCenterPage extends AbstractPageFragment implements View.OnClickListener {

    /**
     * Only delegates to the title setup below; no phone number is fetched here.
     */
    private void loadPhoneNumber() {
        showPhoneNumberOrError();
    }

    private void showPhoneNumberOrError() {
        final PUIPageActivity activity = this.activity;

        // The title is set only when the host is a PhoneAccountActivity; any other host keeps its
        // own title. A non-empty saved security title wins over the default string resource.
        if (activity instanceof PhoneAccountActivity) {
            PhoneAccountActivity phoneAccountActivity = ((PhoneAccountActivity) activity);
            final String title = PassportPrefs.getSecurityTitle();
            if (StringUtils2.isEmpty(title)) {
                phoneAccountActivity.setTitleRes(R.string.psdk_security_center);
            } else {
                phoneAccountActivity.setTitleText(title);
            }
        }
    }

    private void bindClickListeners() {
        // All three rows share this fragment as listener, and onClick tells them apart by view id.
        contentView.findViewById(R.id.ll_login_record).setOnClickListener(this);
        contentView.findViewById(R.id.ll_account_appeal).setOnClickListener(this);
        contentView.findViewById(R.id.ll_logout_account).setOnClickListener(this);
    }

    private void openAppealPage() {
        openWebPage("https://m.passport.example/m5/security/appealIndex.html?f=VERIFYID&isHideNav=1");
    }

    private void openLoginRecordPage() {
        openWebPage("https://m.passport.example/m/security/loginRecord");
    }

    private void openAccountCancelPage() {
        openWebPage("https://m.passport.example/m/security/cancellation?isHideNav=1&fc=baselineandroid");
    }

    /**
     * Every row goes through here. The bundle asks AppContext for a webview page with a null title
     * and the given address, its host pointed at the passport base-URL setting.
     */
    private void openWebPage(String url) {
        final Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        // The address goes through PassportHost.rewrite before it is stored, so the host the page
        // loads may differ from the literal passed in.
        bundle.putString("url", PassportHost.rewrite(url));
        AppContext.getInstance().openPage(bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_layout_security_center;
    }

    @Override
    public void onClick(View view) {
        // A click from any id outside the three rows is ignored.
        final int id = view.getId();
        if (id == R.id.ll_login_record) {
            openLoginRecordPage();
        } else if (id == R.id.ll_account_appeal) {
            openAppealPage();
        } else if (id == R.id.ll_logout_account) {
            openAccountCancelPage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindClickListeners reads contentView, so it has to be assigned before that call.
        contentView = view;
        bindClickListeners();
        loadPhoneNumber();
    }

    @Override
    protected String getPageRpage() {
        // Fixed identifiers handed to AbstractPageFragment; the trailing colon and space are part
        // of the value.
        return "PhoneSecurityCenterPage: ";
    }

    @Override
    protected String getPageName() {
        return "security_center";
    }
}
