package app.profile.nickname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.AccountPageTestBase;
import app.login.impl.LoginImplInitializer;

/**
 * The lite screen's profile guide after login (action 32, with the guide switched on by the app's
 * settings): an account with neither nickname nor avatar gets the nickname-and-avatar page; the
 * nickname typed and saved reaches the sign-in stand-in and the signed-in user; one too short is
 * refused on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NicknameInfoUITest extends AccountPageTestBase {

    /**
     * Held in a field so closeScreen can close the activity openGuide built.
     */
    private ActivityController<LiteAccountActivity> controller;

    @Before
    public void guideOnForAnAccountWithoutNickname() {
        LoginImplInitializer.init();
        PassportPrefs.setOpenUserinfoGuide(ApplicationProvider.getApplicationContext(), true);
        PassportPrefs.setNickIncompleteFlag(true);
        PassportPrefs.setIconIncompleteFlag(true);
    }

    @After
    public void closeScreen() {
        closeProfileGuide(controller);
    }

    private View openGuide() {
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 32);
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(LiteAccountActivity.class, started).setup();
        // The page is not attached at once after setup, so the test idles until the tag is found,
        // with a limit of 300, before taking the page's view.
        idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("LiteEditInfoUINew") != null, 300);
        Fragment page = controller.get().getSupportFragmentManager().findFragmentByTag("LiteEditInfoUINew");
        assertNotNull(page);
        return page.getView();
    }

    @Test
    public void savedNicknameReachesTheAccount() throws Exception {
        View page = openGuide();
        ((EditText) page.findViewById(R.id.psdk_half_info_edit_name)).setText("Nick-2026");

        page.findViewById(R.id.psdk_half_info_save).performClick();
        idleUntil(() -> "Nick-2026".equals(AppContext.getUserInfo().getLoginResponse().uname), 1000);

        assertEquals("Nick-2026", AppContext.getUserInfo().getLoginResponse().uname);
        assertEquals("Nick-2026", serverProfile().getString("nickname"));
    }

    @Test
    public void tooShortNicknameIsRefusedOnThePage() throws Exception {
        String before = serverProfile().optString("nickname");
        View page = openGuide();
        ((EditText) page.findViewById(R.id.psdk_half_info_edit_name)).setText("ab");

        page.findViewById(R.id.psdk_half_info_save).performClick();

        // No idling follows the click: the refusal toast must already be shown once performClick
        // returns, since "ab" is too short for the page.
        assertEquals(controller.get().getString(R.string.psdk_half_info_nickname_must_be_legal), ShadowToast.getTextOfLatestToast());
        assertEquals(before, serverProfile().optString("nickname"));
    }
}
