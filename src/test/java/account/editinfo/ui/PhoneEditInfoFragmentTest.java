package account.editinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.psdk.exui.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;

/** The edit-profile page (account action 2): the gender and the birthday picked are saved at the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEditInfoFragmentTest extends AccountPageTestBase {

    @Test
    public void pickedGenderIsSavedOnTheServer() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();

        activity.findViewById(R.id.sex_layout).performClick();
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.boy).performClick();
        popup.getContentView().findViewById(R.id.tv_sexy_ok).performClick();
        idleUntil(() -> {
            try {
                return serverProfile().has("gender");
            } catch (Exception e) {
                return false;
            }
        }, 300);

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
}
