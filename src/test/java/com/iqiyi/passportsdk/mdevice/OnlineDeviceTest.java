/*
 * Creates a second session for the same account by a direct SMS-code login on the server, keeping
 * its cookie, then lists and kicks that device through MdeviceApiNew. Each SDK call's answer is
 * caught in an AtomicReference and awaited on the main looper. The end checks both sides: the list
 * shrinks to one, and the kicked cookie no longer gets user info.
 */
package com.iqiyi.passportsdk.mdevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;

/**
 * The account's online devices (what the online-device pages call): this device and another one
 * logged in to the same account are listed; logging the other one out first asks for the phone's
 * SMS code (P00159), then ends that device's session.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDeviceTest extends PassportStandInTestBase {

    private static final String PHONE = "13400134000";

    /**
     * Idles the main looper and sleeps 10 ms per round, for at most 3000 rounds (about 30
     * seconds), returning null when nothing came.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 3000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private OnlineDeviceInfoNew devices() throws InterruptedException {
        AtomicReference<OnlineDeviceInfoNew> list = new AtomicReference<>();
        MdeviceApiNew.getOnlineDevice(new RequestCallback<OnlineDeviceInfoNew>() {
            @Override
            public void onSuccess(OnlineDeviceInfoNew info) {
                list.set(info);
            }

            @Override
            public void onFailed(Object error) {
                // An empty info object ends the wait on failure, and its code then fails the
                // A00000 check.
                list.set(new OnlineDeviceInfoNew());
            }
        });
        return await(list);
    }

    private String kick(OnlineDeviceInfoNew.Device device, String code) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        // Passes this device's auth cookie along with the target's id and type; the code may be
        // null, which is how the first kick draws the P00159 answer.
        MdeviceApiNew.kickDevice(device.deviceId, device.deviceType, code, PHONE, PassportAccountInfo.getAuthCookie(),
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        answer.set(json.optString("code"));
                    }

                    @Override
                    public void onFailed(Object error) {
                        answer.set("network");
                    }
                });
        return await(answer);
    }

    @Test
    public void anotherDeviceIsListedAndLoggedOutAfterTheSmsCheck() throws Exception {
        startSdk();
        signIn(PHONE);
        // A code is sent and at once used in a login through the server's endpoints, giving the
        // second session and its cookie.
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        String otherCookie = new JSONObject(post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build()))
                .getJSONObject("data").getString("authcookie");

        OnlineDeviceInfoNew online = devices();
        assertEquals("A00000", online.code);
        assertEquals(2, online.deviceList.size());
        // The test doesn't rely on list order: whichever entry is not marked current (isCurrent 1)
        // is the other device.
        OnlineDeviceInfoNew.Device other = online.deviceList.get(0).isCurrent == 1 ? online.deviceList.get(1) : online.deviceList.get(0);
        assertEquals(0, other.isCurrent);

        assertEquals("P00159", kick(other, null));
        // A fresh code is requested before the second kick, and that one is passed.
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        assertEquals("A00000", kick(other, server.passport().smsCode(PHONE)));

        assertEquals(1, devices().deviceList.size());
        // The kicked session's cookie now gets A00001 from the user-info endpoint instead of
        // A00000.
        assertEquals("A00001", new JSONObject(post("/apis/user/info.action",
                new FormBody.Builder().add("authcookie", otherCookie).build())).getString("code"));
    }
}
