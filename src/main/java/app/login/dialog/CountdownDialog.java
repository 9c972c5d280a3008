/*
 * Shows a spinner dialog that cannot be cancelled, with text made of the prefix, the remaining
 * seconds and "s". The count drops once per second, and the dialog dismisses itself when it runs
 * out. show() resets the count from countdownSeconds and schedules a TimerTask on a
 * java.util.Timer. The task runs on the timer's thread and only posts message codes to
 * CountdownHandler, which updates the text or dismisses on the thread that built the dialog.
 * dismiss() stops the spinner and cancels and drops the Timer, so the next show() builds a fresh
 * one.
 */
package app.login.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.loading.CircleLoadingDrawable;

/**
 * 倒计时提示
 */
public class CountdownDialog extends ProgressDialog {

    // 倒计时时长
    private int countdownSeconds;
    // 倒计时的提示的前半部
    private String prefix;

    private Context context;
    private CircleLoadingDrawable loadingDrawable;
    private TextView tipsView;

    /**
     * Reset in show(), decremented on the timer thread, and read by updateTips() when a handler
     * message arrives.
     */
    private int remainingSeconds;
    private Timer timer;
    private TimerTask tickTask;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that constructs the dialog.
     */
    private CountdownHandler handler;

    public CountdownDialog(Context context) {
        super(context);
        this.context = context;
        timer = new Timer();
        handler = new CountdownHandler(this);
        initDialog();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped here and show() creates a
            // new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = getWindow();
        if (null != win) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.psdk_dialog_countdown, null);
        tipsView = (TextView) contentView.findViewById(R.id.countdown_tips);
        ImageView countdownProgress = (ImageView) contentView.findViewById(R.id.phone_custom_toast_img);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            countdownProgress.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        loadingDrawable = new CircleLoadingDrawable();
        loadingDrawable.setStrokeWidth(StringUtils2.dpToPxDefault(4.0F));
        String colorLayer = ThemeManager.getInstance().getColors().loadingColor;
        int defaultColor = StringUtils2.parseColorOrZero(colorLayer);
        // Uses the app config's primary color when it parses to something other than
        // Color.TRANSPARENT (0), and otherwise the theme's loading color.
        int brand_color = StringUtils2.parseColorOrZero(AppContext.getAppConfig().getPrimaryColor()) != Color.TRANSPARENT ? StringUtils2.parseColorOrZero(AppContext.getAppConfig().getPrimaryColor()) : defaultColor;
        loadingDrawable.setColors(Color.TRANSPARENT, brand_color);
        countdownProgress.setImageDrawable(loadingDrawable);

        setContentView(contentView);
    }

    @Override
    public void show() {
        if (isShowing()) {
            // Returning early keeps a second show() from scheduling another tick task on the same
            // timer.
            return;
        }
        super.show();
        if (loadingDrawable != null) {
            loadingDrawable.start();
        }
        remainingSeconds = countdownSeconds;
        // Runs after super.show(), which creates the dialog on first show, so onCreate has already
        // set tipsView.
        updateTips();
        createTickTask();
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick comes after one second, then one each second. With 3 seconds the text
        // goes 3s, 2s, 1s, 0s, and the fourth tick dismisses.
        timer.schedule(tickTask, 1000L, 1000L);
    }

    private void initDialog() {
        Window win = getWindow();
        if (null != win) {
            win.setGravity(Gravity.CENTER);
        }
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consuming every key, back included, together with setCancelable(false),
                        // leaves the end of the countdown or an explicit dismiss() as the only
                        // ways to close.
                        return true;
                    }
                }
        );
    }

    private void createTickTask() {
        tickTask = new TimerTask() {
            @Override
            public void run() {
                // Casts the context to Activity, so the dialog must be built with one; once that
                // activity is finishing, the task stops without touching the dialog.
                if (context == null || ((Activity)context).isFinishing()) {
                    cancel();
                    return;
                }
                // Compares the value before decrementing it. At 0 it sends -1 to dismiss and
                // cancels this task; otherwise it sends 0 to show the new, lower count.
                if (remainingSeconds-- <= 0) {
                    handler.sendEmptyMessage(-1);
                    cancel();
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        };
    }

    private void updateTips() {
        String tips = prefix + remainingSeconds + "s";
        tipsView.setText(tips);
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    private static class CountdownHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the dialog reachable; once it is gone
         * they are dropped.
         */
        private WeakReference<CountdownDialog> dialogRef;
        private CountdownDialog dialog;

        public CountdownHandler(CountdownDialog dialog) {
            super();
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The codes are handled here, after the default dispatch: 0 refreshes the text and -1
            // dismisses.
            super.dispatchMessage(msg);
            dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    dialog.updateTips();
                    break;
                case -1:
                    dialog.dismiss();
                    break;
            }
        }
    }
}
