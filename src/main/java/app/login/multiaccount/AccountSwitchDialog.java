/*
 * Shows a dialog that lists the accounts in an AccountListData, with one tappable row per account,
 * and sends each tap either to an account switch or to a cancel path. setData must be called
 * before the dialog starts, because onStart binds the views and fills the list from that data, and
 * clicks use that presenter. onAttach keeps the hosting PBActivity, which is used to build the
 * rows and to show and hide loading. Tapping a row stores the chosen account in LoginManager,
 * shows a loading message and asks the presenter to switch to that uid. The cancel button, the "no
 * longer remind" button and the back key all dismiss the dialog and notify the optional cancel
 * listener.
 */
package app.login.multiaccount;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.multiaccount.AccountListData;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.List;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.view.PLL;
import psdk.view.PLV;
import psdk.view.PRL;

public class AccountSwitchDialog extends DialogFragment implements View.OnClickListener {
    private TextView tipText;
    private PLL accountList;
    /**
     * Set only when the attached context is a PBActivity. Row building and the row-click path use
     * it without a null check, so the dialog relies on being hosted by one.
     */
    private PBActivity activity;
    private PassportPresenter switchCallback;
    private View rootView;
    private AccountListData accountData;
    private View.OnClickListener cancelListener;
    /**
     * Guards fillAccountList, because onStart runs again each time the dialog comes back to the
     * foreground and would otherwise append a second copy of every row.
     */
    private boolean listPopulated = false;

    /**
     * Dismisses first and then calls the cancel listener with a null view, so listeners must not
     * rely on the view argument. The two buttons and the back key all share this path.
     */
    private void cancelAndDismiss() {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(null);
        }
    }

    /**
     * The flag is set before the tip is written and before the empty check, so a null or empty
     * account list still shows the tip and is never filled again later.
     */
    private void fillAccountList() {
        if (listPopulated) {
            return;
        }
        listPopulated = true;
        tipText.setText(accountData.tip);
        List<AccountListData.AccountItem> items = accountData.accounts;
        if (items == null || items.isEmpty()) {
            return;
        }
        int padding10 = StringUtils2.dpToPxDefault(10f);
        int margin16 = StringUtils2.dpToPxDefault(16f);
        int height45 = StringUtils2.dpToPxDefault(45f);
        LightColors colors = ThemeManager.getInstance().getColors();
        // Each account adds two children, a divider and then a 45 dp row. For example, 3 accounts
        // give 6 children, and the list starts with a divider.
        for (AccountListData.AccountItem item : accountData.accounts) {
            View divider = new PLV(activity);
            // The height is 1 raw pixel, not 1 dp.
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            RelativeLayout itemLayout = new PRL(activity);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height45);
            itemParams.leftMargin = margin16;
            itemParams.rightMargin = margin16;
            itemLayout.setLayoutParams(itemParams);
            // The row's tag carries its AccountItem. onClick recognises a row by its PRL type and
            // reads the item back from this tag.
            itemLayout.setOnClickListener(this);
            itemLayout.setTag(item);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView nameView = new TextView(activity);
            nameView.setLayoutParams(textParams);
            nameView.setText(item.name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            nameView.setTextColor(StringUtils2.parseColorOrZero(colors.primaryTextColor));
            nameView.setSingleLine();
            // Long names are cut in the middle, so both ends stay visible. The account mark
            // drawable sits to the right of the text, 10 dp away.
            nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.psdk_multi_account_mark, 0);
            nameView.setCompoundDrawablePadding(padding10);
            itemLayout.addView(nameView);
            accountList.addView(divider);
            accountList.addView(itemLayout);
        }
    }

    /**
     * Must run before fillAccountList, which writes into the tipText and accountList views found
     * here.
     */
    private void bindViews() {
        TextView cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        TextView noRemindView = (TextView) rootView.findViewById(R.id.tv_no_longer_remind);
        tipText = (TextView) rootView.findViewById(R.id.tv_multi_account_tip);
        accountList = (PLL) rootView.findViewById(R.id.pl_multi_account);
        cancelView.setOnClickListener(this);
        noRemindView.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PBActivity) {
            activity = (PBActivity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Rows are the only PRL views this dialog listens to, so this type check picks out an
        // account tap before any id is compared. The dialog is not dismissed on this path.
        if (v instanceof PRL) {
            activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
            AccountListData.AccountItem item = (AccountListData.AccountItem) v.getTag();
            // The selection is stored before switching, so later code such as MultiAccountHandler
            // can read the chosen account's name back from LoginManager.
            LoginManager.getInstance().selectAccount(item);
            switchCallback.switchAccount(item.uid);
            return;
        }
        // Guards the getId call below against a null view.
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        // Both buttons dismiss the dialog and notify the cancel listener. Only "no longer remind"
        // also asks the presenter to disable the reminder, and each button sends its own pingback
        // event.
        if (viewId == R.id.tv_cancel || viewId == R.id.tv_no_longer_remind) {
            cancelAndDismiss();
            if (viewId == R.id.tv_no_longer_remind) {
                switchCallback.disableReminder();
                PingbackSender.sendPingback("Multi_account_noremind", "Passport", getPageName());
            } else {
                PingbackSender.sendPingback("Multi_account_cancel", "Passport", getPageName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.psdk_multi_account, container);
        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // requestFeature has to happen before the dialog's content is set, which is why it
            // runs here in onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().dimAmount = 0.3f;
            // FLAG_DIM_BEHIND applies the 0.3 dim set just above.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Taps outside are ignored, so the dialog closes only through its buttons, the back key or
        // a dismiss call.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back key behaves like cancel
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelAndDismiss();
                    return true;
                }
                return false;
            }
        });
        // Centres the dialog window on screen.
        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        return rootView;
    }

    /**
     * Clears any loading message that a row tap left on the activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (activity != null) {
            activity.dismissLoading();
        }
    }

    @Override
    public void onStart() {
        // A page-view pingback is sent every time onStart runs, not only the first time.
        PingbackSender.sendPingback(getPageName());
        bindViews();
        fillAccountList();
        super.onStart();
    }

    /**
     * Must be called before the dialog is shown: onStart reads accountData, and the click paths
     * use switchCallback.
     */
    public void setData(PassportPresenter presenter, AccountListData data) {
        switchCallback = presenter;
        accountData = data;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    private String getPageName() {
        return "Multi_account_page";
    }
}
