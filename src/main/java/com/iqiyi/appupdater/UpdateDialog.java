/*
 * Shows the update offer held in an UpdateAppBean and starts the download when the user accepts
 * it. The bean arrives in the fragment arguments under "update_dialog_values". Views are looked up
 * in onViewCreated and filled in onActivityCreated, which is also where the click listeners are
 * attached, so the buttons react only when a bean was passed. Accepting checks the write-storage
 * permission, requesting it with code 1 when needed, then either makes a helper call or binds
 * DownloadService, whose binder receives the bean and the download callback in onServiceBound. A
 * forced update (isConstraint) shows a single button instead of the cancel row, stays open after
 * accepting and turns the back key into a jump to the home screen.
 */
package com.iqiyi.appupdater;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.iqiyi.appupdater.R;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.e.c_2;
import com.vector.update_app.service.DownloadService;

public class UpdateDialog extends DialogFragment implements View.OnClickListener {

    public static UpdateDialog newInstance(Bundle bundle) {
        UpdateDialog dialog = new UpdateDialog();
        if (bundle != null) {
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    private Button cancelButton;
    private Button updateButton;
    private Button constraintButton;
    /**
     * Set in onServiceBound and cleared on disconnect or unbind; startDownload uses it to choose
     * between reusing the binding and binding anew.
     */
    private DownloadService.a_2 downloadBinder;
    /**
     * Kept so that onDestroy and onServiceBound unbind through the same context that did the
     * binding.
     */
    private Context serviceContext;

    private c_2 cancelListener;
    private LinearLayout cancelLayout;
    private LinearLayout constraintLayout;
    private DownloadService.b_2 downloadCallback;
    private TextView newVersionView;
    private TextView updateInfoView;
    private UpdateAppBean updateInfo;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpdateDialog.this.onServiceBound((DownloadService.a_2) service);
        }

        public void onServiceDisconnected(ComponentName name) {
            UpdateDialog.this.downloadBinder = null;
        }
    };

    /**
     * The first press only binds the service, and the download then starts from onServiceBound.
     * Later presses made while bound start it straight through the binder.
     */
    private void startDownload() {
        if (this.downloadBinder != null) {
            this.downloadBinder.a(this.updateInfo, this.downloadCallback);
        } else {
            this.serviceContext = getActivity().getApplicationContext();
            DownloadService.a(this.serviceContext, this.serviceConnection);
        }
    }

    private void readArguments() {
        this.updateInfo = (UpdateAppBean) getArguments().getSerializable("update_dialog_values");
        if (this.updateInfo != null) {
            // updateUrl holds the version name, shown for example as "V 2.1.0".
            String updateUrl = this.updateInfo.getNewVersion();
            String updateContent = this.updateInfo.getUpdateLog();
            this.updateInfoView.setText(updateContent);
            this.newVersionView.setText("V " + updateUrl);
            // A forced update hides the cancel row and shows only the constraint button; otherwise
            // the reverse.
            if (this.updateInfo.isConstraint()) {
                this.cancelLayout.setVisibility(View.GONE);
                this.constraintLayout.setVisibility(View.VISIBLE);
            } else {
                this.constraintLayout.setVisibility(View.GONE);
                this.cancelLayout.setVisibility(View.VISIBLE);
            }
            // Listeners are attached only when a bean was found, so a dialog without one ignores
            // clicks.
            bindClickListeners();
        }
    }

    private void bindClickListeners() {
        this.updateButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.constraintButton.setOnClickListener(this);
    }

    /**
     * Reached only after write-storage permission is granted. When the helper check on the bean
     * passes, the dialog is handed to the helper call; otherwise the download starts here.
     */
    private void checkPermissionAndUpdate() {
        if (com.vector.update_app.f.a_2.a(this.updateInfo)) {
            com.vector.update_app.f.a_2.a(this, com.vector.update_app.f.a_2.c(this.updateInfo));
        } else {
            startDownload();
        }
        // A non-forced dialog closes right after accepting; a forced one stays on screen.
        if (!this.updateInfo.isConstraint()) {
            dismiss();
        }
    }

    /**
     * Must run before readArguments fills these views, which holds because onViewCreated precedes
     * onActivityCreated.
     */
    private void initView(View view) {
        this.updateInfoView = (TextView) view.findViewById(R.id.tv_update_info);
        this.updateButton = (Button) view.findViewById(R.id.btn_update);
        this.cancelButton = (Button) view.findViewById(R.id.btn_cancle);
        this.constraintButton = (Button) view.findViewById(R.id.btn_constraint);
        this.cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancle_update);
        this.constraintLayout = (LinearLayout) view.findViewById(R.id.ll_constraint);
        this.newVersionView = (TextView) view.findViewById(R.id.tv_newversion);
    }

    /**
     * Does nothing while no binder is held, for example before the service has connected.
     */
    public void cancelDownload() {
        if (this.downloadBinder != null) {
            this.downloadBinder.a("取消下载");
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("", "对话框 requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Only for forced updates. When request 99 comes back with RESULT_CANCELED
        // and the same check still holds, the call from checkPermissionAndUpdate is made again.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 99 && this.updateInfo.isConstraint() && com.vector.update_app.f.a_2.a(this.updateInfo)) {
            com.vector.update_app.f.a_2.a(this, com.vector.update_app.f.a_2.c(this.updateInfo));
        }
    }

    public void onClick(View view) {
        int i = view.getId();
        // The update and constraint buttons share the else-branches below; the cancel button
        // aborts any bound download, notifies cancelListener and closes the dialog; any other id
        // is ignored.
        if (i != R.id.btn_update && i != R.id.btn_constraint) {
            if (i == R.id.btn_cancle) {
                cancelDownload();
                if (this.cancelListener != null) {
                    this.cancelListener.a(this.updateInfo);
                }
                dismiss();
            }
        } else if (!DownloadService.f) {
            int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                checkPermissionAndUpdate();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(getActivity(), "请授权访问存储空间权限，否则App无法更新", Toast.LENGTH_LONG).show();
            } else {
                // Request code 1 is the only one onRequestPermissionsResult acts on.
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        } else {
            Toast.makeText(getActivity(), "正在升级，请稍后", Toast.LENGTH_LONG).show();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UpdateDialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update_app_dialog, container);
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        // Unbinds only while a binder is held, so destroying the dialog before connection doesn't
        // unbind here.
        if (this.downloadBinder != null) {
            this.serviceContext.unbindService(this.serviceConnection);
            this.downloadBinder = null;
        }
        super.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }
        // A denial or an empty result array shows a toast; non-forced dialogs then close, while
        // forced ones stay open so the user can try again.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "请授权访问存储空间权限，否则App无法更新", Toast.LENGTH_LONG).show();
            if (this.updateInfo != null && !this.updateInfo.isConstraint()) {
                dismiss();
            }
        } else {
            checkPermissionAndUpdate();
        }
    }

    public void onStart() {
        super.onStart();
        // Touching outside never closes the dialog, forced or not.
        getDialog().setCanceledOnTouchOutside(false);
        // On a forced update the back key sends the user to the home screen instead of closing the dialog
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Other keys, and back on a non-forced update, fall
                // through to default handling.
                if (keyCode != KeyEvent.KEYCODE_BACK || UpdateDialog.this.updateInfo == null || !UpdateDialog.this.updateInfo.isConstraint()) {
                    return false;
                }
                UpdateDialog.this.startActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"));
                return true;
            }
        });
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The height is 80% of the screen, truncated; for example 2000 px gives 1600 px.
        layoutParams.height = (int) (((float) getContext().getResources().getDisplayMetrics().heightPixels) * 0.8f);
        dialogWindow.setAttributes(layoutParams);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void show(FragmentManager manager, String tag) {
        // On API 17 and above, showing is skipped silently whenever manager.isStateSaved() returns true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && manager.isStateSaved()) {
            return;
        }
        // An exception from showing is caught and handed to reporter.a when b_2.a() returns one;
        // otherwise it is dropped.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            com.vector.update_app.e.a_2 reporter = com.vector.update_app.e.b_2.a();
            if (reporter != null) {
                reporter.a(e);
            }
        }
    }

    /**
     * Both setters return this for chaining and must be called before the user clicks, because the
     * values are read only at click and bind time.
     */
    public UpdateDialog setCancelListener(c_2 cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public UpdateDialog setDownloadCallback(DownloadService.b_2 downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }

    private void onServiceBound(DownloadService.a_2 downloadBinder) {
        // The binder is kept and the download started only when a bean is present.
        if (this.updateInfo != null) {
            this.downloadBinder = downloadBinder;
            downloadBinder.a(this.updateInfo, this.downloadCallback);
        }
        // Dismissed before the service connected: the started service goes on downloading, and
        // the binding ends here.
        if (!isAdded()) {
            this.serviceContext.unbindService(this.serviceConnection);
            this.downloadBinder = null;
        }
    }
}
