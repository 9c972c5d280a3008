/*
 * Lets the user pick an image from the gallery or take a photo, then crops it with the system crop
 * activity and reports the cropped file's path to an ICropCoverView. openAlbum and takePhoto ask
 * for permissions and launch the picker or the camera. The host activity must forward its results
 * to onActivityResult, which sends each picked or captured image to openCropPage. openCropPage
 * creates a fresh MediaStore row for the crop output and starts the crop. State is held across
 * these round trips: savePhotoUri is set in takePhoto and coverUri in openCropPage, and both are
 * read later in onActivityResult, so the same presenter instance must receive the results.
 */
package com.iqiyi.iqmall.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.FileUtils;

public class AlbumPresenter {
    /**
     * Request codes that tell onActivityResult which of the three launched activities has
     * returned.
     */
    public static final int REQUEST_CODE_CROP = 241;
    public static final int REQUEST_CODE_OPEN_ALBUM = 242;
    public static final int REQUEST_CODE_TAKE_PHOTO = 243;
    /**
     * Every row inserted by createImageUri gets this same title and display name; each call still
     * adds a new row.
     */
    private static final String IMAGE_NAME = "ff_cover";

    /**
     * MediaStore row that the crop activity writes into; it is replaced on every openCropPage call
     * and resolved to a file path when the crop result arrives.
     */
    protected Uri coverUri;
    protected FFBaseActivity mActivity;
    protected ICropCoverView iCropCoverView;
    protected int coverWidth;
    protected int coverHeight;
    protected int aspectX;
    protected int aspectY;
    /**
     * Camera output row, created just before the camera is launched and read back when the
     * TAKE_PHOTO result arrives.
     */
    private Uri savePhotoUri;

    public AlbumPresenter(FFBaseActivity mActivity, ICropCoverView iCropCoverView) {
        // Defaults give a 300x300 output with a 1:1 crop box.
        this(mActivity, iCropCoverView, 300, 300, 1, 1);
    }

    public AlbumPresenter(FFBaseActivity mActivity, ICropCoverView iCropCoverView, int coverWidth, int coverHeight, int aspectX, int aspectY) {
        this.mActivity = mActivity;
        this.iCropCoverView = iCropCoverView;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /**
     * Resolves a content Uri to a file path through its DATA column. It returns "" when the query
     * yields no cursor or no rows, and otherwise the first row's value.
     */
    private String converUriToPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(uri, proj, null, null, null);
        if (null==cursor || cursor.getCount() == 0){
            //没有找到这张图片了
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String img_path = cursor.getString(column_index);
        cursor.close();
        return img_path;
    }

    private void deleteImageUri(Uri savePhotoUri) {
        mActivity.getContentResolver().delete(savePhotoUri, null,null);
    }

    private void openCropPage(Uri originalUri) {
        // Each crop gets a new output row, so the path reported later belongs to this crop and not
        // to an earlier one.
        coverUri = createImageUri(mActivity);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(originalUri, "image/*");
        cropIntent.putExtra("crop", true);
        //设置裁剪框的宽高比例
        cropIntent.putExtra("aspectX", aspectX);
        cropIntent.putExtra("aspectY", aspectY);
        //设置裁剪区域的宽高
        cropIntent.putExtra("outputX", coverWidth);
        cropIntent.putExtra("outputY", coverHeight);
        //设置是否返回数据
        cropIntent.putExtra("return-data", false);
        //设置是否裁剪后缩放
        cropIntent.putExtra("scale", true);
        //设置是否可以放大
        cropIntent.putExtra("scaleUpIfNeeded",true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT,coverUri);
        mActivity.startActivityForResult(cropIntent, REQUEST_CODE_CROP);
    }

    public Uri createImageUri(Context context) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, IMAGE_NAME);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, IMAGE_NAME + ".jpeg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Returns the Uri of the newly inserted external image row; ContentResolver.insert yields
        // null if the insert fails.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void cropImage(Uri savePhotoUri) {
        openCropPage(savePhotoUri);
    }

    public void cropImage(String path){
        // The string is appended as the last path segment of the external images Uri; for example
        // "42" gives that Uri followed by "/42".
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
        openCropPage(uri);
    }

    /**
     * Removes the image both from disk and from MediaStore by matching its DATA column to the
     * path. A null or empty path is ignored.
     */
    public void deleteBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FileUtils.deleteFile(path);//本应用内封面删了
        mActivity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{path});//系统里封面也要删
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CROP) {
            // When the output row resolves to no path, the method returns early: the view is not
            // notified and nothing is deleted.
            String path = converUriToPath(coverUri);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                iCropCoverView.onCropSucess(path);
            } else {
                // A cancelled or failed crop deletes the output file that was prepared for it.
                deleteBitmap(path);
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                cropImage(savePhotoUri);
            } else {
                // A cancelled capture leaves an empty placeholder row from createImageUri, so that
                // row is deleted here.
                deleteImageUri(savePhotoUri);
            }
        } else if (requestCode == REQUEST_CODE_OPEN_ALBUM) {
            // Only a successful pick that carries data goes on to cropping; the picked image's Uri
            // comes from getData.
            if (data != null && resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                openCropPage(uri);
            }
        }
    }

    public void openAlbum() {
        // The picker is launched only from granted(); a denial does nothing.
        mActivity.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new FFBaseActivity.RequestPermissionCallBack() {
            @Override
            public void granted() {
                Intent openAblumIntent = new Intent(Intent.ACTION_PICK);
                openAblumIntent.setType("image/*");
                mActivity.startActivityForResult(openAblumIntent, REQUEST_CODE_OPEN_ALBUM);
            }

            @Override
            public void denied() {

            }
        });
    }

    public void takePhoto() {
        mActivity.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new FFBaseActivity.RequestPermissionCallBack() {
            @Override
            public void granted() {
                // The output row must exist before the camera starts so that the capture can be
                // written into it through EXTRA_OUTPUT.
                savePhotoUri = createImageUri(mActivity);
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, savePhotoUri);
                mActivity.startActivityForResult(takePhotoIntent, REQUEST_CODE_TAKE_PHOTO);
            }

            @Override
            public void denied() {

            }
        });
    }

    /**
     * Receives the filesystem path of a successful crop.
     */
    public interface ICropCoverView {
        void onCropSucess(String path);
    }
}
