// Stand-in for the Alipay app's pay entry (Alipay SDK PayTask), which no registry serves. Billing is
// not rebuilt: every pay answers unpaid (resultStatus "6001", the user left the pay), unless a test
// sets another answer itself.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The answer of every pay; only a test's own call changes it. */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "9000".equals(resultStatus) ? "" : "支付未完成");
        result.put("result", "");
        return result;
    }
}
