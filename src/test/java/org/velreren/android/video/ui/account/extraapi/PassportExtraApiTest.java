/*
 * Calls PassportExtraApi directly, with no screen, and collects each asynchronous answer in an
 * AtomicReference through into(). into() turns both success and failure into one recorded value,
 * which await() polls for. The city list is fetched, parsed into the static Province and City
 * caches, and a province and city are selected; their codes are then saved and read back from the
 * server. Because those caches are static, clearCityCaches empties them before each test, and a
 * second fetch while both lists are held answers with no data.
 */
package org.velreren.android.video.ui.account.extraapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.psdk.base.AppContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;

/**
 * Editing the profile's city: the city list of the sign-in stand-in fills the picker (provinces,
 * and the cities of the selected province), the chosen codes are saved with the user's authcookie
 * ("success"), and a save the server refuses answers "code#msg", which the pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportExtraApiTest extends PassportStandInTestBase {

    @Before
    public void clearCityCaches() {
        // Both lists are static, so entries left by an earlier test would double the sizes
        // asserted below or let the first fetch skip the server.
        Province.provinces.clear();
        City.cityList.clear();
    }

    /**
     * Polls up to 500 rounds of 10 ms (about 5 s), idling the main looper so callbacks posted to
     * it run. It returns null if nothing arrived, and the caller's cast or assertion then fails on
     * that null.
     */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    private static <T> RequestCallback<T> into(AtomicReference<Object> answer) {
        return new RequestCallback<T>() {
            @Override
            public void onSuccess(T data) {
                // A null payload is stored as "cached" because a stored null would look like no
                // answer and keep await waiting.
                answer.set(data == null ? "cached" : data);
            }

            @Override
            public void onFailed(Object error) {
                // The "failed " prefix keeps a refusal distinct from a success payload, and it
                // shows the error in the assertion message.
                answer.set("failed " + error);
            }
        };
    }

    @Test
    public void cityListFillsThePickerAndTheChosenCityIsSaved() throws Exception {
        signIn("13800138000");

        AtomicReference<Object> list = new AtomicReference<>();
        PassportExtraApi.getCityList2(into(list));
        JSONObject data = (JSONObject) await(list);
        // Both parse calls read the same JSONObject, one for provinces and one for the cities held
        // by City.
        Province.parse(data);
        City.parse(data);
        assertEquals(2, Province.provinces.size());
        // Selecting the second province narrows City.cities to that province's two cities, and the
        // second of them is chosen for the save.
        Province.select(Province.provinces.get(1));
        assertEquals(2, City.cities.size());
        assertEquals("深圳", City.cities.get(1).name);
        City.select(City.cities.get(1));

        AtomicReference<Object> saved = new AtomicReference<>();
        // Empty strings go in the other fields; only the province and city codes from the
        // selections above carry values.
        PassportExtraApi.updateUserInfo("", "", "", Province.selectedProvince.code, City.selectedCity.code, "", into(saved));
        assertEquals("success", await(saved));
        // The read-back uses the current login's cookie_qencry, the cookie kept from sign-in.
        String cookie = AppContext.getCurrentUser().getLoginResponse().cookie_qencry;
        JSONObject info = new JSONObject(post("/apis/user/info.action", new FormBody.Builder().add("authcookie", cookie).build()));
        assertEquals("4403", info.getJSONObject("data").getJSONObject("userinfo").getString("city"));

        // both lists held: the picker is filled without asking the server again
        AtomicReference<Object> again = new AtomicReference<>();
        PassportExtraApi.getCityList2(into(again));
        // No await here: the answer is asserted as already set, because with both lists held the
        // callback runs before getCityList2 returns.
        assertEquals("cached", again.get());
    }

    @Test
    public void aRefusedSaveAnswersCodeAndMessage() throws Exception {
        signIn("13800138001");
        // Overwriting the cookie of the signed-in user makes the server refuse the nickname save
        // that follows.
        AppContext.getCurrentUser().getLoginResponse().cookie_qencry = "expired-cookie";
        AtomicReference<Object> saved = new AtomicReference<>();
        PassportExtraApi.updateNickname("新名字", into(saved));
        String answer = (String) await(saved);
        // The full answer is the assertion message, so a different code shows up in the failure.
        assertTrue(answer, answer.startsWith("A00001#"));
    }
}
