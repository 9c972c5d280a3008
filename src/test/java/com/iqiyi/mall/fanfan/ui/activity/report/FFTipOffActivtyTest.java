/*
 * Robolectric tests of the report form, run against the `server` held by the base class. Each test
 * builds the activity with a "param" bundle holding "type" and, in two of them, "relateid". It
 * then taps views and polls with await until one of these shows the outcome: the server's
 * "reports" table, the finishing flag, a started intent or the latest toast. The first test files
 * a picked reason and expects the success page. The other two expect the failure string and an
 * open form, once for a request the server refuses and once for a server nobody answers.
 */
package com.iqiyi.mall.fanfan.ui.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: report a content (pick a reason, submit, the form closes for the success page; a report the server refuses keeps the form). */
@RunWith(RobolectricTestRunner.class)
public class FFTipOffActivtyTest extends FanApiTestBase {

    @Test
    public void aReasonIsNeededAndThePickedOneIsFiled() throws Exception {
        // The activity takes its arguments from this bundle under the "param" extra, not from
        // separate extras.
        Bundle param = new Bundle();
        param.putString("type", "1");
        param.putString("relateid", "c9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFTipOffActivty.class).putExtra("param", param);
        FFTipOffActivty activity = Robolectric.buildActivity(FFTipOffActivty.class, intent).setup().get();

        // The count is read before any tap, so the new report is the row at index `before` even
        // when earlier tests left rows in the shared table.
        int before = server.fan().table("reports").size();
        activity.findViewById(R.id.btn_report).performClick();
        // No reason is chosen yet, so this tap must leave the form open.
        assertTrue(!activity.isFinishing());

        // The third reason button is expected to arrive on the server as classification "3".
        activity.findViewById(R.id.rb_content_3).performClick();
        activity.findViewById(R.id.btn_report).performClick();
        // The report is sent asynchronously, so the table is polled instead of read at once.
        await(() -> server.fan().table("reports").size() > before);
        JsonObject report = server.fan().table("reports").get(before).getAsJsonObject();
        assertEquals("c9", report.get("relatedId").getAsString());
        assertEquals("3", report.get("classification").getAsString());
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // A one-slot array lets the lambda keep the intent it found, because
        // getNextStartedActivity hands each intent out once.
        Intent[] success = new Intent[1];
        await(() -> (success[0] = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FFRepotSuccessActivity.class.getName(), success[0].getComponent().getClassName());
        // The success page is built and destroyed to check that it sets up from the intent it was
        // given.
        Robolectric.buildActivity(FFRepotSuccessActivity.class, success[0]).setup().destroy(); // the success page opens
    }

    @Test
    public void aReportTheServerRefusesKeepsTheForm() throws Exception {
        Bundle param = new Bundle();
        param.putString("type", "2"); // no related id: nothing to report
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFTipOffActivty.class).putExtra("param", param);
        FFTipOffActivty activity = Robolectric.buildActivity(FFTipOffActivty.class, intent).setup().get();
        // A reason is picked so that the refusal comes from the server and not from the form's own
        // check.
        activity.findViewById(R.id.rb_content_1).performClick();
        activity.findViewById(R.id.btn_report).performClick();
        String failed = activity.getString(R.string.str_report_failed);
        // The toast has its own layout, so its text is read from the common library's message
        // view.
        await(() -> {
            android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
            return t != null && failed.contentEquals(((android.widget.TextView) t.getView().findViewById(com.iqiyi.mall.common.R.id.message)).getText());
        });
        assertTrue(!activity.isFinishing());
        // Null here means that no success page was started.
        assertEquals(null, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReportThatCannotBeSentSaysSo() throws Exception {
        System.setProperty("api.base.url", "http://127.0.0.1:1/"); // nothing listens there
        // Drops the API clients already built, so requests after this point use the new base URL.
        dropApiClients();
        Bundle param = new Bundle();
        param.putString("type", "1");
        param.putString("relateid", "c9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFTipOffActivty.class).putExtra("param", param);
        FFTipOffActivty activity = Robolectric.buildActivity(FFTipOffActivty.class, intent).setup().get();
        shown(activity.getWindow().getDecorView(), ""); // laid out on the phone's screen
        Thread.sleep(1100); // the app drops the same toast as the last one within 1 s (an earlier report's)
        launcher.Launch.tap(activity.findViewById(R.id.rb_content_3));
        launcher.Launch.tap(activity.findViewById(R.id.btn_report));
        String failed = activity.getString(R.string.str_report_failed);
        // The failure string is read from resources, so the check holds in any language the app
        // ships.
        await(() -> failed.equals(lastToast()));
        assertEquals(failed, lastToast()); // not dropped without a word
        assertTrue(!activity.isFinishing());
    }
}
