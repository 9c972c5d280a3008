package com.velreren.financesdk.forpay.bankcardpay;

import android.os.Bundle;

/**
 * Arguments of a page opened through the pay host's events: the page kind, the step it is opened
 * from, and its data (JSON) under "data".
 */
public class PageArgsBuilder {

    public static Bundle build(int pageType, int fromStep, String data) {
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", pageType);
        bundle.putInt("from_step", fromStep);
        bundle.putString("data", data);
        return bundle;
    }
}
