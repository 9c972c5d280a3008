package com.velreren.financesdk.forpay.base;

import android.os.Bundle;

/**
 * The handler of one event of the finance SDK's pages, registered with PayActivityManager.
 */
public interface ActionCallback {
    void onAction(Bundle data);
}
