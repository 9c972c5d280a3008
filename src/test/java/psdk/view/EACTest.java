package psdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The e-mail field of the password pages: typed text is offered with the mail domains that fit it. */
@RunWith(RobolectricTestRunner.class)
public class EACTest {

    private static List<String> offered(EAC field) {
        ListAdapter adapter = field.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    @Test
    public void typedNameIsOfferedWithTheDomainsThatFitIt() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        EAC field = new EAC(host.get(), null);
        host.get().setContentView(field);

        // a name alone gets every domain, after the text itself (the field's first change, taken as its initial
        // text, opens no list)
        field.getText().append("ann");
        List<String> all = offered(field);
        assertEquals("ann", all.get(0));
        assertEquals("ann@qq.com", all.get(1));
        assertEquals(16, all.size());
        assertFalse(field.isPopupShowing());

        // a started domain keeps only the domains holding what was typed after the @, in a list shown under the field
        field.getText().append("@yah");
        assertEquals("[ann@yah, ann@yahoo.com, ann@yahoo.com.cn, ann@yahoo.cn]", offered(field).toString());
        assertTrue(field.isPopupShowing());

        // a whole address matching one domain offers nothing more
        field.getText().clear();
        field.getText().append("ann@qq.com");
        assertEquals(0, offered(field).size());

        // after text the page sets itself, the next change opens no list
        field.setText("bob@163.com");
        field.dismissDropDown();
        field.getText().append("x");
        assertFalse(field.isPopupShowing());
        host.pause().stop().destroy();
    }
}
