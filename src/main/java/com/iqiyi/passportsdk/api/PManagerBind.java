/*
 * Binds a phone number through PHttpAccount.directBind. Delivery moves to the Android main thread,
 * and a LoginObserver parses the result as PPostDirectBindPhone.PRespBody and hands it to the
 * callback.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.request.api.PHttpAccount;
import com.iqiyi.passportsdk.request.requestbody.PPostDirectBindPhone;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.LoginObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PManagerBind {
    private static final String TAG = "PManagerBind";


    protected static void directBindPhone(PPostDirectBindPhone.PReqBody reqBody, IDoubleCallback<PPostDirectBindPhone.PRespBody> callback) {
        PHttpAccount.directBind(reqBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver<>(callback, PPostDirectBindPhone.PRespBody.class));
    }
}
