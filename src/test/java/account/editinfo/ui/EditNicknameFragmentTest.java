/*
 * Works the nickname and self-intro editors through the edit-profile page (account action 2) as a
 * user would. Each test taps the row, waits for the editor's field, types, then taps the title
 * bar's right text to save. The success tests poll the server's profile until the value appears.
 * The failure tests point the passport host at an unreachable address only for the save tap, then
 * inspect what the page still shows.
 */
package account.editinfo.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.exui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;

/**
 * The nickname page, opened from the edit-profile page's nickname row (and as the self-intro page from its
 * intro row): the nickname (the self-intro) typed in is saved at the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditNicknameFragmentTest extends AccountPageTestBase {

    @Test
    public void typedNicknameIsSavedOnTheServer() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();
        activity.findViewById(R.id.nickname_layout).performClick();
        // The editor opens asynchronously, so the main looper is idled until its field exists, up
        // to 100 rounds.
        idleUntil(() -> activity.findViewById(R.id.psdk_et_nickname) != null, 100);

        ((EditText) activity.findViewById(R.id.psdk_et_nickname)).setText("Nick-2026");
        activity.getRightTextView().performClick();
        idleUntil(() -> {
            try {
                // Any exception, such as no profile reply yet, counts as not saved; the wait ends
                // early only once the server holds the typed nickname.
                return serverProfile().has("nickname") && "Nick-2026".equals(serverProfile().getString("nickname"));
            } catch (Exception e) {
                return false;
            }
        }, 300);

        assertEquals("Nick-2026", serverProfile().getString("nickname"));
        // The local signed-in user is updated separately from the server, so it gets its own wait
        // before its name is asserted.
        idleUntil(() -> "Nick-2026".equals(AppContext.getUserInfo().getLoginResponse().uname), 100);
        assertEquals("Nick-2026", AppContext.getUserInfo().getLoginResponse().uname);
        controller.destroy();
    }

    @Test
    public void typedSelfIntroIsSavedOnTheServer() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(2, null);
        PhoneAccountActivity activity = controller.get();
        activity.findViewById(R.id.sign_layout).performClick();
        idleUntil(() -> activity.findViewById(R.id.psdk_et_self_intro) != null, 100);
        ((EditText) activity.findViewById(R.id.psdk_et_self_intro)).setText("Fan of the stars");
        activity.getRightTextView().performClick();
        idleUntil(() -> {
            try {
                // Only presence is awaited; the value is checked by the assertion below, so a
                // wrong value still ends the wait at once and then fails.
                return serverProfile().has("self_intro");
            } catch (Exception e) {
                return false;
            }
        }, 300);
        assertEquals("Fan of the stars", serverProfile().getString("self_intro"));
        controller.destroy();
    }

    /** Types the text into the page of the row and saves it to a port where no server listens; later requests reach the stand-in. */
    private PhoneAccountActivity saveFailingOnTheNetwork(int row, int field, String text) {
        PhoneAccountActivity activity = openAccountPage(2, null).get();
        activity.findViewById(row).performClick();
        idleUntil(() -> activity.findViewById(field) != null, 100);
        ((EditText) activity.findViewById(field)).setText(text);
        // The host is swapped only around the click, which relies on the save request taking its
        // host during performClick. Later requests, serverProfile included, go to base again.
        System.setProperty(PassportHost.PROPERTY, "http://127.0.0.1:1/");
        activity.getRightTextView().performClick();
        System.setProperty(PassportHost.PROPERTY, base + "/");
        // There is nothing to wait for here, so all 100 rounds run, giving the failed reply time
        // to be handled.
        idleUntil(() -> false, 100);
        return activity;
    }

    @Test
    public void nicknameSaveFailingOnTheNetworkOffersNicknames() {
        PhoneAccountActivity activity = saveFailingOnTheNetwork(R.id.nickname_layout, R.id.psdk_et_nickname, "Nick-2026");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.psdk_ll_nick_rec).getVisibility());
        // After the failed save, the page shows the nickname suggestion area and its list holds
        // four entries.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.psdk_nick_rec)).getAdapter().getItemCount());
    }

    @Test
    public void selfIntroSaveFailingOnTheNetworkKeepsThePage() {
        PhoneAccountActivity activity = saveFailingOnTheNetwork(R.id.sign_layout, R.id.psdk_et_self_intro, "Fan of the stars");

        // The typed text is still in the editor, so the failure neither closed the page nor
        // cleared the field.
        assertEquals("Fan of the stars", ((EditText) activity.findViewById(R.id.psdk_et_self_intro)).getText().toString());
    }
}
