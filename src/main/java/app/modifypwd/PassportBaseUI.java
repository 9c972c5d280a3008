package app.modifypwd;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.pui.base.AbstractPageFragment;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

/**
 * Base of the password pages (set a password after registering or verifying, apply a new one):
 * keeps the page's root view and host, hands the key events to onKeyEvent/onKeyDown, names the
 * page for statistics, finds the strength bars, and checks a password before it is sent.
 */
public abstract class PassportBaseUI extends AbstractPageFragment {
    private static final int MAX_PASSWORD_LENGTH = 20;
    private static final int IDLE_COLOR = 0xFFDDDDDD;
    private static final int WEAK_COLOR = 0xFFE53935;
    private static final int MEDIUM_COLOR = 0xFFFB8C00;
    private static final int STRONG_COLOR = 0xFF43A047;

    protected View rootView;
    protected PUIPageActivity pageActivity;
    protected View strengthWeakBar;
    protected View strengthMediumBar;
    protected View strengthStrongBar;
    protected TextView strengthTip;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pageActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    /** Finds the strength bars of the page's layout (those it lacks stay null). */
    protected void initBaseViews() {
        View root = contentView != null ? contentView : rootView;
        if (root == null) {
            return;
        }
        strengthWeakBar = root.findViewById(R.id.psdk_strength_weak);
        strengthMediumBar = root.findViewById(R.id.psdk_strength_medium);
        strengthStrongBar = root.findViewById(R.id.psdk_strength_strong);
        strengthTip = root.findViewById(R.id.psdk_strength_tip);
    }

    /**
     * Shows a password's strength: level 1 weak, 2 medium, 3 strong; the bars up to the level
     * take its colour, the others stay grey. With hide set, or level 0, nothing is shown.
     */
    protected void showPasswordStrength(int level, boolean hide) {
        boolean visible = !hide && level > 0;
        int color = level >= 3 ? STRONG_COLOR : level == 2 ? MEDIUM_COLOR : WEAK_COLOR;
        paintBar(strengthWeakBar, visible, level >= 1 ? color : IDLE_COLOR);
        paintBar(strengthMediumBar, visible, level >= 2 ? color : IDLE_COLOR);
        paintBar(strengthStrongBar, visible, level >= 3 ? color : IDLE_COLOR);
        if (strengthTip != null) {
            strengthTip.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            strengthTip.setText(level >= 3 ? R.string.psdk_pwd_strength_strong
                    : level == 2 ? R.string.psdk_pwd_strength_medium : R.string.psdk_pwd_strength_weak);
        }
    }

    protected void showPasswordLevel(int level) {
        showPasswordStrength(level, false);
    }

    protected void setPwdText(int level) {
        showPasswordStrength(level, false);
    }

    private static void paintBar(View bar, boolean visible, int color) {
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            bar.setBackgroundColor(color);
        }
    }

    /** The page is built: it is shown and reported. */
    protected void onViewReady() {
        showPageAndReport();
    }

    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        if (onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.dispatchKeyEvent(keyCode, event);
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The message to show for a password the server would refuse, or null when it may be sent.
     * The callers check the minimum length (8) themselves.
     */
    protected String getPasswordError(String password) {
        if (password.length() > MAX_PASSWORD_LENGTH) {
            return getString(R.string.psdk_pwd_error_too_long);
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c <= ' ' || c > '~') {
                return getString(R.string.psdk_pwd_error_illegal_char);
            }
        }
        return null;
    }

    protected String getStatPageName() {
        return getPageTag();
    }

    protected String getStatName() {
        return getStatPageName();
    }

    @Override
    protected String getStatisticsKey() {
        return getStatName();
    }
}
