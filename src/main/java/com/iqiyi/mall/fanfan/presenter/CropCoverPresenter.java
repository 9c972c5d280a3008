/*
 * Drives the system crop screen to turn a chosen image into a cover of fixed pixel size and aspect
 * ratio. cropImage produces a source URI and calls openCropPage. That method first inserts a new
 * MediaStore row as the crop destination, stores its URI in coverUri, and then starts the crop
 * activity. The host activity must forward its onActivityResult here, which resolves coverUri to a
 * file path. That path goes to the CropView on RESULT_OK; otherwise the file and its row are
 * deleted. coverUri is the only state carried between the two steps, so only the most recent crop
 * request is tracked.
 */
package com.iqiyi.mall.fanfan.presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iqiyi.mall.common.util.FileUtils;
import com.iqiyi.mall.fanfan.listener.CropView;

public class CropCoverPresenter {
    /**
     * Supplies the content resolver for every MediaStore query, insert and delete, and is the
     * activity that starts the crop screen.
     */
    protected Activity mActivity;
    protected CropView iCropCoverView;
    /**
     * coverWidth and coverHeight become the crop output size in pixels, while aspectX and aspectY
     * fix the selection ratio.
     */
    protected int coverWidth;
    protected int coverHeight;
    protected int aspectX;
    protected int aspectY;
    /**
     * Set by openCropPage and read by onActivityResult, so a crop must be started before a result
     * for it can be handled.
     */
    protected Uri coverUri;
    /**
     * onActivityResult ignores any other request code, so the host must pass results for this code
     * through unchanged.
     */
    public static final int REQUEST_CODE_CROP = 243;

    public CropCoverPresenter(Activity mActivity, CropView iCropCoverView,  int coverWidth,  int coverHeight, int aspectX, int aspectY) {
        this.mActivity = mActivity;
        this.iCropCoverView = iCropCoverView;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /**
     * Resolves a MediaStore URI to the file path in its DATA column by reading the first row. A
     * null or empty cursor yields the empty string, which onActivityResult treats as nothing to
     * handle.
     */
    private String converUriToPath(Uri uri) {
        String filePath = "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return filePath;
        }
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    /**
     * Each call inserts a new row, so repeated crops create separate entries that share the same
     * title and display name.
     */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, "ff_cover");
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,"ff_cover".concat(".jpeg"));
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void openCropPage(Uri uri) {
        // A fresh destination is created before every crop, replacing any previous coverUri.
        coverUri = createImageUri(mActivity);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", aspectX);
        cropIntent.putExtra("aspectY", aspectY);

        // outputX and outputY request the cropped image's pixel size, for example 750 by 420 if
        // those values were passed to the constructor.
        cropIntent.putExtra("outputX", coverWidth);
        cropIntent.putExtra("outputY", coverHeight);


        // With return-data false the crop screen writes to EXTRA_OUTPUT instead of returning a
        // bitmap in the intent. That is why onActivityResult reads coverUri and ignores the data
        // intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, coverUri);
        mActivity.startActivityForResult(cropIntent, REQUEST_CODE_CROP);
    }

    public void cropImage(String path) {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
        openCropPage(uri);
    }

    public void cropImage(Uri uri) {
        openCropPage(uri);
    }

    public void deleteBitmap(String path) {
        if (TextUtils.isEmpty(path))
            return;
        FileUtils.deleteFile(path);
        // Removes both the file and its MediaStore row, matching the row whose DATA column equals
        // path, so the gallery keeps no entry for a deleted file.
        mActivity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path});
    }

    public void onActivityResult(int requestCode,int resultCode, Intent data){
        if (requestCode == REQUEST_CODE_CROP) {
            String path = converUriToPath(coverUri);
            // An empty path means the destination row could not be resolved, so neither the view
            // nor the cleanup runs.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                iCropCoverView.onCropSucess(path);
            } else {
                // On cancel or error the destination is still removed, since openCropPage created
                // it before the crop began.
                deleteBitmap(path);
            }
        }
    }
}
