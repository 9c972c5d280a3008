package passport.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.velreren.basecore.widget.dialog.LoadingDialog;
import org.velreren.basecore.widget.prompt.ResultDialog;

/**
 * The progress dialog of the account pages. showResult turns it into the result of the work: the
 * message shows for a moment, then the dialog closes and tells the listener.
 */
public class CheckingDialog extends ProgressDialog {
    private static final long RESULT_SHOW_MILLIS = 1000;
    /** The request code a result listener gets when the dialog closed after showing a result. */
    public static final int REQUEST_RESULT_CLOSED = 2;

    public CheckingDialog(Context context) {
        super(context);
    }

    public void setCheckingText(CharSequence text) {
        setMessage(text);
    }

    public void setLoadingText(CharSequence text) {
        setMessage(text);
    }

    public void setDisplayText(CharSequence text) {
        setMessage(text);
    }

    public void setStatusText(CharSequence text) {
        setMessage(text);
    }

    public void updateMessage(CharSequence text) {
        setMessage(text);
    }

    public void showResult(final boolean result, String message, final LoadingDialog.OnResultListener listener) {
        setIndeterminate(false);
        setMessage(message);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
                if (listener instanceof ResultDialog.OnResultListener) {
                    ((ResultDialog.OnResultListener) listener).onResult(0, REQUEST_RESULT_CLOSED, result);
                } else if (listener instanceof LoadingDialog.StateListener) {
                    ((LoadingDialog.StateListener) listener).onStateChanged(100, result ? 1 : 2, false);
                }
            }
        }, RESULT_SHOW_MILLIS);
    }
}
