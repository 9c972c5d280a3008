/*
 * Lets the user take or pick a picture, crops it to a square, scales it and uploads it as the
 * avatar, reporting loading, cancellation and the new URL to an AvatarPickListener.
 * onOptionClicked asks for the needed permission, openSource names a temp file and starts the
 * camera or picker, and onActivityResult routes each result by request code to cropping, copying
 * or processing. The temp path in avatarPath is the shared state that links these steps across
 * activity launches, and saveAvatarState plus the constructor carry it across recreation. Upload
 * results come back on the main thread through uploadHandler.
 */
package account.selfinfo.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.fragment.app.Fragment;

import passport.ui.dialog.PassportDialogs;
import account.editinfo.ui.AvatarFileUtils;
import account.editinfo.ui.AvatarPickListener;
import account.editinfo.ui.AvatarUploader;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.android.video.ui.account.base.PBActivity;

import com.iqiyi.passportsdk.utils.ToastUtils2;

public class AvatarPicker {

    /**
     * Chooses between the two gallery flows and decides whether startCrop asks for a fixed output
     * size; read once when the class loads.
     */
    private static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private PBActivity activity;
    private Fragment fragment;
    private AvatarPickListener callback;
    /**
     * Path of the current temp image; reassigned by openSource and by every startCrop call, so
     * after a crop it names the crop output.
     */
    private String avatarPath;
    private boolean avatarUploaded;
    /**
     * Base name handed to AvatarFileUtils.createTempFileName for each new temp file.
     */
    private String tempFileName = "EditPersonalTemp";
    /**
     * Bound to the main looper so the listener and toasts run on the UI thread, even though
     * uploadAvatar is reached from the serial executor. Message what 1 means success with the
     * avatar URL in obj; what 2 means failure, with an optional String error in obj.
     */
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    avatarUploaded = true;
                    callback.hideLoading();
                    ToastUtils2.showToastRes(activity, R.string.psdk_tips_upload_avator_success);
                    String avatarUrl = (String) msg.obj;
                    // Writes the new URL into the cached login response before the listener hears
                    // of it.
                    saveIcon(avatarUrl);
                    callback.onPathSaved(avatarUrl);
                    break;
                case 2:
                    callback.hideLoading();
                    // Non-String failure payloads fall through to the generic failure toast.
                    if (msg.obj instanceof String) {
                        String errorCode = (String) msg.obj;
                        // A code such as "P00181#text" shows only the part after the first '#' in
                        // a dialog: indexOf gives 6, so substring(7) is "text". With no '#',
                        // indexOf is -1 and the whole string is shown.
                        if (errorCode.startsWith("P00181")) {
                            int index = errorCode.indexOf("#");
                            PassportDialogs.showErrorDialog(activity, errorCode.substring(index + 1), null);
                        } else {
                            // Any other String is shown to the user as it came.
                            ToastUtils2.showToast(activity, errorCode);
                        }
                    } else {
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
                    }
                    break;
            }
        }
    };

    public AvatarPicker(PBActivity activity,
                        Fragment fragment,
                        AvatarPickListener callback,
                        View rootView,
                        Bundle savedInstanceState) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
        // Restores the temp path so a result arriving after the page was recreated still finds the
        // file it names.
        if (savedInstanceState != null) {
            avatarPath = savedInstanceState.getString("mAvatarPath");
        }
    }

    /** Keeps avatarPath under "mAvatarPath" for the constructor of the recreated page. */
    public void saveAvatarState(Bundle outState) {
        outState.putString("mAvatarPath", avatarPath);
    }

    private void startCamera(Uri uri) {
        // Removes any stale file at the target so the camera writes a fresh one; URIs that
        // AvatarFileUtils rejects are left alone.
        if (uri != null && AvatarFileUtils.isValidUri(uri)) {
            new File(uri.getPath()).delete();
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Tells the camera app where to write the photo; onActivityResult later rebuilds the same
        // URI from avatarPath instead of reading the result intent.
        intent.putExtra("output", uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The request is sent only when some app handles the intent and the fragment is still
        // attached; otherwise no result arrives, while the permission grant below still runs.
        if (StringUtils2.canResolveIntent(activity, intent) && fragment.isAdded()) {
            fragment.startActivityForResult(intent, 0);
        }
        AvatarFileUtils.grantUriPermission(activity, intent, uri);
    }

    private void startGallery(Uri uri) {
        // Before KitKat one GET_CONTENT request asks the picker itself to crop to a square of
        // getAvatarSize() pixels and write JPEG to uri; its result, code 1, goes straight to
        // processImage.
        if (!isKitKatOrLater) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.putExtra("output", uri);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            int size = getAvatarSize();
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (StringUtils2.canResolveIntent(activity, intent) && fragment.isAdded()) {
                fragment.startActivityForResult(intent, 1);
            }
        } else {
            // From KitKat the picker only returns a content URI under code 5, which
            // copyStreamToTempFile copies into a local file before cropping.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory("android.intent.category.OPENABLE");
            if (StringUtils2.canResolveIntent(activity, intent) && fragment.isAdded()) {
                fragment.startActivityForResult(intent, 5);
            }
        }
    }

    private void processImage(final Uri uri) {
        // A null URI ends the flow without showing loading or notifying the listener.
        if (uri == null) {
            return;
        }
        // Stays visible until uploadHandler calls hideLoading on either upload outcome.
        callback.showLoading();
        // Decoding, scaling and saving run off the main thread on the serial executor, one job at
        // a time. The upload also starts from there. uri only guards against null; the file
        // actually read is avatarPath, as it stands when the task is queued.
        final String path = avatarPath;
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                Bitmap bitmap = AvatarFileUtils.loadBitmap(activity, path);
                // If the image cannot be decoded, the file at path is uploaded unscaled.
                if (bitmap != null) {
                    Bitmap scaled = AvatarFileUtils.scaleBitmap(bitmap);
                    AvatarFileUtils.saveBitmap(path, scaled);
                    scaled.recycle();
                }
                uploadAvatar(path);
            }
        });
    }

    public void onOptionClicked(int id) {
        // Camera option: CAMERA permission under code 1; the shared permission listener hears
        // every result, and the camera opens only on grant.
        if (id == R.id.psdk_half_info_images_left) {
            activity.requestPermission("android.permission.CAMERA", 1, new PBActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean result, boolean retry) {
                    AppContext.getPermissionHelper().getPermissionListener().onCameraResult(activity, result, retry);
                    if (result) {
                        openSource(0);
                    }
                }

                @Override
                public void onPermissionDenied(boolean result, boolean retry) {
                    AppContext.getPermissionHelper().getPermissionListener().onCameraDenied(activity, result, retry);
                }
            });
        } else if (id == R.id.psdk_half_info_images_right) {
            // Gallery option: storage write permission under code 3; on grant openSource(1) starts
            // the picker.
            activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 3, new PBActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean result, boolean retry) {
                    AppContext.getPermissionHelper().getPermissionListener().onStorageResult(activity, result, retry);
                    if (result) {
                        openSource(1);
                    }
                }

                @Override
                public void onPermissionDenied(boolean result, boolean retry) {
                    AppContext.getPermissionHelper().getPermissionListener().onStorageDenied(activity, result, retry);
                }
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilt from avatarPath because camera and crop write to the output URI they were given
        // rather than returning it.
        Uri uri = AvatarFileUtils.getTempFileUri(activity, avatarPath);
        // A camera result goes to cropping whenever the temp URI is valid, whatever resultCode
        // says; other codes, and a camera result with an invalid URI, need RESULT_OK.
        if (requestCode == 0 && AvatarFileUtils.isValidUri(uri)) {
            startCrop(uri);
        } else if (resultCode == Activity.RESULT_OK) {
            dispatchResult(requestCode, uri, data);
        } else {
            // Any non-OK result outside that camera case is reported as cancellation.
            callback.onCancelled();
        }
    }

    private void openSource(int source) {
        // Each pick gets a new temp file name, which is also the target the camera or legacy
        // picker writes to.
        avatarPath = AvatarFileUtils.createTempFileName(activity, tempFileName);
        Uri uri = AvatarFileUtils.getTempFileUri(activity, avatarPath);
        switch (source) {
            case 0:
                startCamera(uri);
                break;
            case 1:
                startGallery(uri);
                break;
        }
    }

    // Request codes: 0 camera, 1 legacy gallery crop, 2 crop, 5 document picker
    private void dispatchResult(int requestCode, Uri uri, Intent data) {
        switch (requestCode) {
            case 0:
                // Reached only when the camera's temp URI failed isValidUri, since valid ones are
                // cropped in onActivityResult.
                startCrop(uri);
                break;
            case 1:
            case 2:
                // The legacy picker's own crop and the crop activity both write to avatarPath,
                // which is what processImage reads.
                processImage(uri);
                break;
            case 5:
                copyStreamToTempFile(data);
                break;
        }
    }

    private void uploadAvatar(String avatarPath) {
        // Null or empty paths give no upload and no message to uploadHandler.
        if (avatarPath == null || StringUtils2.isEmpty(avatarPath)) {
            return;
        }
        AvatarUploader uploader = new AvatarUploader();
        // The uploader reports back through uploadHandler with what 1 or 2, sending the file with
        // the current auth cookie.
        uploader.setHandler(uploadHandler);
        if (!StringUtils2.isEmpty(avatarPath)) {
            uploader.uploadAvatar(avatarPath, PassportAccountInfo.getAuthCookie());
        }
    }

    private void copyStreamToTempFile(Intent data) {
        FileInputStream fileInputStream = null;
        ParcelFileDescriptor fileDescriptor = null;
        // Without a returned URI nothing happens, not even onCancelled.
        if (data != null && data.getData() != null) {
            ContentResolver resolver = activity.getContentResolver();
            try {
                // Read-only descriptor on the picked content; a null one ends the method silently.
                fileDescriptor = resolver.openFileDescriptor(data.getData(), "r");
                if (fileDescriptor == null) {
                    return;
                }
                fileInputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
                // The copy is only crop input; startCrop then takes yet another name for its
                // output and stores that in avatarPath.
                String tempFile = AvatarFileUtils.createTempFileName(activity, tempFileName);
                AvatarFileUtils.writeStreamToFile(tempFile, fileInputStream);
                Uri tempUri = AvatarFileUtils.getTempFileUri(activity, tempFile);
                startCrop(tempUri);
            } catch (FileNotFoundException e) {
                ErrorReporter.report(e);
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
                callback.onCancelled();
            } catch (SecurityException e) {
                ErrorReporter.report(e);
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
                callback.onCancelled();
            } catch (IllegalStateException e) {
                ErrorReporter.report(e);
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
                callback.onCancelled();
            } finally {
                // Descriptor and stream are closed whichever branch ran; a close failure is only
                // reported.
                if (fileDescriptor != null) {
                    try {
                        fileDescriptor.close();
                    } catch (IOException e) {
                        ErrorReporter.report(e);
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        ErrorReporter.report(e);
                    }
                }
            }
        }
    }

    /**
     * Opens the system crop activity on uri with a 1:1 aspect; its result arrives as code 2 and is
     * processed from avatarPath.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // A fixed output size is requested only from KitKat on.
        if (isKitKatOrLater) {
            int avatarSize = getAvatarSize();
            intent.putExtra("outputX", avatarSize);
            intent.putExtra("outputY", avatarSize);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The crop output needs its own file, so avatarPath moves to it before the intent is sent.
        avatarPath = AvatarFileUtils.createTempFileName(activity, tempFileName);
        Uri outputUri = AvatarFileUtils.getTempFileUri(activity, avatarPath);
        // A null output URI ends the flow with the storage hint toast and no crop.
        if (outputUri == null) {
            ToastUtils2.showToastRes(activity, R.string.psdk_half_info_enter_sdcard);
            return;
        }
        intent.putExtra("output", outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (StringUtils2.canResolveIntent(activity, intent)) {
            fragment.startActivityForResult(intent, 2);
        }
        // Grants the crop app access to the output URI, also when no activity was started.
        AvatarFileUtils.grantUriPermission(activity, intent, outputUri);
    }

    /**
     * Stores the uploaded avatar URL in the cached user info, then saves it whether or not a login
     * response existed.
     */
    public void saveIcon(String avatarUrl) {
        UserInfo userInfo = AppContext.getUserInfo();
        if (userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().icon = avatarUrl;
        }
        AppContext.saveUserInfo(userInfo);
    }

    /**
     * Side length in pixels, used as outputX and outputY by both the legacy picker crop and the
     * KitKat-on crop.
     */
    private int getAvatarSize() {
        return 750;
    }
}
