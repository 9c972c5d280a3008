package app.profile.nickname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.ModuleManager;

import account.AccountPageTestBase;
import app.login.impl.LoginImplInitializer;

/**
 * The lite screen's profile guide (action 32) for an account whose only gap is its avatar: the
 * single-avatar page takes a camera photo, cropped as the page asks, and its save uploads it with
 * the session the app's passport module hands out; the stand-in makes it the account's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadFragmentTest extends AccountPageTestBase {

    private ActivityController<LiteAccountActivity> controller;

    @Before
    public void guideOnForAnAccountWithoutAvatar() {
        LoginImplInitializer.init();
        // The save uploads with the session the passport module hands out, so the module is
        // registered under "passport" before the guide opens.
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        PassportPrefs.setOpenUserinfoGuide(ApplicationProvider.getApplicationContext(), true);
        // Nickname complete and icon incomplete is what makes the guide open the single-avatar
        // page, not the nickname-and-avatar page that both flags incomplete lead to.
        PassportPrefs.setNickIncompleteFlag(false);
        PassportPrefs.setIconIncompleteFlag(true);
    }

    @After
    public void closeScreen() {
        closeProfileGuide(controller);
        // Resets the icon flag that setup turned on.
        PassportPrefs.setIconIncompleteFlag(false);
    }

    /** The device's camera and cropper answer the page's intents. */
    private static void deviceCameraAndCropper() {
        // Robolectric resolves intents only against activities known to its package manager, so
        // one fake activity is added and given two filters.
        ShadowPackageManager device = shadowOf(ApplicationProvider.getApplicationContext().getPackageManager());
        ComponentName camera = new ComponentName("device.camera", "device.camera.Capture");
        device.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        device.addIntentFilterForActivity(camera, capture);
        try {
            // The crop filter carries an image MIME type and the file scheme, so it matches only
            // crop intents with file data of an image type. The typed constructor declares
            // MalformedMimeTypeException, which is rethrown unchecked because the type here is
            // fixed.
            IntentFilter crop = new IntentFilter("com.android.camera.action.CROP", "image/*");
            crop.addCategory(Intent.CATEGORY_DEFAULT);
            crop.addDataScheme("file");
            device.addIntentFilterForActivity(camera, crop);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
    }

    private Fragment page(String tag) {
        // Waits, with a limit of 300, for the fragment with this tag to be attached, then asserts
        // it exists, using the tag as the failure message.
        idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag(tag) != null, 300);
        Fragment page = controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, page);
        return page;
    }

    @Test
    public void takenPhotoIsSavedAsTheAccountsIcon() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        deviceCameraAndCropper();
        LiteAccountActivity.start(app, 32);
        // LiteAccountActivity.start only records the launch intent on the shadow application; the
        // activity is built from that recorded intent, so the extras set by start are kept.
        controller = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // The avatar opens the photo chooser, whose left option is the camera.
        // answerCameraAndCropper then returns results for the pending camera and crop requests
        // before save is pressed on the avatar page.
        page("LiteSingeAvatarUI").getView().findViewById(R.id.psdk_half_info_avatar).performClick();
        page("LitePhotoSelectUI").getView().findViewById(R.id.psdk_half_info_images_left).performClick();
        answerCameraAndCropper(controller.get());
        page("LiteSingeAvatarUI").getView().findViewById(R.id.psdk_half_info_save).performClick();
        String[] icon = {uploadedIcon()};

        assertTrue(icon[0], icon[0].startsWith(base + "/passport_headpic/"));
        assertEquals(icon[0], AppContext.getUserInfo().getLoginResponse().icon);
    }
}
