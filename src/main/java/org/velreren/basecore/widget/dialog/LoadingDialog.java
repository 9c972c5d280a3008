package org.velreren.basecore.widget.dialog;

/**
 * Listeners of a loading dialog's result: when the loading turns into a result, the dialog hands
 * its progress and state to a StateListener; a ResultDialog's buttons report to its own kind.
 */
public class LoadingDialog {

    public interface OnResultListener {
    }

    public interface StateListener extends OnResultListener {
        void onStateChanged(int progress, int state, boolean isAppend);
    }
}
