/*
 * Opens the edit-profile page for the signed-in account and works each control as a user would.
 * The result is then read back from the server's profile or from the page's views. Where a test
 * needs profile values, they are seeded through update_info before the page opens. Pickers are
 * found as popup windows through Robolectric's application shadow, and the avatar test registers
 * fake device activities for capture and crop. idleUntil stops at its condition or after its
 * rounds without failing, so the assertions that follow decide each outcome.
 */
package account.editinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.exui.R;

import psdk.view.PDV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;
import android.widget.TextView;
import com.iqiyi.passportsdk.PassportModuleV2;
import org.velreren.video.module.icommunication.ModuleManager;

/** The edit-profile page (account action 2): the gender, birthday, city and avatar picked are saved at the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEditInfoFragmentTest extends AccountPageTestBase {

    /** The passport module the app's start registers (PassportBootstrap), in place of the test base's dummy. */
    @Before
    public void registerAppPassportModule() {
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
    }

    /** The page loads the signed-in user's profile through the app's passport module (action 204, no key: the session's authcookie). */
    @Test
    public void pageShowsTheSignedInUsersProfile() throws Exception {
        // The birthday is seeded as epoch millis of the day at the JVM's default time zone; the
        // page must turn it back into the same yyyy-MM-dd text.
        String birthday = String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse("1990-05-04").getTime());
        post("/apis/user/update_info.action", new okhttp3.FormBody.Builder().add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie())
                .add("nickname", "Fan Editor").add("gender", "0").add("birthday", birthday).build());
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();
        TextView nickname = activity.findViewById(R.id.tv_nickname);
        // The nickname arrives with the asynchronous profile load. The gender and birthday labels
        // are read only once it shows, so all three come from the same loaded profile.
        idleUntil(() -> "Fan Editor".contentEquals(nickname.getText()), 300);
        assertEquals("Fan Editor", nickname.getText().toString());
        // The seeded gender 0 must show as the female label.
        assertEquals(activity.getString(R.string.psdk_edit_info_female), ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("1990-05-04", ((TextView) activity.findViewById(R.id.tv_birth)).getText().toString());
        controller.destroy();
    }

    @Test
    public void pickedGenderIsSavedOnTheServer() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();

        activity.findViewById(R.id.sex_layout).performClick();
        // The popup is read right after the click, so the test expects the click to show it
        // synchronously.
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.boy).performClick();
        // Picking the option saves nothing by itself; the confirm button sends it.
        popup.getContentView().findViewById(R.id.tv_sexy_ok).performClick();
        idleUntil(() -> {
            try {
                return serverProfile().has("gender");
            } catch (Exception e) {
                return false;
            }
        }, 300);

        // The boy option is stored as gender 1.
        assertEquals("1", serverProfile().getString("gender"));
        controller.destroy();
    }

    @Test
    public void pickedBirthdayIsSavedOnTheServer() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();
        activity.findViewById(R.id.birth_layout).performClick();
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(1995, 2, 8);
        popup.getContentView().findViewById(R.id.tv_sexy_ok).performClick();
        idleUntil(() -> {
            try {
                return serverProfile().has("birthday");
            } catch (Exception e) {
                return false;
            }
        }, 300);
        // kept at the server as the date's millis (the device's day)
        assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse("1995-03-08").getTime()),
                serverProfile().getString("birthday"));
        controller.destroy();
    }

    /** Taps the row of the picker list that reads text (the list laid out in the window's size first). */
    private static void tapRow(View popup, int list, String text) {
        // A measure and layout at a phone-sized window give the RecyclerView a size. Without one
        // it creates no child rows for getChildAt to find. This runs again on every call, so a
        // list filled by an earlier tap is laid out before it is searched.
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, 1080, 1920);
        RecyclerView rows = popup.findViewById(list);
        // Only rows already laid out are searched, so a row below the 1920-pixel height is not
        // found and the test fails with the error below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.tv_city);
            if (text.contentEquals(row.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The city row appears once the province/city lists are fetched after the profile; the picked city is saved and shown. */
    @Test
    public void pickedCityIsSavedOnTheServerAndShown() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();
        View cityRow = activity.findViewById(R.id.city_layout);
        // The row is awaited for up to 300 rounds, since clicking it while hidden opens no picker.
        idleUntil(() -> cityRow.getVisibility() == View.VISIBLE, 300);

        cityRow.performClick();
        View popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow().getContentView();
        // The province is tapped first and the city second, each through its own list, before
        // confirming.
        tapRow(popup, R.id.rv_prov, "广东");
        tapRow(popup, R.id.rv_city, "深圳");
        popup.findViewById(R.id.tv_sexy_ok).performClick();
        idleUntil(() -> {
            try {
                return serverProfile().has("city");
            } catch (Exception e) {
                return false;
            }
        }, 300);
        // the page takes the saved city in once its "saved" note has closed (a second later)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        TextView city = activity.findViewById(R.id.tv_city);

        // The label joins the province and city names with one space.
        assertEquals("广东 深圳", city.getText().toString());
        // The server stores the picked rows as these province and city codes, not as their names.
        assertEquals("44", serverProfile().getString("province"));
        assertEquals("4403", serverProfile().getString("city"));
        controller.destroy();
    }

    /** An activity of the device that answers the intent (the gallery, the cropper). */
    private static void deviceAnswers(Intent intent) {
        // A ResolveInfo registered for the exact intent makes the package manager report a
        // handler, so the page can start the camera or cropper. The package and class named here
        // are only what that lookup returns.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "device.gallery";
        app.activityInfo.name = "device.gallery.Pick";
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** A photo taken with the camera is cropped as the page asks, uploaded to the stand-in, made the account's icon and shown. */
    @Test
    public void takenAvatarIsUploadedAndShown() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Granting the camera permission up front lets the page go straight to the capture intent
        // without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        deviceAnswers(new Intent("android.media.action.IMAGE_CAPTURE"));
        // the cropper is asked for the page's picture file
        deviceAnswers(new Intent("com.android.camera.action.CROP").setDataAndType(
                AvatarFileUtils.tempImageUri(app, AvatarFileUtils.tempImagePath(app, "EditPersonalTemp")), "image/*"));
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();
        activity.findViewById(R.id.psdk_ll_avatar_real).performClick();
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null, 300);
        // The popup is awaited because the avatar menu opens after the click. Its first choice
        // starts the capture intent registered above.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.avatar_popup_menu_choice_one).performClick();

        answerCameraAndCropper(activity);
        // uploadedIcon waits up to 500 rounds for the server's icon to equal the local user's
        // icon, then returns it.
        String[] icon = {uploadedIcon()};

        // The URL must sit under the server's passport_headpic path at base, which shows the
        // upload reached this server.
        assertTrue(icon[0], icon[0].startsWith(base + "/passport_headpic/"));
        assertEquals(icon[0], AppContext.getUserInfo().getLoginResponse().icon);
        // The avatar view's controller text must contain the URL, showing the new icon was handed
        // to the view for loading.
        assertTrue(String.valueOf(((PDV) activity.findViewById(R.id.iv_avatar)).getController()).contains(icon[0]));
        controller.destroy();
    }

    /** Only the back key asks to finish the profile for the VIP guide (on by default); a volume key leaves the page be. */
    @Test
    public void onlyTheBackKeyAsksForTheMissingBirthday() throws Exception {
        // Only gender is seeded, so birthday is the profile field still missing when the page
        // opens.
        post("/apis/user/update_info.action", new okhttp3.FormBody.Builder().add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie())
                .add("gender", "1").build());
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();
        // Waiting for the male label, which is seeded gender 1, makes sure the profile has loaded
        // before any key is sent.
        idleUntil(() -> activity.getString(R.string.psdk_edit_info_male).contentEquals(((TextView) activity.findViewById(R.id.tv_sex)).getText()), 300);
        // The expected prompt is built from the page's own resources, with the birthday field's
        // name filled in.
        String ask = activity.getString(R.string.psdk_complete_user_info_and_get_vip, activity.getString(R.string.psdk_edit_info_birthday));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idleUntil(() -> false, 5);
        // A null dialog passes too: after the volume key there must be no dialog, or one that does
        // not show the prompt.
        assertFalse(ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ask));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(() -> false, 5);
        // After back, a dialog showing the prompt must exist; a null dialog here ends in an
        // exception rather than a false.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ask));
        controller.destroy();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the string. isShown
     * also requires every ancestor to be visible and attached, so hidden parts of a dialog do not
     * match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The loop condition repeats the instanceof check, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
