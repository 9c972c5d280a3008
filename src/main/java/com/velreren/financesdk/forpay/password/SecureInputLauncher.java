package com.velreren.financesdk.forpay.password;

import android.app.Activity;
import android.os.Bundle;

import com.velreren.financesdk.forpay.base.PayBaseActivity;
import com.velreren.financesdk.forpay.callback.BooleanCallback;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.verify.VerifyIdFragment;
import com.velreren.financesdk.forpay.verify.presenter.VerifyIdPresenterImpl;

/**
 * Opens the security centre's password flow in the finance SDK's page host: productType 1000 sets
 * a first pay password, 1002 resets a forgotten one (ProductTypeUtils). The flow starts with the
 * verify-ID page; a caller that set a result callback gets the new password back when the flow
 * ends, and the flow's pages are closed back to the caller's page.
 */
public class SecureInputLauncher {

    private static BooleanCallback resultCallback;

    public static void launch(Activity activity, int productType) {
        launch(activity, productType, 0);
    }

    public static void launch(Activity activity, int productType, int fromProcess) {
        resultCallback = null;
        ProductTypeUtils.setProductType(productType);
        if (!(activity instanceof PayBaseActivity)) {
            return;
        }
        VerifyIdFragment page = new VerifyIdFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("fromProcess", fromProcess);
        page.setArguments(arguments);
        new VerifyIdPresenterImpl(activity, page);
        ((PayBaseActivity) activity).showFragment(page, true);
    }

    public static void setResultCallback(BooleanCallback callback) {
        resultCallback = callback;
    }

    /**
     * Hands the flow's result to the waiting caller, once. Returns false when no caller waits.
     */
    public static boolean deliverResult(boolean success, String password) {
        BooleanCallback callback = resultCallback;
        resultCallback = null;
        if (callback == null) {
            return false;
        }
        callback.onResult(success, password);
        return true;
    }
}
