/*
 * Unit-tests SmsCodeViewHolder over the inflated lite verify layout in a bare Robolectric
 * activity, with a LoginHost stub that counts its calls. Filling four digits and then two more
 * checks that currentIndex advances with each digit, that the boxes hold the digits in order, and
 * that the host is told exactly once when the sixth digit lands. Clicking the resend button must
 * reach onResendClick.
 */
package app.smslogin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.psdk.baseui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The six SMS-code boxes of the verify page: a pasted code spreads over the boxes, the sixth digit submits, the resend button asks the host. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeViewHolderTest {

    /**
     * Call counters kept as fields so the anonymous LoginHost can change them.
     */
    private int submits;
    private int resends;

    @Test
    public void codeFillsBoxesSubmitsOnSixthDigitAndResendGoesToHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = View.inflate(activity, R.layout.psdk_lite_verify_sms, null);
        SmsCodeViewHolder holder = new SmsCodeViewHolder(root, new LoginHost() {
            @Override
            public void onResendClick() {
                resends++;
            }

            @Override
            public void onSubmitClick(View view) {
            }

            // The completion count is kept here: none after four digits, exactly one after six.
            @Override
            public void isBindPhoneMode() {
                submits++;
            }
        });

        // fillCode continues from currentIndex: "4815" fills boxes 0 to 3 and leaves the index at
        // 4, then "26" fills boxes 4 and 5 and brings it to 6.
        holder.fillCode("4815");
        assertEquals(4, holder.currentIndex);
        assertEquals(0, submits);
        assertEquals("4815", digits(holder));

        holder.fillCode("26");
        assertEquals(6, holder.currentIndex);
        assertEquals(1, submits);
        assertEquals("481526", digits(holder));

        holder.verifyCodeButton.performClick();
        assertEquals(1, resends);
    }

    /**
     * Joins the text of codeInputs in order, so the result shows which digit went into which box.
     */
    private static String digits(SmsCodeViewHolder holder) {
        StringBuilder sb = new StringBuilder();
        for (EditText et : holder.codeInputs) {
            sb.append(et.getText());
        }
        return sb.toString();
    }
}
