/*
 * Builds alerts through GeneralAlertDialog.Builder subclasses under Robolectric and checks the
 * shown dialog through its layout ids. One test wires a single listener to both buttons and checks
 * which button constant a confirm click delivers. The other fixes the screen through a qualifier
 * and compares the content area's height for a long and a short message. The main looper is idled
 * after each show and click, because the dialog's work is posted there.
 */
package org.velreren.basecore.widget.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.context.QyContext;
import org.velreren.widget.R;

import java.util.ArrayList;
import java.util.List;

/** An alert dialog shows its title, message and buttons; a button reports itself and closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class GeneralAlertDialogTest {

    @Test
    public void showsTextsAndReportsTheClickedButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app sets its context at start; the dialogs look their tag ids up through it.
        QyContext.setAppContext(activity.getApplicationContext());
        final List<Integer> clicked = new ArrayList<>();
        // One listener serves both buttons; the which value it records is what tells them apart.
        DialogInterface.OnClickListener listener = (dialog, which) -> clicked.add(which);
        // Held as the base Builder so only the shared setters are used; show() is not declared to
        // return GeneralAlertDialog, hence the cast.
        GeneralAlertDialog.Builder builder = new TwoButtonAlertDialog.TwoButtonAlertBuilder(activity);
        builder.setTitle("Delete");
        builder.setMessage("Delete this item?");
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("Cancel", listener);
        GeneralAlertDialog dialog = (GeneralAlertDialog) builder.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Delete this item?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Button confirm = dialog.findViewById(R.id.confirm_btn);
        Button cancel = dialog.findViewById(R.id.cancel_btn);
        assertEquals("OK", confirm.getText().toString());
        assertEquals("Cancel", cancel.getText().toString());
        // No neutral text was set, so the neutral button is taken out of the layout.
        assertEquals(View.GONE, dialog.findViewById(R.id.neutral_btn).getVisibility());

        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked.size());
        // A single entry equal to BUTTON_POSITIVE shows that the confirm button reported itself
        // once and the cancel button did not.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicked.get(0));
        assertFalse(dialog.isShowing());
    }

    /**
     * The qualifier fixes a 360 x 1200 dp screen at mdpi, where 1 dp is 1 px, so the 340 dp cap
     * reads back as exactly 340 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp-mdpi")
    public void aLongMessageIsHeldTo340dp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QyContext.setAppContext(activity.getApplicationContext());
        StringBuilder message = new StringBuilder();
        // Eighty lines of text are far taller than 340 dp, so the content area must stop at the
        // cap.
        for (int i = 0; i < 80; i++) {
            message.append("line ").append(i).append('\n');
        }
        GeneralAlertDialog.Builder builder = new OneButtonAlertDialog.OneButtonAlertBuilder(activity);
        builder.setMessage(message.toString());
        builder.setPositiveButton("OK", (dialog, which) -> { });
        GeneralAlertDialog dialog = (GeneralAlertDialog) builder.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(340, dialog.findViewById(R.id.ll_content).getHeight());

        // a short one keeps its own height
        GeneralAlertDialog.Builder shortOne = new OneButtonAlertDialog.OneButtonAlertBuilder(activity);
        shortOne.setMessage("one line");
        shortOne.setPositiveButton("OK", (d, which) -> { });
        GeneralAlertDialog small = (GeneralAlertDialog) shortOne.show();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-line message stays below the cap, showing the limit only trims and never pads.
        assertTrue(small.findViewById(R.id.ll_content).getHeight() < 340);
    }
}
