/*
 * Runs the identity step of the youth-mode appeal as two requests in sequence. When the view is
 * created, it asks for the appeal status and keeps the process id from the reply. When submit is
 * tapped, it sends the typed name and ID number under that id, and on success opens the appeal
 * page. Both requests go through send, which does three things: it drops late replies, hands the
 * data of replies with code A00000 to an Answer, and otherwise toasts the server's msg or a
 * network error. processId carries state from the first request to the second.
 */
package ui.account.youthappeal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportSdk;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.BasePageFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.UiId;

/**
 * The identity step of the youth-mode appeal (UiId.YOUTH_VERIFY_PAGE, action 51): the appeal's
 * state is asked for its process_id (check.action), the real name and ID number typed in are
 * verified under that process (verify_identity.action), and the appeal page goes on from its
 * first state (youth_page_type 0) with the verified name and the process.
 */
public class YouthVerifyPage extends BasePageFragment implements View.OnClickListener {

    private EditText nameView;
    private EditText idCardView;
    /**
     * Stays empty until the status reply sets it, so a submit made before that reply, or after it
     * failed, sends an empty process id. optString gives "" for a missing key, so the field never
     * becomes null.
     */
    private String processId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_youth_verify_page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = view.findViewById(R.id.et_real_name);
        idCardView = view.findViewById(R.id.et_id_card);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
        // The status query runs on each view creation, so a recreated view asks again and
        // overwrites processId.
        send(PassportSdk.getApi().queryAppealStatus(PassportAccountInfo.getAuthCookie(), System.currentTimeMillis()),
                new Answer() {
                    @Override
                    void onData(JSONObject data) {
                        processId = data.optString("process_id");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        final String name = nameView.getText().toString().trim();
        String idCard = idCardView.getText().toString().trim();
        // A blank field after trimming makes the tap do nothing and shows no message.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            return;
        }
        send(PassportSdk.getApi().verifyRealName(PassportAccountInfo.getAuthCookie(), processId, name, idCard,
                System.currentTimeMillis()), new Answer() {
            @Override
            void onData(JSONObject data) {
                JSONObject next = new JSONObject();
                try {
                    next.put("real_name", name);
                    // A process_id in the verify reply wins; without one, the id from the status
                    // query is passed on.
                    next.put("process_id", data.optString("process_id", processId));
                } catch (JSONException e) {
                    // If put fails, the step ends without opening the next page or showing a
                    // message.
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("youth_page_type", 0);
                bundle.putString("youth_json_data", next.toString());
                activity.showPage(UiId.YOUTH_APPEAL_PAGE.ordinal(), bundle);
            }
        });
    }

    private void send(HttpRequest2<JSONObject> request, final Answer answer) {
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // isAdded keeps a reply that arrives after the fragment left its activity from
                // touching the page or activity. A null body is dropped silently.
                if (!isAdded() || json == null) {
                    return;
                }
                if ("A00000".equals(json.optString("code"))) {
                    JSONObject data = json.optJSONObject("data");
                    // A missing data object becomes an empty one, so onData never gets null and
                    // its optString calls fall back to defaults.
                    answer.onData(data != null ? data : new JSONObject());
                } else {
                    ToastUtils2.showToast(activity, json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                if (isAdded()) {
                    ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
                }
            }
        });
        // The callback is attached before enqueueing, so a reply cannot arrive without a handler.
        AppContext.getRequestManager().enqueue(request);
    }

    /**
     * Answer carries only the success path; server errors and network failures are handled in send
     * for both requests.
     */
    private abstract static class Answer {
        abstract void onData(JSONObject data);
    }
}
