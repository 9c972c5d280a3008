/*
 * Chooses and shows the prompt for a user leaving the cashier, and reports the choice through one
 * OnRetainListener. It first applies the light or dark theme, so every ResourceManager lookup
 * below resolves against the current set. With no activity info, or activity info without an
 * image, it builds a themed PayDialog from string resources; with an image it hands the info to
 * RetainDialog. A pingback follows whichever dialog was shown.
 */
package com.iqiyi.commoncashier.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.dialog.PayDialog;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.model.CashierInfo;
import com.iqiyi.commoncashier.pingback.CommonCashierPingback;
import com.iqiyi.commoncashier.theme.RemoteThemeParser;
import com.iqiyi.commoncashier.theme.ThemeManager;

/**
 * Helper for showing the exit/retain dialog or cancel confirmation dialog.
 */
public class ExitDialogHelper {

    /**
     * Show exit dialog. If the cashier activity info has an image, show RetainDialog;
     * otherwise show a simple cancel confirmation dialog.
     */
    public static void showExitDialog(final Context context, final CashierInfo cashierInfo, String block, String rPage, final RetainDialog.OnRetainListener listener) {
        // Login state picks the set: true gives the dark maps, false the light ones; both get
        // remote overrides merged in.
        ThemeManager.applyTheme(context, PayBaseInfoUtils.isVipLoggedIn(context));
        RemoteThemeParser.loadRemoteConfig();

        // cashierInfo is dereferenced here without a check, so callers must pass a non-null one.
        CashierInfo.CashierActivityInfo retainInfo = cashierInfo.cashierActivityInfo;
        if (retainInfo == null) {
            // An empty sub message lets showCancelDialog fall back to cashierInfo.exit_tip.
            showCancelDialog(context, cashierInfo, "", listener);
        } else if (CommonUtils.isEmpty(retainInfo.activityImg)) {
            // Activity copy without an image still appears, as the cancel dialog's sub message.
            showCancelDialog(context, cashierInfo, retainInfo.activityCopy, listener);
        } else {
            // showActivity builds the views and shows the dialog in one call, so no separate show
            // is needed.
            RetainDialog dialog = new RetainDialog(context);
            dialog.setListener(listener);
            dialog.showActivity(retainInfo);
        }

        // Runs on all three paths; showing a dialog does not wait for a click, so this fires
        // before the user answers.
        CommonCashierPingback.sendPayContinue(block, rPage);
    }


    /**
     * Builds the plain confirmation: the negative button gives up and the positive one continues,
     * each dismissing first; listener is called without a null check.
     */
    private static void showCancelDialog(final Context context, final CashierInfo cashierInfo, final String subMsg, final RetainDialog.OnRetainListener listener) {
        PayDialog payDialog = PayDialog.create(context, null);

        String content, ok, cancel;

        // isFreeDut of 1 or 2 selects the second string set; any other value, or a null
        // cashierInfo, keeps the default strings.
        if (cashierInfo != null && (cashierInfo.isFreeDut == 1 || cashierInfo.isFreeDut == 2)) {
            content = context.getString(R.string.p_pc_dialog_content_cancel2);
            ok = context.getString(R.string.p_pc_dialog_cancel_btn_ok2);
            cancel = context.getString(R.string.p_pc_dialog_cancel_btn_cancel2);
        } else {
            content = context.getString(R.string.p_pc_dialog_content_cancel);
            ok = context.getString(R.string.p_pc_dialog_cancel_btn_ok);
            cancel = context.getString(R.string.p_pc_dialog_cancel_btn_cancel);
        }

        // Keys resolve through the current theme map, e.g. dialog_bg_8dp_corner gives
        // p_draw_8dp_white in light mode and p_draw_8dp_fa444d5c in dark mode.
        payDialog.setBackgroundResource(ResourceManager.getInstance().getDrawableId("dialog_bg_8dp_corner"));
        payDialog.setDividerColor(ResourceManager.getInstance().getColor("color_ffeeeeee_26ffffff"));
        payDialog.setDialogMessage(content);
        payDialog.setMessageSize(18);
        payDialog.setMessageColor(ResourceManager.getInstance().getColor("color_ff333333_dbffffff"));
        payDialog.setSubMessageColor(ResourceManager.getInstance().getColor("color_ff333333_dbffffff"));
        payDialog.setSubMessageSize(15);

        // Sub message priority is subMsg, then exit_tip, else none; getExitTip runs even when
        // subMsg wins.
        String tips = getExitTip(cashierInfo);
        if (!CommonUtils.isEmpty(subMsg)) {
            payDialog.setSubMessage(subMsg);
        } else if (!CommonUtils.isEmpty(tips)) {
            payDialog.setSubMessage(tips);
        }

        // The button labelled with the ok string is the one that leaves.
        payDialog.setNegativeButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onGiveUp();
            }
        });
        payDialog.setNegativeButtonSize(18.0F);
        payDialog.setNegativeButtonColor(ResourceManager.getInstance().getColor("color_ff666666_a9ffffff"));
        payDialog.setNegativeButtonBackground(new ColorDrawable(Color.TRANSPARENT));

        payDialog.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onContinue();
            }
        });
        payDialog.setPositiveButtonSize(18.0F);
        payDialog.setPositiveButtonBackground(new ColorDrawable(Color.TRANSPARENT));
        // This key is the target of the remote commonMainColor override, so a remote config can
        // recolour the continue button.
        payDialog.setPositiveButtonColor(ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"));

        payDialog.show();
    }


    /**
     * Returns an empty string, never null, when cashierInfo or its tip is missing.
     */
    private static String getExitTip(CashierInfo cashierInfo) {
        if (cashierInfo != null && !CommonUtils.isEmpty(cashierInfo.exit_tip)) {
            return cashierInfo.exit_tip;
        }
        return "";
    }
}
