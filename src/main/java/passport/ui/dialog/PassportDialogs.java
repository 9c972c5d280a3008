/*
 * Builds and shows the passport module's dialogs: error notices, two- and three-button
 * confirmations, and a register-protocol consent dialog. Most entry points read the enabled flag
 * of ConfigManager's ApiKeys. When it is false they build a CustomDialog colored from
 * ThemeManager; when it is true they use the OneButton, TwoButton or ThreeButton alert builders.
 * Button handlers forward to the caller's View.OnClickListener with a null view, so callers must
 * not use that argument. The protocol dialog also writes a login type into the UserSession
 * singleton: 1 when shown or unchecked, 2 when the checkbox is checked, 0 on decline.
 */
package passport.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import passport.ui.dialog2.CustomDialog;

import com.iqiyi.passportsdk.config.ApiKeys;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.interflowclient.InterflowSdk;
import com.iqiyi.passportsdk.thirdparty.EzWebView;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.ConfigManager;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.basecore.widget.alert.BaseAlertDialog;
import org.velreren.basecore.widget.alert.OneButtonAlertDialog;
import org.velreren.basecore.widget.alert.ThreeButtonAlertDialog;
import org.velreren.basecore.widget.alert.TwoButtonAlertDialog;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

/**
 * Static helpers only; the class keeps no fields, and all shared state lives in the UserSession,
 * ThemeManager and ConfigManager singletons.
 */
public class PassportDialogs {
    /**
     * Shows the register protocol consent dialog with localized title, content and tips.
     * leftListener handles "not agree" and rightListener handles "agree".
     */
    public static void showRegisterProtocolDialog(PBActivity pBActivity, View.OnClickListener leftListener,
                                                  View.OnClickListener rightListener) {
        // The temp token is cleared before showProtocolDialog runs its finishing check, so it is
        // reset even when no dialog appears.
        UserSession.getInstance().setTempToken(null);
        showProtocolDialog(pBActivity, pBActivity.getString(R.string.psdk_rigister_protocol_and_private),
                pBActivity.getString(R.string.psdk_register_protocol),
                pBActivity.getString(R.string.psdk_register_protocol_tips), leftListener, rightListener);
    }

    /**
     * Gives the cancel text the theme headline color and the confirm text the body text color.
     * Only showCustomViewDialog uses it.
     */
    private static void applyDialogStyle(CustomDialog.Builder builder) {
        builder.setCancelTextColor(StringUtils2.parseColorOrZero(ThemeManager.getInstance().getColors
                ().headlineColor));
        builder.setConfirmTextColor(StringUtils2.parseColorOrZero(ThemeManager.getInstance().getColors
                ().bodyTextColor));
    }

    /**
     * Does nothing for a null or finishing activity. A blank msg becomes the sign-in-failed
     * string. Listener l is attached to the dialog itself, so it fires on any dismissal, including
     * the OK click.
     */
    public static void showErrorDialog(Activity activity, String msg,
                                       final DialogInterface.OnDismissListener l) {
        if (activity == null || activity.isFinishing()) return;
        if (StringUtils2.isBlank(msg)) {
            msg = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        // The ApiKeys enabled flag chooses the dialog family. With false, the CustomDialog version
        // is shown and the alert builder below is skipped.
        ApiKeys apiKeys = ConfigManager.getInstance().getApiKeys();
        if (!apiKeys.enabled) {
            showSimpleErrorDialog(activity, msg, l);
            return;
        }
        // The OK handler only dismisses; the caller reacts through l. Outside touches do not close
        // the dialog.
        OneButtonAlertDialog.OneButtonAlertBuilder dialog = new OneButtonAlertDialog.OneButtonAlertBuilder(activity);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false).setOnDismissListener(l).show();
    }

    /**
     * The lint suppression covers inflating the layout with a null parent. The dialog supplies the
     * real container, so no root view exists at inflate time.
     */
    @SuppressLint("InflateParams")
    private static void showProtocolDialog(PBActivity pBActivity,
                                           String dialogTitle, String content, String bottomTips,
                                           final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        // The method quietly returns if the activity is gone, so neither the login type nor any
        // listener is touched.
        if (pBActivity == null || pBActivity.isFinishing()) return;
        View dialogView;
        TextView mBottomTips;
        WebView mWebView;
        IconSelectCheckBox mSmsButton;

        dialogView = LayoutInflater.from(pBActivity).inflate(R.layout.psdk_protocol_common_layout, null);
        // Activities needing a security check get the dialog body capped at a fixed height of
        // 210dp, converted to pixels. Other activities keep the height from the layout.
        if(pBActivity.needsSecurityCheck()) {
            View layout =  dialogView.findViewById(R.id.psdk_dialog_layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = StringUtils2.dpToPxDefault(210.0F);
            layout.setLayoutParams(params);
        }
        String leftStr = pBActivity.getString(R.string.psdk_not_agree);
        String rightStr = pBActivity.getString(R.string.psdk_agree);
        TextView mPresent_title = (TextView) dialogView.findViewById(R.id.psdk_protocl_title);
        mPresent_title.setText(dialogTitle);
        // The view is cast to EzWebView, and content is treated as a URL. It loads only when
        // active network info exists; offline, the web view stays empty but the dialog still
        // shows.
        mWebView = (EzWebView) dialogView.findViewById(R.id.psdk_protocl_webview);
        if (StringUtils2.getActiveNetworkInfo(pBActivity) != null) {
            mWebView.loadUrl(content);
        }
        mBottomTips = (TextView) dialogView.findViewById(R.id.psdk_tv_bottom_tips);
        mSmsButton = (IconSelectCheckBox) dialogView.findViewById(R.id.psdk_cb_send_info);
        // Checking the box selects login type 2 and unchecking returns it to 1. The value is read
        // elsewhere through UserSession after the user answers.
        mSmsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserSession.getInstance().setLoginType(2);
                } else {
                    UserSession.getInstance().setLoginType(1);
                }
            }
        });
        // The tip text is colored with the theme focus color unless the app config supplies a
        // non-empty primary color, which then takes priority.
        LightColors colors = ThemeManager.getInstance().getColors();
        String color = colors.focusColor;
        if (!TextUtils.isEmpty(AppContext.getAppConfig().getPrimaryColor())) {
            color = AppContext.getAppConfig().getPrimaryColor();
        }
        StringUtils2.setHtmlText(mBottomTips, bottomTips, StringUtils2.parseColorOrZero(color));
        ApiKeys apiKeys = ConfigManager.getInstance().getApiKeys();
        // The login type is reset to 1 on every showing, matching the unchecked branch above. This
        // keeps a value from an earlier dialog from carrying over.
        UserSession.getInstance().setLoginType(1);
        // With the flag off, the same inflated view goes into a CustomDialog, which also swallows
        // the back key.
        if (!apiKeys.enabled) {
            showCustomViewDialog(pBActivity, dialogView, leftStr, leftListener, rightStr, rightListener);
            return;
        }

        // Only the agree button gets an explicit color, the theme body text color. The decline
        // button keeps the builder's default.
        int rightColor = StringUtils2.parseColorOrZero(colors.bodyTextColor);
        TwoButtonAlertDialog.TwoButtonAlertBuilder dialog = new TwoButtonAlertDialog.TwoButtonAlertBuilder(pBActivity);
        dialog.setCustomView(dialogView);
        // Declining sets login type 0 before dismissing, so by the time leftListener runs the
        // session already records the refusal.
        dialog.setNegativeButton(leftStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSession.getInstance().setLoginType(0);
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(null);
                }
            }
        }).setPositiveButton(rightStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick(null);
                }
            }
        }).setPositiveColor(rightColor);
        // The dialog is neither cancelable nor closed by outside touches, so the user must press
        // one of the two buttons.
        dialog.setCanceledOnTouchOutside(false).setCancelable(false).show();
    }

    /**
     * Error-notice branch for a disabled flag. Button colors come from applyDialogSizes, and
     * showDialog returns the already-visible dialog.
     */
    private static void showSimpleErrorDialog(Activity activity,
                                              String msg,
                                              final DialogInterface.OnDismissListener l) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(activity);
        dialog.setMessage(msg);
        dialog.setPositiveButtonRes(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        applyDialogSizes(dialog);
        Dialog passportDialog = dialog.showDialog();
        // These are set after the dialog is shown. They still take effect because the user can
        // only dismiss it after this method returns.
        passportDialog.setCanceledOnTouchOutside(false);
        passportDialog.setOnDismissListener(l);
    }

    /**
     * Sends the pingback for pBPrefix (or the default pop pingback) and shows a two-button dialog
     * with the green confirm style.
     */
    public static Dialog showBaseAlertDialog(Activity activity, String title, String message,
                                             String leftBtnTxt, final View.OnClickListener leftClick,
                                             String rightBtnTxt, final View.OnClickListener rightClick,
                                             String pBPrefix) {
        // The pingback uses pBPrefix when it is not blank, otherwise "psprt_pop". It is sent
        // before the dialog is built, whichever branch runs.
        if (!StringUtils2.isBlank(pBPrefix)) {
            PingbackSender.sendPingback(pBPrefix);
        } else {
            PingbackSender.sendPingback("psprt_pop");
        }

        ApiKeys apiKeys = ConfigManager.getInstance().getApiKeys();
        if (!apiKeys.enabled) {
            // buildTwoButtonDialog only creates the dialog, so it must be shown here before it is
            // returned.
            Dialog dialog = buildTwoButtonDialog(activity, title, message, leftBtnTxt,
                    leftClick, rightBtnTxt, rightClick);
            dialog.show();
            return dialog;
        }

        BaseAlertDialog.BaseAlertBuilder<TwoButtonAlertDialog> baseAlertBuilder = createTwoButtonBuilder(activity,
                title, message,
                leftBtnTxt, leftClick,
                rightBtnTxt, rightClick);
        // This cancel style override is the only difference from showConfirmDialog on the enabled
        // path.
        baseAlertBuilder.setCancelStyle("base_view_alert_n2_confirm_green");
        Dialog dialog = baseAlertBuilder.show();
        // Outside-touch cancelling is disabled after show(), on the dialog the builder returns.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Left text maps to the negative button and right text to the positive one. Each handler
     * dismisses first, then calls the optional listener. It uses create(), not showDialog, so the
     * caller decides when to show.
     */
    private static Dialog buildTwoButtonDialog(Activity activity, String title, String message,
                                        String leftBtnTxt, final View.OnClickListener leftClick,
                                        String rightBtnTxt, final View.OnClickListener rightClick) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(leftBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftClick != null) {
                    leftClick.onClick(null);
                }
            }
        });
        dialog.setPositiveButton(rightBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightClick != null) {
                    rightClick.onClick(null);
                }
            }
        });

        Dialog passportDialog = dialog.create();
        // Set at creation, so both confirm paths that use this helper ignore outside touches.
        passportDialog.setCanceledOnTouchOutside(false);
        return passportDialog;
    }

    /**
     * Custom-view variant used only by the protocol dialog when the flag is off. The negative
     * button sets login type 0, mirroring the alert-builder branch, so both paths leave the same
     * session state.
     */
    private static void showCustomViewDialog(Activity activity, View dialogView,
                                             String leftBtnTxt, final View.OnClickListener leftClick,
                                             String rightBtnTxt, final View.OnClickListener rightClick) {

        CustomDialog.Builder dialog = new CustomDialog.Builder(activity);
        dialog.setCustomView(dialogView);
        dialog.setNegativeButton(leftBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSession.getInstance().setLoginType(0);
                dialog.dismiss();
                if (leftClick != null) {
                    leftClick.onClick(null);
                }
            }
        });

        dialog.setPositiveButton(rightBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightClick != null) {
                    rightClick.onClick(null);
                }
            }
        });
        // Bold confirm text, margins removed for the full-width protocol layout, and theme colors
        // from applyDialogStyle.
        dialog.setBoldConfirm(true);
        dialog.setRemoveMargins(true);
        applyDialogStyle(dialog);

        Dialog passportDialog = dialog.showDialog();
        passportDialog.setCanceledOnTouchOutside(false);
        // Back presses are consumed, for both key down and key up events, and outside touches are
        // off. Only the two buttons can close this dialog.
        passportDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){//监听手机按下键
                    return true;//false:不屏蔽；  true；屏蔽
                }
                return false;
            }
        });
    }

    /**
     * Sets only text colors, not sizes. Cancel gets the headline color, neutral gets the caption
     * color and confirm gets the body text color, each parsed from the theme's color strings.
     */
    public static void applyDialogSizes(CustomDialog.Builder dialog) {
        LightColors colors = ThemeManager.getInstance().getColors();
        int titleColor = StringUtils2.parseColorOrZero(colors.headlineColor);
        int leftColor = StringUtils2.parseColorOrZero(colors.captionTextColor);
        int rightColor = StringUtils2.parseColorOrZero(colors.bodyTextColor);
        dialog.setCancelTextColor(titleColor);
        dialog.setNeutralTextColor(leftColor);
        dialog.setConfirmTextColor(rightColor);
    }

    /**
     * Same flow as showErrorDialog, except a fixed "psprt_pop" pingback is sent after the dialog
     * is shown, on both branches.
     */
    public static void showErrorDialogWithTracking(final Activity activity, String msg,
                                                   final DialogInterface.OnDismissListener l) {
        if (activity == null || activity.isFinishing()) return;
        if (StringUtils2.isBlank(msg)) {
            msg = activity.getString(R.string.psdk_member_sign_in_failed);
        }
        ApiKeys apiKeys = ConfigManager.getInstance().getApiKeys();
        if (!apiKeys.enabled) {
            showSimpleErrorDialog(activity, msg, l);
            // The pingback is sent after showSimpleErrorDialog returns, so it follows the display.
            PingbackSender.sendPingback("psprt_pop");
            return;
        }

        OneButtonAlertDialog.OneButtonAlertBuilder dialog = new OneButtonAlertDialog.OneButtonAlertBuilder(activity);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false).setOnDismissListener(l).show();
        PingbackSender.sendPingback("psprt_pop");
    }

    /**
     * Sends the pingback for pBPrefix (or the default pop pingback) and shows a two-button dialog
     * with the default style.
     */
    public static Dialog showConfirmDialog(Activity activity, String title, String message,
                                           String leftBtnTxt, final View.OnClickListener leftClick,
                                           String rightBtnTxt, final View.OnClickListener rightCLick,
                                           String pBPrefix) {
        // Same pingback rule as showBaseAlertDialog: pBPrefix when not blank, otherwise
        // "psprt_pop".
        if (!StringUtils2.isBlank(pBPrefix)) {
            PingbackSender.sendPingback(pBPrefix);
        } else {
            PingbackSender.sendPingback("psprt_pop");
        }
        ApiKeys apiKeys = ConfigManager.getInstance().getApiKeys();
        if (!apiKeys.enabled) {
            Dialog dialog = buildTwoButtonDialog(activity, title, message, leftBtnTxt,
                    leftClick, rightBtnTxt, rightCLick);
            dialog.show();
            return dialog;
        }

        // The default builder styling is used. Only outside-touch cancelling is changed on the
        // shown dialog.
        Dialog dialog = createTwoButtonBuilder(activity, title, message, leftBtnTxt, leftClick, rightBtnTxt,
                rightCLick).show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Always uses the three-button alert builder, whatever the ApiKeys flag says. The button
     * handlers do not dismiss, so callers must close the returned dialog in their listeners.
     */
    public static Dialog showThreeButtonDialog(Activity activity, String pBPrefix,
                                        String title, String message,
                                        String topTxt, String centerTxt, String bottomTxt,
                                        View.OnClickListener topClick, View.OnClickListener centerClick,
                                        View.OnClickListener bottomClick) {
        // The pingback is sent before the null check, so it is recorded even when this returns
        // null for a missing activity.
        if (!StringUtils2.isBlank(pBPrefix)) {
            PingbackSender.sendPingback(pBPrefix);
        } else {
            PingbackSender.sendPingback("psprt_pop");
        }

        if (activity == null) return null;

        // The three-button builder's show() returns a ThreeButtonAlertDialog.
        // The getters below need that type.
        ThreeButtonAlertDialog dialog = createThreeButtonBuilder(activity,
                title, message, topTxt, centerTxt, bottomTxt,
                topClick, centerClick, bottomClick).show();
        dialog.setCanceledOnTouchOutside(false);

        // Both branches give the message 16dip text and each button 17dip, with bold confirm text.
        // When the package check is false, fixed text colors are also applied. Otherwise the
        // builder styles keep their colors.
        if (!InterflowSdk.isIqiyiPackage(activity)) {
            dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            //确定
            dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            dialog.getConfirmButton().setTextColor(0xFF00B32D);
            dialog.getConfirmButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            //取消
            dialog.getCancelButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            dialog.getCancelButton().setTextColor(0xFF040F26);
            dialog.getCancelButton().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            //其他
            dialog.getNeutralButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            dialog.getNeutralButton().setTextColor(0xFF040F26);
            dialog.getNeutralButton().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            //内容
            dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            //确定
            dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            dialog.getConfirmButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            //取消
            dialog.getCancelButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            dialog.getCancelButton().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            //其他
            dialog.getNeutralButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            dialog.getNeutralButton().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        return dialog;
    }

    /**
     * Returns the builder unshown so callers can add styles first. Left maps to negative and right
     * to positive, and each handler dismisses before calling its listener.
     */
    private static BaseAlertDialog.BaseAlertBuilder<TwoButtonAlertDialog> createTwoButtonBuilder(Activity activity, String title, String message,
                                                        String leftBtnTxt, final View.OnClickListener leftClick,
                                                        String rightBtnTxt, final View.OnClickListener rightCLick) {
        // The concrete TwoButtonAlertBuilder is typed as the base builder in the return value.
        // Callers can only use base-builder methods, such as setCancelStyle and show.
        TwoButtonAlertDialog.TwoButtonAlertBuilder btners = new TwoButtonAlertDialog.TwoButtonAlertBuilder(activity);
        btners.setTitle(title);
        btners.setMessage(message);
        btners.setNegativeButton(leftBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftClick != null) {
                    leftClick.onClick(null);
                }
            }
        }).setPositiveButton(rightBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightCLick != null) {
                    rightCLick.onClick(null);
                }
            }
        });
        return btners;
    }

    /**
     * Top text maps to the positive button, center to neutral and bottom to negative. The handlers
     * only forward the click and never dismiss.
     */
    private static BaseAlertDialog.BaseAlertBuilder<ThreeButtonAlertDialog> createThreeButtonBuilder(Activity activity,
                                                            String title, String message,
                                                            String topTxt, String centerTxt, String bottomTxt,
                                                            View.OnClickListener topClick, View.OnClickListener centerClick,
                                                            View.OnClickListener bottomClick) {
        ThreeButtonAlertDialog.ThreeButtonAlertBuilder btners = new ThreeButtonAlertDialog.ThreeButtonAlertBuilder(activity);
        btners.setTitle(title);
        btners.setMessage(message);
        // Styles are set before the buttons are added, then applied by the builder when it shows.
        btners.setCancelStyle("base_view_alert_n3_confirm_green");
        btners.setNeutralStyle("base_view_alert_n3_neutral_black");
        btners.setNeutralStyle("base_view_alert_n3_neutral_black");
        btners.setPositiveButton(topTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (topClick != null) {
                    topClick.onClick(null);
                }
            }
        }).setNeutralButton(centerTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (centerClick != null) {
                    centerClick.onClick(null);
                }
            }
        }).setNegativeButton(bottomTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (bottomClick != null) {
                    bottomClick.onClick(null);
                }
            }
        });

        return btners;
    }
}
