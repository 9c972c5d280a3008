/*
 * Gathers static helpers for the account screens. Most public methods are thin aliases that
 * forward to a few workers: hideKeyboard, showKeyboard, dismissDialog, the two openPage overloads,
 * verifyForResult, maskPhone, setProtocolText, setFrameWidth and the colour setters. The class
 * holds no state beyond its fixed colours and the activity class name, and most helpers return
 * quietly on a null view or activity instead of throwing. Account pages open by action id in
 * PhoneAccountActivity, started by class name, while token verification opens PWebViewActivity for
 * a result.
 */
package passport.ui.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

/**
 * Shared helpers of the account pages: the soft keyboard, the loading dialog, opening account pages
 * by action id, opening the token verification page for a result, phone display and masking, and
 * the page colours.
 */
public class DialogUtils {
    /**
     * Parsed once when the class loads: the text colour, the secondary tips colour, the accent for
     * buttons and selected options, and the warning colour for exit buttons.
     */
    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final int TIPS_COLOR = Color.parseColor("#999999");
    private static final int ACCENT_COLOR = Color.parseColor("#0BBE06");
    private static final int WARN_COLOR = Color.parseColor("#FF4F4F");
    private static final int PAGE_COLOR = Color.WHITE;

    // ---- soft keyboard ----

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Uses the focused view's window token when there is one, and otherwise the decor view's,
        // so the keyboard still hides when nothing has focus.
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * This and the next four methods only hide the keyboard.
     */
    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void prepareInspect(Activity activity) {
        hideKeyboard(activity);
    }

    public static void resetPageState(Activity activity) {
        hideKeyboard(activity);
    }

    public static void closeAccountPage(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Focuses the view and shows the keyboard for it.
     */
    public static void showKeyboard(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        // Focus is requested first because the input method serves the focused view; SHOW_IMPLICIT
        // leaves the final decision to the system.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftKeyboard(View view, Activity activity) {
        showKeyboard(view, activity);
    }

    public static void setupEditText(View input, Activity activity) {
        showKeyboard(input, activity);
    }

    /**
     * The keyboard opens whenever the input gains focus.
     */
    public static void bindInputListener(final View input, final Activity activity) {
        if (input == null) {
            return;
        }
        // Replaces any focus listener the view already had; losing focus does nothing here, so
        // this listener never hides the keyboard.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(v, activity);
                }
            }
        });
    }

    // ---- loading dialog ----

    public static void dismissDialog(Activity activity) {
        // Only a PBActivity is asked to dismiss its loading; other activities and null are
        // ignored, and the three aliases below behave the same way.
        if (activity instanceof PBActivity) {
            ((PBActivity) activity).dismissLoading();
        }
    }

    public static void dismissDialogs(Activity activity) {
        dismissDialog(activity);
    }

    public static void dismissAll(Activity activity) {
        dismissDialog(activity);
    }

    public static void dismissLoading(Activity activity) {
        dismissDialog(activity);
    }

    // ---- account pages by action id ----

    /** The full-screen account activity, started by name as the lite screen starts itself. */
    private static final String ACCOUNT_PAGE = "org.velreren.android.video.ui.account.PhoneAccountActivity";

    /**
     * Opens PhoneAccountActivity on the page of the action id, with the bundle as its key_bundle.
     */
    public static void openPage(Context context, int actionId, Bundle bundle) {
        Intent intent = new Intent();
        // Starting by class name depends on ACCOUNT_PAGE matching the manifest entry exactly; if
        // the activity's name changes, every page opened here must follow.
        intent.setClassName(context, ACCOUNT_PAGE);
        intent.putExtra("actionid", actionId);
        if (bundle != null) {
            intent.putExtra("key_bundle", bundle);
        }
        // A non-activity context such as an application or a service has no task to start in, so
        // the new activity needs NEW_TASK; when started from an activity it joins the caller's
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A requestCode below 0 starts the page without waiting for a result. checkFinger is the
     * key_check_finger extra.
     */
    public static void openPage(Activity activity, int actionId, boolean checkFinger, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, ACCOUNT_PAGE);
        intent.putExtra("actionid", actionId);
        intent.putExtra("key_check_finger", checkFinger);
        // A requestCode of 0 or more is also put in the "requestCode" extra, and the result
        // returns to this activity's onActivityResult; for example, -1 just starts the page.
        if (requestCode >= 0) {
            intent.putExtra("requestCode", requestCode);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openPageForResult(Activity activity, int actionId, boolean checkFinger, int requestCode) {
        openPage(activity, actionId, checkFinger, requestCode);
    }

    public static void startCode(Activity activity, int actionId, boolean checkFinger, int requestCode) {
        openPage(activity, actionId, checkFinger, requestCode);
    }

    public static void jumpToPage(Context context, int actionId) {
        openPage(context, actionId, null);
    }

    public static void showDialog(Context context, int actionId) {
        openPage(context, actionId, null);
    }

    public static void openSmsUpVerify(Context context, Bundle bundle) {
        openPage(context, 26, bundle); // the upstream-SMS page (VERIFY_UP_SMS)
    }

    // ---- verification page for a result ----

    /**
     * Opens the verification page for the token (or for the phone when there is no token). Its
     * RESULT_OK carries the new token in the "token" extra and the type in inspect_request_type;
     * the result goes to the fragment when one is given.
     */
    private static void verifyForResult(Activity activity, Fragment fragment, int requestCode,
                                        String token, String phone, int type) {
        // A verification page opens only from a PBActivity; for any other activity nothing opens
        // and no result arrives for requestCode.
        if (!(activity instanceof PBActivity)) {
            return;
        }
        // The query always begins with hasWrapper=true, so each later parameter joins with "&".
        // Token and phone are added only when non-empty; for example, token "t1" with no phone
        // gives base?hasWrapper=true&token=t1.
        StringBuilder url = new StringBuilder(QYVerifyConstants.kUrlVerifyH5).append("?hasWrapper=true");
        if (!TextUtils.isEmpty(token)) {
            url.append("&token=").append(token);
        }
        if (!TextUtils.isEmpty(phone)) {
            url.append("&phone=").append(phone);
        }
        PWebViewActivity.launchForResult((PBActivity) activity, fragment, url.toString(), requestCode, type);
    }

    public static void startVerify(Activity activity, String rpage, int requestCode, String token, int type) {
        // No fragment is passed, so the result returns to the activity.
        verifyForResult(activity, null, requestCode, token, null, type);
    }

    /**
     * This method and the four token variants after it forward the token unchanged and never send
     * a phone.
     */
    public static void startVerifyForResult(Activity activity, Fragment fragment, int requestCode, String token, int type) {
        verifyForResult(activity, fragment, requestCode, token, null, type);
    }

    public static void startTokenVerify(Activity activity, Fragment fragment, int requestCode, String token, int type) {
        verifyForResult(activity, fragment, requestCode, token, null, type);
    }

    public static void showSecurityVerify(Activity activity, Fragment fragment, int requestCode, String token, int type) {
        verifyForResult(activity, fragment, requestCode, token, null, type);
    }

    public static void openVerifyPage(Activity activity, Fragment fragment, int requestCode, String token, int type) {
        verifyForResult(activity, fragment, requestCode, token, null, type);
    }

    public static void openSmsVerify(Activity activity, Fragment fragment, int requestCode, String token, int type) {
        verifyForResult(activity, fragment, requestCode, token, null, type);
    }

    public static void showVerifyPage(Activity activity, Fragment fragment, int requestCode) {
        // With neither token nor phone, the URL carries only hasWrapper=true, and the type is 0.
        verifyForResult(activity, fragment, requestCode, null, null, 0);
    }

    public static void showVerifyPage(Activity activity, Fragment fragment, int requestCode, String token, int type) {
        verifyForResult(activity, fragment, requestCode, token, null, type);
    }

    public static void showVerifyDialog(Activity activity, Fragment fragment, int requestCode) {
        verifyForResult(activity, fragment, requestCode, null, null, 0);
    }

    public static void showVerifyDialog(Activity activity, Fragment fragment, int requestCode, String phone, int type) {
        // This method and the two phone variants after it send the phone and leave the token out.
        verifyForResult(activity, fragment, requestCode, null, phone, type);
    }

    public static void showCodeDialog(Activity activity, Fragment fragment, int requestCode, String phone, int type) {
        verifyForResult(activity, fragment, requestCode, null, phone, type);
    }

    public static void jumpToPage(Activity activity, Fragment fragment, int requestCode, String phone, int type) {
        verifyForResult(activity, fragment, requestCode, null, phone, type);
    }

    // ---- phone numbers ----

    /**
     * The phone as shown on the account pages: masked (see maskPhone), so it can be compared with
     * the masked numbers that the carrier and the server hand out.
     */
    public static String formatPhone(String areaCode, String phone) {
        return maskPhone(areaCode, phone);
    }

    public static String formatDisplayPhone(String areaCode, String phone) {
        return maskPhone(areaCode, phone);
    }

    public static String formatPhoneNumber(String areaCode, String phone) {
        return maskPhone(areaCode, phone);
    }

    /**
     * Keeps the first three and the last four digits and puts the mask between them, e.g.
     * 138****5678; a number of seven digits or fewer is not masked. An area code other than 86 goes
     * in front as "+852 ".
     */
    public static String maskPhone(String areaCode, String phone, String mask) {
        if (phone == null) {
            return "";
        }
        // A length above 7 keeps the first three and the last four characters; for example, the
        // 8-character "12345678" gives "123****5678", dropping only the 4.
        String masked = phone.length() > 7
                ? phone.substring(0, 3) + mask + phone.substring(phone.length() - 4) : phone;
        // An empty, "86" or non-numeric area code gives the bare masked number; for example, "852"
        // with "51234567" gives "+852 512****4567".
        if (TextUtils.isEmpty(areaCode) || "86".equals(areaCode) || !TextUtils.isDigitsOnly(areaCode)) {
            return masked;
        }
        return "+" + areaCode + " " + masked;
    }

    public static String maskPhone(String areaCode, String phone) {
        return maskPhone(areaCode, phone, "****");
    }

    public static String maskPhoneNumber(String areaCode, String phone) {
        return maskPhone(areaCode, phone);
    }

    /**
     * An email keeps the first and last letter of its name (a****z@host); anything else is masked
     * as a phone.
     */
    public static String maskAccount(String areaCode, String account) {
        if (account == null) {
            return "";
        }
        int at = account.indexOf('@');
        if (at > 1) {
            return account.charAt(0) + "****" + account.charAt(at - 1) + account.substring(at);
        }
        return maskPhone(areaCode, account);
    }

    // ---- protocol text ----

    public static void setProtocolText(Activity activity, TextView protocolView) {
        // A null activity or view does nothing; PassportHelper supplies and applies the text, and
        // the two aliases below forward here.
        if (activity != null && protocolView != null) {
            PassportHelper.setProtocolText(activity, protocolView);
        }
    }

    public static void initProtocolText(Activity activity, TextView protocolView) {
        setProtocolText(activity, protocolView);
    }

    public static void applyProtocolStyle(Activity activity, TextView protocolView) {
        setProtocolText(activity, protocolView);
    }

    public static void showProtocolDialog(Activity activity) {
        // A finishing activity is skipped, so no dialog window is attached to an activity that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(PassportHelper.getProtocolText(activity))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---- layout and colours ----

    public static int calculateStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height falls back to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void fitStatusBar(View view) {
        if (view != null) {
            // Adds to the current top padding instead of replacing it, so calling this twice on
            // one view pads it twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + calculateStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * In landscape the half-screen frame takes the height of the screen as its width.
     */
    public static void applyLandscapeLayout(View frameView) {
        setFrameWidth(frameView, true);
    }

    public static void applyPortraitLayout(View frameView) {
        setFrameWidth(frameView, false);
    }

    private static void setFrameWidth(View frameView, boolean landscape) {
        if (frameView == null || frameView.getLayoutParams() == null) {
            return;
        }
        DisplayMetrics dm = frameView.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = frameView.getLayoutParams();
        // In landscape the smaller screen side is used; for example, a 2400×1080 screen gives
        // width 1080. Portrait restores MATCH_PARENT.
        lp.width = landscape ? Math.min(dm.widthPixels, dm.heightPixels) : ViewGroup.LayoutParams.MATCH_PARENT;
        // Setting the params again makes the view lay out with the new width.
        frameView.setLayoutParams(lp);
    }

    /**
     * A dialog's content takes 80% of the screen width.
     */
    public static void adjustLayout(View root) {
        if (root != null) {
            // Multiplying before dividing keeps the integer result close: a 1080-pixel-wide screen
            // gives 1080 × 4 / 5 = 864. It is only a minimum, so wider content can still grow.
            root.setMinimumWidth(root.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        }
    }

    public static void applyStyle(Activity activity) {
        if (activity != null) {
            // Colours the decor view, so the whole window behind the pages turns white.
            activity.getWindow().getDecorView().setBackgroundColor(PAGE_COLOR);
        }
    }

    public static void applyActivityStyle(Activity activity) {
        applyStyle(activity);
    }

    public static void applyPageStyle(View root) {
        if (root != null) {
            root.setBackgroundColor(PAGE_COLOR);
        }
    }

    public static void applyViewStyle(View view) {
        applyPageStyle(view);
    }

    public static void setupRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // setHasFixedSize says the list's own size does not change with its adapter's content,
            // which spares a relayout of the list on item changes.
            recyclerView.setHasFixedSize(true);
            recyclerView.setBackgroundColor(PAGE_COLOR);
        }
    }

    public static void applyTextStyle(View view) {
        // This and the following colour setters ignore views that are not TextViews; buttons
        // count, since Button extends TextView.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(TEXT_COLOR);
        }
    }

    public static void styleTips(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(TIPS_COLOR);
        }
    }

    public static void setupTipView(View tipView, Activity activity) {
        styleTips(tipView);
    }

    /**
     * The selected option takes the accent colour, the other the text colour.
     */
    public static void applyRadioStyle(View radio, boolean selected) {
        if (radio instanceof TextView) {
            ((TextView) radio).setTextColor(selected ? ACCENT_COLOR : TEXT_COLOR);
        }
    }

    public static void styleButton(View button) {
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(ACCENT_COLOR);
        }
    }

    public static void setSingleButtonStyle(View button) {
        styleButton(button);
    }

    public static void styleExitButton(View button) {
        // Exit buttons take the warning colour instead of the accent that styleButton uses.
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(WARN_COLOR);
        }
    }
}
