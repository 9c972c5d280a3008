/*
 * Starts activities from links that carry a back action, a text and a package. It checks what
 * BackPopLayerManager records, what it hands to QyContextProvider, and which popup it shows. The
 * app context goes to QyContext before the manager's singleton is first asked for. The second test
 * clears that singleton first, so the manager exists before the page opens.
 */
package org.velreren.context.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.context.QyContext;
import org.velreren.context.R;
import org.velreren.context.provider.QyContextProvider;

/**
 * A page opened from another app's link (with its back action and text) keeps them, hands them
 * to the app's other processes through QyContextProvider, and shows the back popup with that text.
 */
@RunWith(RobolectricTestRunner.class)
public class BackPopLayerManagerTest {

    @Test
    public void pageOpenedFromAnotherAppShowsItsBackPopup() {
        // The deeplink value is percent-encoded in the link. The test expects it back in decoded
        // form as info.action.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "fanfan://mall/detail?deeplink=reader%3A%2F%2Fhome&content=Back%20to%20Reader&package=com.example.reader"));
        Activity page = Robolectric.buildActivity(Activity.class, intent).setup().get();
        QyContext.setAppContext(page.getApplication());
        BackPopLayerManager manager = BackPopLayerManager.getInstance();

        // The intent is passed in by hand, then the page's class name is given to showIfAllowed.
        manager.handleIncomingIntent(page, page.getIntent());
        manager.showIfAllowed(page, Activity.class.getName());
        // Idling runs any posted work, so the popup has been shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        BackPopupInfo info = manager.getPopupInfo();
        assertEquals("reader://home", info.action);
        assertEquals("com.example.reader", info.packageName);
        // assertSame requires the very object the manager holds to be the one stored under
        // "backpop_info", not an equal copy.
        assertSame(info, QyContextProvider.getData(page, "backpop_info"));
        PopupWindow popup = shadowOf(page.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The text view is found by its id inside the popup's own content view.
        TextView text = popup.getContentView().findViewById(R.id.popup_content);
        assertEquals("Back to Reader", text.getText().toString());
    }

    @Test
    public void pageOpenedAfterTheManagerExistsHasItsLinkRead() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        QyContext.setAppContext(first.getApplication());
        // Clearing the static field through reflection makes getInstance build a new manager while
        // the first page is already open.
        ReflectionHelpers.setStaticField(BackPopLayerManager.class, "instance", null);
        BackPopLayerManager manager = BackPopLayerManager.getInstance();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "fanfan://mall/detail?deeplink=notes%3A%2F%2Flist&content=Back%20to%20Notes&package=com.example.notes"));
        // Only the launch happens here. handleIncomingIntent is never called, yet the next lines
        // expect the link to have been read.
        Robolectric.buildActivity(Activity.class, intent).setup();

        BackPopupInfo info = manager.getPopupInfo();
        assertEquals("notes://list", info.action);
        assertEquals("com.example.notes", info.packageName);
    }
}
