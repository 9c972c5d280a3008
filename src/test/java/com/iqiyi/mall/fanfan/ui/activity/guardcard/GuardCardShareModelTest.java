/*
 * Guards star 1001 through StarInfoPresenter against the test server, then draws the guard card
 * picture from the answer and checks that it reaches disk. The guard response, given a fixed card
 * number, feeds a GuardCardShareModel built on an activity's decor view. GeneratePictureManager
 * renders that model, writes the file at the model's save path and reports the error and bitmap
 * through a callback.
 */
package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.mall.common.util.SharePicGenerator.GeneratePictureManager;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.GuardStarResponse;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.presenter.StarInfoPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job: guard card (guarding a star gives the card data; the card picture is drawn from it and saved for sharing). */
@RunWith(RobolectricTestRunner.class)
public class GuardCardShareModelTest extends FanApiTestBase {

    @Test
    public void theCardPictureIsDrawnAndSaved() throws Exception {
        // A bare Activity is enough here: it supplies the window whose decor view the model
        // inflates into and the cache directory for the output file.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarReq req = new StarReq();
        req.starId = "1001";
        // A one-slot array lets the anonymous listener hand its response back; the failure
        // callback records nothing, so only a success ends the wait below.
        GuardStarResponse[] got = {null};
        new StarInfoPresenter().guardStar(req, new StarInfoPresenter.GuardStarListener() {
            @Override
            public void returnGuardStarSuccess(GuardStarResponse rsp) {
                got[0] = rsp;
            }

            @Override
            public void returnGuardStarFailed(String msg) {
            }
        });
        await(() -> got[0] != null);
        GuardStarResponse guard = got[0];
        // The server's answer for this guard must carry one guard day.
        assertEquals("1", guard.getGuardDays());
        // A fixed card number lets the check on the drawn view look for known text.
        guard.setIdCardNo("1001000007");
        File file = new File(activity.getCacheDir(), "images/guard_card.png");

        GuardCardShareModel model = new GuardCardShareModel((ViewGroup) activity.getWindow().getDecorView());
        model.setGuardStar(guard);
        model.setSavePath(file.getAbsolutePath());
        Object[] result = new Object[2];
        // The assertions read result straight after this call with no wait, so they hold only if
        // the callback has run by the time generate returns.
        GeneratePictureManager.getInstance().generate(model, (e, bitmap) -> {
            result[0] = e;
            result[1] = bitmap;
        });

        assertNull(result[0]);
        assertNotNull((Bitmap) result[1]);
        // A non-empty file shows the picture was written to the path set on the model, not only
        // drawn into the bitmap.
        assertTrue(file.length() > 0);
        assertTrue(((TextView) model.getView().findViewById(R.id.tv_guardcard_id)).getText().toString().contains("1001000007"));
    }
}
