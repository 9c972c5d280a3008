/*
 * Share card view that fills a fixed layout with a title, a QR code of the target's URL and a
 * picture, then renders itself to a bitmap. setShareInfo sets the title and QR code synchronously,
 * but it may load the picture asynchronously. Callers must therefore wait for onSetComplete before
 * calling createImage, which lays the view out at a fixed 230 by 330 dp and draws it.
 */
package com.iqiyi.mall.common.util.SharePicGenerator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.zxing.QRCodeUtil;

public class GashaponShareView extends AbsShareView {

    public GashaponShareView(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_gashapon_result;
    }

    @Override
    protected void setShareInfo(Target target, SetInfoListener listener) {
        TextView tv = rootView.findViewById(R.id.tv_ip_name);
        tv.setText(target.getBizParams().getTitle());

        // The QR code is drawn at 27.5 dp, converted to pixels, with black modules on a white
        // background.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(target.getBizParams().getQrUrl(),
                DeviceUtil.dip2px(27.5f), "UTF-8",
                "H", "0", Color.BLACK, Color.WHITE,
                null, null, 0);

        ImageView iv = rootView.findViewById(R.id.iv_ip_qr);
        iv.setImageBitmap(bitmap);

        final ImageView picture = rootView.findViewById(R.id.iv_ip_picture);
        String imageUrl = target.getBizParams().getImageUrl();
        // Success, cancel and failure all call onSetComplete, so rendering goes ahead even when
        // the picture could not be loaded.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            FrescoLoadUtil.getInstance().loadImageBitmap(imageUrl, new FrescoLoadUtil.FrescoBitmapCallback<Bitmap>() {

                @Override
                public void onSuccess(Uri uri, Bitmap resource) {
                    picture.setImageBitmap(resource);
                    listener.onSetComplete();
                }

                @Override
                public void onCancel(Uri uri) {
                    listener.onSetComplete();
                }

                @Override
                public void onFailure(Uri uri, Throwable throwable) {
                    listener.onSetComplete();
                }
            });
        } else {
            // With no image URL the picture is cleared and completion is signalled at once.
            picture.setImageBitmap(null);
            listener.onSetComplete();
        }
    }

    @Override
    protected Bitmap createImage() {
        int width = DeviceUtil.dip2px(230);
        int height = DeviceUtil.dip2px(330);
        // The view is never attached to a window, so it must be measured and laid out by hand at
        // the exact size before draw produces anything.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        layout(0, 0, width, height);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        draw(canvas);
        return bm;
    }
}
