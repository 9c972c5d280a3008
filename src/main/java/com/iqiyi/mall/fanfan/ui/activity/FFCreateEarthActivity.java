/*
 * Shows a WeChat QR code image and a button that opens WeChat. A long press on the image opens
 * SaveWeChatCodeDialog, and choosing save requests external-storage write permission. Once
 * permission is granted, the image view is drawn into a bitmap and written as a PNG in the app's
 * external cache, and a non-empty file is handed to ImageSaver. onClick opens WeChat for the
 * launch button after isWeChatInstalled confirms the package is present.
 */
package com.iqiyi.mall.fanfan.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.customviews.SaveWeChatCodeDialog;
import com.iqiyi.mall.fanfan.util.ImageSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 创建星球
 */
@Route(path = "/app/ACTIVITY_CREATE_EARTH")
public class FFCreateEarthActivity extends FFBaseActivity implements View.OnClickListener {

    private Button launchButton;
    private ImageView qrCodeImage;

    @Override
    public void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffcreate_earth);
        setTitle(R.string.str_create_earth);
    }

    @Override
    public void findViewByIds(View view) {
        launchButton = (Button) view.findViewById(R.id.btn_launch_wechat_app);
        qrCodeImage = (ImageView) view.findViewById(R.id.iv_wechat_code);
        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SaveWeChatCodeDialog dialog = new SaveWeChatCodeDialog(mActivity);
                dialog.setClickListener(new SaveWeChatCodeDialog.OnDialogClickListener() {
                    @Override
                    public void OnSaveClick() {
                        requestPermissionAndSave();
                    }

                    @Override
                    public void OnCancleClick() {

                    }
                });
                dialog.showDlg();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void addListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_launch_wechat_app:
               launchWeChat();
                break;
            default:
                break;
        }
    }

    private void launchWeChat() {
        // Without the package a toast is shown and no intent is sent, because the explicit
        // component below could not be started.
        if (!isWeChatInstalled(mActivity)) {
            ToastUtils.showText(mActivity, "应用未安装");
            return;
        }

        Intent intent = new Intent();
        // Targets the app's launcher activity directly with MAIN and LAUNCHER so it opens as if
        // from the home screen, and NEW_TASK puts it in its own task.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }

    private void requestPermissionAndSave(){
        String[] permissionList = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        requestPermissions(mActivity, permissionList, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // Only an image backed by a BitmapDrawable is saved; any other drawable, or none,
                // makes the grant a no-op.
                if(qrCodeImage.getDrawable() instanceof BitmapDrawable){
                    File folder = new File(getApplication().getExternalCacheDir(),"images");
                    if (!folder.exists() && !folder.isDirectory()) {
                        folder.mkdirs();
                    }
                    // The file name is fixed, so every save targets the same path in the cache
                    // images folder.
                    File imgFile = new File(folder.getAbsolutePath()+"/fanfan_wechat_code.png");
                    saveViewAsImage(qrCodeImage, imgFile.getAbsolutePath());
                    // saveViewAsImage swallows IO errors, so a non-zero length is how success is
                    // detected here; a file kept from an earlier save also passes this check.
                    if(imgFile.length() > 0){
                        new ImageSaver(FFCreateEarthActivity.this,Uri.parse(imgFile.getAbsolutePath()))
                                .execute();
                    }
                }
            }

            @Override
            public void denied() {

            }
        });
    }

    /**
     * Renders the view at its current laid-out size into an RGB_565 bitmap, which has no alpha,
     * and writes it as PNG; IO errors are printed, not thrown. The view needs non-zero width and
     * height, or createBitmap throws.
     */
    private void saveViewAsImage(View view,String save_image_path) {

        //创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        File file = new File(save_image_path);
        // An existing file or directory at the path is left as is and nothing is written, so the
        // first saved image stays in place across later saves.
        if (file.isDirectory() || file.exists()) {
            return;
        }
        FileOutputStream fos = null;
        try {
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs whether or not writing failed: it frees the bitmap's pixels and closes the
            // stream if it was opened.
            try {
                bitmap.recycle();
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Scans every installed package for the exact name com.tencent.mm; a null list counts as not
     * installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
