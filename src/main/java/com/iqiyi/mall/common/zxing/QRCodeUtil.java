/*
 * Builds Android QR-code bitmaps from text with ZXing. The four short overloads fix UTF-8, error
 * correction "H" and margin "4", and pass everything else to the full method. The full method
 * encodes the text into a square BitMatrix and turns each module into a pixel: the foreground
 * color, or a pixel taken from a scaled background image. It writes those pixels into an ARGB_8888
 * bitmap and, when a logo is given, hands the bitmap to addLogo to draw the logo in the center. It
 * returns null for empty content, a size of zero or less, or a WriterException during encoding.
 */
package com.iqiyi.mall.common.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Hashtable;

public class QRCodeUtil {

    /**
     * 生成二维码 要转换的地址或字符串,可以是中文
     *
     * @param content  字符串内容
     * @param QRHeight 二维码高度
     * @return bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int QRHeight) {
        // Black modules on a white ground, with no background image and no logo; the logo scale of
        // 0 has no effect because the logo is null.
        return createQRCodeBitmap(content, QRHeight, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null,
                null, 0);
    }

    /**
     * 生成二维码 要转换的地址或字符串,可以是中文
     *
     * @param content         字符串内容
     * @param QRHeight        二维码高度
     * @param foreGroundColor 设置二维码前景色
     * @param backGroundColor 设置二维码背景色
     * @return Bitmap (Bitmap)
     */
    public static Bitmap createQRCodeBitmap(String content, int QRHeight, int foreGroundColor, int backGroundColor) {
        return createQRCodeBitmap(content, QRHeight, "UTF-8", "H", "4", foreGroundColor, backGroundColor, null,
                null, 0);
    }

    /**
     * 生成二维码 要转换的地址或字符串,可以是中文
     *
     * @param content  字符串内容
     * @param QRHeight 二维码高度
     * @param logo     二维码中间的logo图片
     * @param scale    logo所占二维码的比例
     * @return Bitmap (Bitmap)
     */
    public static Bitmap createQRCodeBitmap(String content, int QRHeight, Bitmap logo, float scale) {
        // The scale is passed on unchanged; addLogo replaces values outside 0 to 1 with 0.2.
        return createQRCodeBitmap(content, QRHeight, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null,
                logo, scale);
    }

    /**
     * 生成二维码 要转换的地址或字符串,可以是中文
     *
     * @param content    字符串内容
     * @param QRHeight   二维码高度
     * @param background 二维码背景背景图
     * @return Bitmap (Bitmap)
     */
    public static Bitmap createQRCodeBitmap(String content, int QRHeight, Bitmap background) {
        // Dark modules are filled from the background image, and light modules stay white.
        return createQRCodeBitmap(content, QRHeight, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, background,
                null, 0);
    }

    /*
     * 生成二维码，可带背景图和logo
     * @param content 要生成二维码的原始内容
     * @param codeHeight 二维码的宽高
     * @param characterSet 内容所使用字符集编码
     * @param errorCorrectionLevel 容错级别
     * @param margin 二维码边距
     * @param foreGroundColor 二维码的前景色
     * @param backgroundColor 二维码的背景色
     * @param background 背景图
     * @param logo 前景图
     * @param logoScale 前景图所占的比例
     * @return 二维码图片，失败时为null
     */
    public static Bitmap createQRCodeBitmap(String content, int codeHeight, String characterSet, String errorCorrectionLevel, String margin,
                                            int foreGroundColor, int backgroundColor, Bitmap background,
                                            Bitmap logo, float logoScale) {

        // TextUtils.isEmpty is true for both null and "", so neither one reaches the encoder.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // codeHeight is used as both the width and the height, so one bound covers both sides.
        if (codeHeight <= 0) {
            return null;
        }
        try {

            // A hint is added only for a non-empty argument; a missing hint leaves that setting to
            // the encoder.
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            if (!TextUtils.isEmpty(characterSet)) {
                // 内容所使用字符集编码
                hst.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                // 容错级别
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                // 二维码边距
                hst.put(EncodeHintType.MARGIN, margin);
            }

            // 生成二维码矩阵信息
            BitMatrix matrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, codeHeight, codeHeight, hst);

            // The bitmap has the same square size that was requested from the encoder, and the
            // loop below reads the matrix over exactly this range.
            int bitmapWidth = codeHeight;
            int bitmapHeight = codeHeight;

            // Scaling to codeHeight x codeHeight keeps getPixel(x, y) inside the image for every
            // loop coordinate; filter false scales without smoothing.
            if (background != null) {
                // 缩放背景图
                background = Bitmap.createScaledBitmap(background, codeHeight, codeHeight, false);
            }
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            // Pixels are stored row by row, so with width 300 the point (5, 2) goes to index
            // 2*300+5 = 605.
            for (int y = 0; y < bitmapHeight; y++) {
                for (int x = 0; x < bitmapWidth; x++) {
                    // 获得matrix信息中对应坐标位置值，为true时表示当前点为前景点
                    if (matrix.get(x, y)) {
                        // Only dark modules use the image; light modules always get
                        // backgroundColor, even when an image is given.
                        if (background != null) {
                            /* 设置成二维码背景 */
                            pixels[y * bitmapWidth + x] = background.getPixel(x, y);
                        } else {
                            /* 自定义前景色 */
                            pixels[y * bitmapWidth + x] = foreGroundColor;
                        }
                    } else {
                        /* 自定义背景色 */
                        pixels[y * bitmapWidth + x] = backgroundColor;
                    }

                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);
            // The stride equals bitmapWidth because the array holds the rows one after another
            // with no padding.
            bitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            if (logo != null) {
                bitmap = addLogo(bitmap, logo, logoScale);
            }

            return bitmap;
        } catch (WriterException e) {
            // The error is printed and execution falls through to return null; other runtime
            // exceptions are not caught here.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo, float scale) {
        // A null src gives null, and a null logo returns src unchanged.
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        //logo占二维码的比例，超出范围时使用0.2
        if (scale < 0 || scale > 1) {
            // 0 and 1 are both accepted; only values outside that range fall back to 0.2.
            scale = 0.2f;
        }

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        // The result is drawn onto a new bitmap, so src itself is not changed.
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // src is drawn before the canvas is scaled, so it keeps its full size. The scale around
        // the center then shrinks the centered logo to scale times the code size. With src 400,
        // logo 100 and scale 0.2, the factor is 0.8, and the logo drawn at 150..250 ends up at
        // 160..240, which is 80 px, or 0.2 of 400.
        canvas.drawBitmap(src, 0, 0, null);
        //先缩放
        canvas.scale(
                srcWidth * scale / logoWidth,
                srcHeight * scale / logoHeight,
                srcWidth / 2,
                srcHeight / 2);
        //再平移
        canvas.drawBitmap(logo, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);

        // The caller replaces its own bitmap with this new one.
        return bitmap;
    }

}
