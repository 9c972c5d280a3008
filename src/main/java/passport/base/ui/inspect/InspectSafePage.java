package passport.base.ui.inspect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.utils.EmailMasker;
import com.iqiyi.pui.base.BasePageFragment;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PBActivity;

import app.account.phone.SmsVerifyFlow;

/**
 * The safety inspection (UiId.INSPECT_SAFE_PAGE): before a sensitive change (password, primary
 * device, bindings) the account is verified with its phone or its email. The page offers the ways
 * its arguments hold (phoneNumber/areaCode, email; page_action_vcode names the change) and has
 * the verify centre send the phone a code (its SMS-code page then opens as an inspection) or hands
 * the same arguments to the email-code page.
 */
public class InspectSafePage extends BasePageFragment implements View.OnClickListener {

    private Bundle args;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_inspect_safe_page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Object data = activity.getExtraData();
        args = data instanceof Bundle ? (Bundle) data : new Bundle();
        String phone = args.getString("phoneNumber");
        String email = args.getString("email");
        TextView phoneView = view.findViewById(R.id.tv_inspect_phone);
        TextView emailView = view.findViewById(R.id.tv_inspect_email);
        if (TextUtils.isEmpty(phone)) {
            phoneView.setVisibility(View.GONE);
        } else {
            String hidden = phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            phoneView.setText(getString(R.string.psdk_inspect_by_phone, hidden));
            phoneView.setOnClickListener(this);
        }
        if (TextUtils.isEmpty(email)) {
            emailView.setVisibility(View.GONE);
        } else {
            emailView.setText(getString(R.string.psdk_inspect_by_email, EmailMasker.maskEmail(email)));
            emailView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle next = new Bundle(args);
        if (v.getId() == R.id.tv_inspect_phone) {
            // the verify centre sends the code to the phone; its code page opens once it is sent
            // (a new inspection: no token or account state of an earlier verification)
            SmsVerifyFlow flow = new SmsVerifyFlow((PBActivity) activity, this);
            flow.clearLoginCache();
            flow.initVerify(next.getString("areaCode"), next.getString("phoneNumber"),
                    "", next.getInt("page_action_vcode"), null);
        } else if (v.getId() == R.id.tv_inspect_email) {
            activity.showPage(UiId.VERIFY_EMAIL_CODE.ordinal(), next);
        }
    }
}
