/*
 * Drives one ID check. initView inflates the form and wires its submit button. submit validates
 * the two inputs and sends them, with checkType, to CashierApi.getCertData, and the answer is
 * reduced to one result string for the callback. initView must run before submit, since the input
 * fields are null until then. PayCheckPartIdnoView changes only checkType and adds the description
 * text.
 */
package com.iqiyi.commoncashier.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.model.CertData;
import com.iqiyi.commoncashier.request.CashierApi;
import com.velreren.net.adapter.ResponseCallback;

/**
 * The minor check's overlay asking for the full ID (name and ID number), checked by
 * cashier/minorCertCheck. The result callback gets "SUCC" when the check passed, else the server's
 * code.
 */
public class PayCheckIdnoView extends LinearLayout {

    public interface IdnoResultCallback {
        void onResult(String result);
    }

    /**
     * Passed to CashierApi.getCertData with each check.
     */
    protected Activity activity;
    protected String partner = "";
    protected EditText nameInput;
    protected EditText idInput;
    protected TextView descView;
    /**
     * Optional; with none set, results are dropped.
     */
    private IdnoResultCallback resultCallback;

    public PayCheckIdnoView(Context context) {
        super(context);
    }

    public PayCheckIdnoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * removeAllViews first, so a repeated call rebuilds the form instead of stacking a second
     * copy.
     */
    public void initView() {
        removeAllViews();
        View.inflate(getContext(), R.layout.p_check_idno_layout, this);
        nameInput = findViewById(R.id.p_check_idno_name);
        idInput = findViewById(R.id.p_check_idno_number);
        descView = findViewById(R.id.p_check_idno_desc);
        findViewById(R.id.p_check_idno_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    /**
     * Starts the check with empty inputs.
     */
    public void loadData() {
        clearContent();
    }

    public void clearContent() {
        // Checking nameInput alone covers both inputs, since initView sets them together; before
        // initView, this does nothing.
        if (nameInput != null) {
            nameInput.setText("");
            idInput.setText("");
        }
    }

    public void setOnResultCallback(IdnoResultCallback callback) {
        this.resultCallback = callback;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * "1" checks the full ID, "2" the part the server asked for.
     */
    protected String checkType() {
        return "1";
    }

    protected void submit() {
        // Both values are trimmed, so input made only of spaces counts as empty and no request is
        // sent.
        String name = nameInput.getText().toString().trim();
        String idNum = idInput.getText().toString().trim();
        if (CommonUtils.isEmpty(name) || CommonUtils.isEmpty(idNum)) {
            ToastUtils2.showToast(getContext(), getContext().getString(R.string.p_check_idno_empty));
            return;
        }
        CashierApi.getCertData(activity, checkType(), name, idNum).enqueue(new ResponseCallback<CertData>() {
            @Override
            public void onSuccess(CertData data) {
                // A null answer becomes the result "ResponseNull".
                String code = data == null ? "ResponseNull" : data.code;
                // The server's msg is toasted whenever it is present, for passed and failed checks
                // alike.
                if (data != null && !CommonUtils.isEmpty(data.msg)) {
                    ToastUtils2.showToast(getContext(), data.msg);
                }
                // The callback gets "SUCC" for a passed check and otherwise the server's code
                // unchanged.
                deliver("SUCC".equals(code) ? "SUCC" : code);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils2.showToast(getContext(), getContext().getString(R.string.p_getdata_error));
                // A failed request delivers "ErrorResponse" after the generic error toast.
                deliver("ErrorResponse");
            }
        });
    }

    private void deliver(String result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }
}
