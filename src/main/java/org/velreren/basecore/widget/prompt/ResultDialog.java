package org.velreren.basecore.widget.prompt;

import org.velreren.basecore.widget.dialog.LoadingDialog;

/**
 * A result prompt with buttons; its listener learns which button (index) closed it, and whether
 * that was ok or cancel.
 */
public class ResultDialog {

    public interface OnResultListener extends LoadingDialog.OnResultListener {
        void onResult(int index, int requestCode, boolean okOrCancel);
    }
}
