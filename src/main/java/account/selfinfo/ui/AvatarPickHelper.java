/*
 * Lets the user set an avatar from the camera or from an image chosen on the device, passes the
 * image through a system crop screen, then shrinks the cropped file off the main thread and hands
 * its path to the listener. Control starts in onPickerClick, which asks for a runtime permission
 * and then calls startImagePicker. The host must forward each activity result to onResult, which
 * dispatches on request code to the crop, copy or compress step. The steps share avatarPath, the
 * temp file the current step writes or reads, so the host must call saveAvatarState and pass the
 * saved bundle back to the constructor when the page is recreated.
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
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;

import account.editinfo.ui.AvatarFileUtils;
import account.editinfo.ui.AvatarPickListener;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.exui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.android.video.ui.account.base.PBActivity;

public class AvatarPickHelper {

    private PBActivity activity;
    private Fragment fragment;
    private AvatarPickListener pickListener;
    private View view;
    /**
     * Chooses between the document picker (request 5) and the legacy gallery picker that crops in
     * place (request 1). It also decides whether startCrop sets a fixed output size.
     */
    private static final boolean SUPPORTS_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    /**
     * Reassigned to a fresh temp path by startImagePicker and again by startCrop, so it always
     * names the output of the most recently launched step.
     */
    private String avatarPath;
    /**
     * Base name given to every createTempAvatarPath call in this class.
     */
    private String tempAvatarName = "EditPersonalTemp";

    public AvatarPickHelper(PBActivity activity, Fragment fragment, AvatarPickListener pickListener, View view, Bundle bundle) {
        this.activity = activity;
        this.fragment = fragment;
        this.pickListener = pickListener;
        this.view = view;
        // A null bundle means a fresh start, so avatarPath stays null until a picker is launched.
        if(bundle != null) {
            avatarPath = bundle.getString("mAvatarPath");
        }
    }

    /** Keeps avatarPath under "mAvatarPath" for the constructor of the recreated page. */
    public void saveAvatarState(Bundle outState) {
        outState.putString("mAvatarPath", avatarPath);
    }

    /**
     * The left image id goes to the camera and the right one to the gallery. Any other id does
     * nothing.
     */
    public void onPickerClick(int viewId) {
        if (viewId == R.id.psdk_half_info_images_left) {
            // The camera is launched only from the granted result. The permission handler is told
            // about both grants and denials so it can react to a "never ask again" answer.
            activity.requestPermission("android.permission.CAMERA", 1, new PBActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean hasPermission, boolean neverAskAgain) {
                    AppContext.getInstance().getPermissionHandler().onCameraPermissionResult(activity, hasPermission, neverAskAgain);
                    if (hasPermission) {
                        startImagePicker(0);
                    }

                }

                @Override
                public void onPermissionDenied(boolean hasPermission, boolean neverAskAgain) {
                    AppContext.getInstance().getPermissionHandler().onCameraPermissionDenied(activity, hasPermission, neverAskAgain);
                }
            });
        } else if (viewId == R.id.psdk_half_info_images_right) {
            // Storage permission guards the gallery path; the flow matches the camera branch
            // above, with permission request code 3.
            activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 3, new PBActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean hasPermission, boolean neverAskAgain) {
                    AppContext.getInstance().getPermissionHandler().onStoragePermissionResult(activity, hasPermission, neverAskAgain);
                    if (hasPermission) {
                        startImagePicker(1);
                    }
                }

                @Override
                public void onPermissionDenied(boolean hasPermission, boolean neverAskAgain) {
                    AppContext.getInstance().getPermissionHandler().onStoragePermissionDenied(activity, hasPermission, neverAskAgain);
                }
            });
        }

    }

    /**
     * Creates a fresh temp path first, so the output uri given to the camera or legacy picker is
     * where onResult later looks.
     */
    private void startImagePicker(int from) {
        avatarPath = AvatarFileUtils.createTempAvatarPath(activity, tempAvatarName);
        Uri uri = AvatarFileUtils.getAvatarUri(activity, avatarPath);
        switch (from) {
            case 0: {
                // A stale file is deleted because onResult treats an existing file under request
                // code 0 as a finished capture. Without the delete, a cancelled capture would
                // still go on to the crop step.
                if (uri != null && AvatarFileUtils.fileExists(uri)) {
                    File f = new File(uri.getPath());
                    f.delete();
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // If no app can handle the intent, nothing starts and no result will come back to
                // onResult.
                if (StringUtils2.canResolveIntent(activity, takePictureIntent)) {
                    fragment.startActivityForResult(takePictureIntent, 0);
                }
                // Write access to the output uri is granted to the apps that can take the intent.
                // This call runs even when the startActivityForResult above was skipped.
                AvatarFileUtils.grantUriPermissions(activity, takePictureIntent, uri);
            }
            break;
            case 1: {
                // Below KitKat, one GET_CONTENT intent both picks and crops, writing a square JPEG
                // straight to the uri. Its result (code 1) therefore goes straight to compression
                // with no separate crop step.
                if (!SUPPORTS_KITKAT) {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.setType("image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    int dimension = getOutputSize();
                    intent.putExtra("outputX", dimension);
                    intent.putExtra("outputY", dimension);
                    intent.putExtra("scale", true);
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", false);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (StringUtils2.canResolveIntent(activity, intent)) {
                        fragment.startActivityForResult(intent, 1);
                    }
                } else {
                    // From KitKat on, the picker only returns a content uri under request code 5.
                    // copyFromIntent then copies that image into a local file before cropping.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    if (StringUtils2.canResolveIntent(activity, intent)) {
                        fragment.startActivityForResult(intent, 5);
                    }
                }
            }

            break;

        }

    }

    /**
     * avatarPath is read again here, so after recreation it depends on the bundle restored in the
     * constructor.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        Uri imagePickerUri = AvatarFileUtils.getAvatarUri(activity, avatarPath);
        // A camera result goes to crop whenever the capture file exists, whatever resultCode says.
        if (requestCode == 0 && AvatarFileUtils.fileExists(imagePickerUri)) {
            startCrop(imagePickerUri);
        } else if (resultCode == Activity.RESULT_OK) {
            handleResult(requestCode, imagePickerUri, data);
        } else {
            pickListener.onPickCanceled();
        }
    }

    // request codes: 0 camera, 1 legacy gallery with crop, 2 crop, 5 document picker
    private void handleResult(int requestCode, Uri imagePickerUri, Intent data) {
        switch (requestCode) {
            // Reached only when resultCode is OK but the capture file was not found by the check
            // in onResult.
            case 0:
                AvatarFileUtils.processCapturedImage(avatarPath);
                startCrop(imagePickerUri);
                break;
            case 1:
            case 2:
                compressAvatarAsync(imagePickerUri);
                break;
            case 5:
                copyFromIntent(data);
                break;
            default:
                break;
        }
    }

    /**
     * A null intent or a missing data uri returns without telling the listener, so the caller sees
     * neither a cancel nor an avatar.
     */
    private void copyFromIntent(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }

        ContentResolver resolver = activity.getContentResolver();
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream inputStream = null;

        try {
            parcelFileDescriptor = resolver.openFileDescriptor(data.getData(), "r");
            if (parcelFileDescriptor != null) {
                inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                // The copy goes to its own temp path and avatarPath is left unchanged; startCrop
                // then sets avatarPath for the cropped output.
                String imageSaveName = AvatarFileUtils.createTempAvatarPath(activity, tempAvatarName);
                AvatarFileUtils.saveStreamToFile(imageSaveName, inputStream);
                Uri tempUri = AvatarFileUtils.getAvatarUri(activity, imageSaveName);
                startCrop(tempUri);
            }
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e);
            pickListener.onPickCanceled();
        } catch (SecurityException e) {
            ErrorReporter.report(e);
            pickListener.onPickCanceled();
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
            pickListener.onPickCanceled();
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ioex) {
                    ErrorReporter.report(ioex);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioex) {
                    ErrorReporter.report(ioex);
                }
            }
        }
    }

    /**
     * A null uri runs nothing and never calls the listener. The uri is only null-checked; the file
     * actually read is avatarPath, as it stands when the task is queued. The serial executor keeps
     * compress jobs in order and off the main thread.
     */
    private void compressAvatarAsync(final Uri uri) {
        if (uri != null) {
            // The path is copied now because avatarPath can be changed by a later step before the
            // task runs.
            final String path = avatarPath;
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    Bitmap bitmap = AvatarFileUtils.decodeBitmap(activity, path);
                    // If decoding fails, the file is left as it is, but refreshAvatar still runs
                    // with the same path.
                    if (bitmap != null) {
                        Bitmap scaleBitmap = AvatarFileUtils.scaleBitmap(bitmap);
                        AvatarFileUtils.saveBitmap(path, scaleBitmap);
                        scaleBitmap.recycle();
                    }
                    // This runs on the executor thread, so onAvatarReady is called off the main
                    // thread.
                    refreshAvatar(path);
                }
            });
        }
    }

    private void refreshAvatar(String path) {
        pickListener.onAvatarReady(path);
    }


    /**
     * Both crop paths use this for a square output, for example 750 by 750 with the 1:1 aspect set
     * beside it.
     */
    private int getOutputSize() {
        return 750;
    }

    private void startCrop(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Below KitKat no output size is set, so the crop app chooses the size.
        if (SUPPORTS_KITKAT) {
            int outputSize = getOutputSize();
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // The crop writes to a new temp file, not over its input, and the crop result (code 2)
        // later compresses this path.
        avatarPath = AvatarFileUtils.createTempAvatarPath(activity, tempAvatarName);
        Uri uri = AvatarFileUtils.getAvatarUri(activity, avatarPath);

        // Without a usable output uri the user is shown a toast and the flow stops here, without
        // calling the listener.
        if (uri == null) {
            ToastUtils2.showToastRes(activity, R.string.psdk_half_info_enter_sdcard);
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (StringUtils2.canResolveIntent(activity, intent)) {
            fragment.startActivityForResult(intent, 2);
        }

        // Grants the crop app read access to the source and write access to the output uri.
        AvatarFileUtils.grantUriPermissions(activity, intent, uri);
    }
}
