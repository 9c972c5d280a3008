/*
 * Drives the zalvofen service end to end through its binder under Robolectric. The service is
 * built and bound once, and a transaction-22 call reads a Bundle whose login flag and user name
 * follow the current sign-in state. A transaction-19 call then hands the service a request key and
 * a callback binder, and the service answers later by transacting code 20 on that binder with a
 * ZalvofenObj. The test decodes that object's token with the same key and, after a silent logout,
 * logs in with the result. `await` bridges each asynchronous answer by running the main looper
 * until a value appears.
 */
package com.iqiyi.passportsdk.zalvofen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.interflowclient.util.TokenExchanger;
import com.iqiyi.passportsdk.zalvofen.api.ZalvofenLoginHelper;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Another app of the family asks this one's zalvofen service for the account: a logged-out
 * service says so; a logged-in one answers the user and, for a request key, a token made from
 * the account's opt_key, which the other app decodes and logs in with (opt_login).
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvofenServiceTest extends PassportStandInTestBase {

    /**
     * Polls at most 500 times with 10 ms sleeps, so it waits about five seconds plus looper work.
     * On a timeout it returns null, and the caller's next dereference or assertion then fails.
     */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            // Runs the tasks posted to the main looper, where the answers are delivered; the sleep
            // gives other threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    private static IBinder bind() {
        // `create()` runs the service's `onCreate` before `onBind`, the order the system uses.
        ZalvofenService service = Robolectric.buildService(ZalvofenService.class).create().get();
        return service.onBind(new Intent());
    }

    private static Bundle userInfo(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        assertTrue(binder.transact(22, data, reply, 0));
        // Writing the reply left its position at the end, so it must be rewound before the Bundle
        // is read.
        reply.setDataPosition(0);
        // The class loader from ZalvofenObj lets the Bundle unparcel that type when its entries
        // are read later.
        return reply.readBundle(ZalvofenObj.class.getClassLoader());
    }

    @Test
    public void otherAppGetsTheAccountAndLogsInWithItsToken() throws Exception {
        IBinder binder = bind();
        assertFalse(userInfo(binder).getBoolean("KEY_INFO_ISLOGIN"));

        // The same binder is queried again after sign-in, so the service reads the login state on
        // each call rather than once at bind time.
        signIn("13700137000");
        Bundle user = userInfo(binder);
        assertTrue(user.getBoolean("KEY_INFO_ISLOGIN"));
        assertEquals("user-13700137000", user.getString("KEY_INFO_UNAME"));

        // the other app registers its callback with a fresh request key and waits for code 20
        long requestKey = TokenExchanger.newRequestKey();
        AtomicReference<Bundle> answer = new AtomicReference<>();
        Binder otherApp = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code == 20) {
                    // The data parcel is rewound before reading, as with the reply in `userInfo`.
                    data.setDataPosition(0);
                    answer.set(data.readBundle(ZalvofenObj.class.getClassLoader()));
                }
                return true;
            }
        };
        Parcel request = Parcel.obtain();
        Bundle keyBundle = new Bundle();
        keyBundle.putLong("KEY_ZALVOFEN_REQUEST_ID", requestKey);
        request.writeBundle(keyBundle);
        // The service reads the Bundle first and then the binder, so this write order must stay.
        request.writeStrongBinder(otherApp);
        // The parcel is rewound to 0 so the service reads it from the start.
        request.setDataPosition(0);
        assertTrue(binder.transact(19, request, Parcel.obtain(), 0));

        ZalvofenObj obj = await(answer).getParcelable("KEY_ZALVOFEN_OBJ");
        assertNotNull(obj);
        // The token is decoded with the same request key the callback was registered with.
        String optKey = TokenExchanger.exchangeToken(obj.zalvofenToken, requestKey);

        // the other app: logged out, it logs in with the decoded token
        AppContext.logoutSilently();
        AtomicReference<String> login = new AtomicReference<>();
        // Each callback path stores a different string, so a failing `assertEquals` shows which
        // path ran.
        ZalvofenLoginHelper.login(optKey, "login_by_zalvofen", new AccountCallback() {
            @Override
            public void onSuccess() {
                login.set("ok");
            }

            @Override
            public void onFail(String code, String msg) {
                login.set("fail " + code);
            }

            @Override
            public void onNetError() {
                login.set("neterr");
            }
        });
        assertEquals("ok", await(login));
        assertTrue(AppContext.isLogin());
    }
}
