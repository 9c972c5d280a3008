/*
 * Singleton entry point that shows the share dialog for a target and turns each menu choice into
 * an image action. Item 6 saves the picture to the gallery. The social items first have
 * PicCreateHelper generate the image file, then pass the bitmap or path to the dialog's matching
 * share method, and the share result listeners dismiss the dialog and show a toast. savePic runs
 * the same save path without a dialog.
 */
package com.iqiyi.mall.common.util.SharePicGenerator;

import android.app.Activity;
import android.widget.Toast;

import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.share.wx.WXShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class PicShareHelper {

    private static PicShareHelper instance = new PicShareHelper();

    private PicShareHelper() {
    }

    public static PicShareHelper get() {
        return instance;
    }

    /**
     * One creation helper, and so one worker thread, is shared by every call made through the
     * singleton.
     */
    private PicCreateHelper picCreateHelper = new PicCreateHelper();

    /**
     * 保存图片到相册
     */
    private void onSavePic(Activity context, ShareDialog dialog, Target target) {
        picCreateHelper.save(context, target, (bitmap, picPath) -> {
            // dialog is null when the call comes from savePic, so the dismissal is skipped there.
            if (dialog != null) {
                dialog.dismiss();
            }
            // PicCreateHelper.save reports failure with an empty path, so an empty string selects
            // the failure toast.
            if (picPath.isEmpty()) {
                Toast.makeText(context, "保存失败，重试一下吧", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "已成功到相册 " + picPath, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onShareSinaWebo(Activity context, ShareDialog shareDialog, Target target) {
        // Without a dialog there is nothing to share through, so the request is logged and
        // dropped.
        if (shareDialog == null) {
            LogUtils.DebugError();
            return;
        }
        picCreateHelper.generate(context, target, (bitmap, picPath) -> {
            // This target receives the bitmap itself; the path written by generate is not used.
            shareDialog.shareImgToWebo(bitmap);
            shareDialog.dismiss();
        });
    }

    private void onShareTencent(Activity context, ShareDialog shareDialog, int type, Target target) {
        if (shareDialog == null) {
            LogUtils.DebugError();
            return;
        }
        // These targets take the saved file path rather than the bitmap, so they rely on the JPEG
        // that generate wrote to the cache.
        picCreateHelper.generate(context, target, (bitmap, picPath) -> {
            // One listener serves both targets, and every outcome dismisses the dialog before the
            // toast.
            IUiListener listener = new IUiListener() {

                @Override
                public void onComplete(Object o) {
                    shareDialog.dismiss();
                    Toast.makeText(shareDialog.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(UiError uiError) {
                    shareDialog.dismiss();
                    Toast.makeText(shareDialog.getContext(), "分享失败 " + uiError.errorDetail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    shareDialog.dismiss();
                    Toast.makeText(shareDialog.getContext(), "分享取消", Toast.LENGTH_SHORT).show();
                }
            };

            // 2: QQ, 3: QQ空间
            switch (type) {
                case 2: {
                    shareDialog.shareLocalImgToQQ(target.getBizParams().getTitle(), target.getBizParams().getDescription(), picPath, listener);
                    break;
                }
                case 3: {
                    shareDialog.shareLocalImgToQQZone(target.getBizParams().getTitle(), target.getBizParams().getDescription(), picPath, listener);
                    break;
                }
            }
        });
    }

    private void onShareWx(Activity context, ShareDialog shareDialog, int shareTarget, Target target) {
        if (shareDialog == null) {
            LogUtils.DebugError();
            return;
        }
        picCreateHelper.generate(context, target, (bitmap, picPath) -> {
            // generate signals failure with a null bitmap; this stops with a toast and leaves the
            // dialog open.
            if (bitmap == null) {
                Toast.makeText(shareDialog.getContext(), "生成图片失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The response listener is set before sharing so that the result of this share reaches
            // it.
            shareDialog.setWXOnResponseListener(new WXShareCallback() {
                @Override
                public void onSuccess() {
                    shareDialog.dismiss();
                    Toast.makeText(shareDialog.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    shareDialog.dismiss();
                    Toast.makeText(shareDialog.getContext(), "分享取消", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(String err) {
                    shareDialog.dismiss();
                    Toast.makeText(shareDialog.getContext(), "分享失败 " + err, Toast.LENGTH_SHORT).show();
                }
            });
            // shareTarget is passed through unchanged: the menu sends 0 for item 0 and 1 for item
            // 1.
            shareDialog.shareImageToWx(bitmap,
                    target.getBizParams().getTitle(),
                    target.getBizParams().getDescription(), shareTarget);
        });
    }

    /**
     * Saves without showing the dialog by reusing the save flow with a null dialog.
     */
    public void savePic(Activity activity, Target target) {
        onSavePic(activity, null, target);
    }

    public void sharePic(Activity activity, Target target) {
        ShareDialog.Builder builder = new ShareDialog.Builder(activity);
        // Items 5, 7, 8, 9, 16 and 17 are hidden, and item 6, the save entry, is shown.
        builder
                .showItem(5, false)
                .showItem(9, false)
                .showItem(7, false)
                .showItem(8, false)
                .showItem(16, false)
                .showItem(17, false)
                .showItem(6, true)
                .setOnItemClickListener((dialog, view) -> {
                    // view is the number of the clicked item; share items return true, while the
                    // save item and any unknown number reach return false.
                    switch (view) {
                        case 6: {
                            onSavePic(activity, dialog, target);
                            break;
                        }
                        case 2: {
                            onShareTencent(activity, dialog, 2, target);
                            return true;
                        }
                        case 0: {
                            onShareWx(activity, dialog, 0, target);
                            return true;
                        }
                        case 1: {
                            onShareWx(activity, dialog, 1, target);
                            return true;
                        }
                        case 3: {
                            onShareTencent(activity, dialog, 3, target);
                            return true;
                        }
                        case 4: {
                            onShareSinaWebo(activity, dialog, target);
                            return true;
                        }
                    }
                    return false;
                })
                .show();
    }
}
