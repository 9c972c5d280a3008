/*
 * Renders the guard card as an off-screen view that GeneratePictureManager turns into a shareable
 * image. The caller sets the card data with setGuardStar before generation starts. startPrepare
 * then inflates the share layout, fills the text fields the same way as the activity, and loads
 * the star picture and avatar straight from the PNGs the activity copied out of Fresco's cache,
 * found by the same hashed file name. The avatar is redrawn as a white-rimmed circle, and
 * startPrepare finishes by calling prepared(listener).
 */
package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.iqiyi.appupdater.util.AppProxy;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.common.util.SharePicGenerator.GenerateModel;
import com.iqiyi.mall.common.util.SharePicGenerator.GeneratePictureManager;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.GuardStarResponse;

import java.io.File;

/**
 * 守护卡分享图片model
 */
public class GuardCardShareModel extends GenerateModel {
    /**
     * Bound to the share layout in startPrepare; these are plain ImageViews because the images
     * here come from files, not from Fresco.
     */
    @BindView(R.id.sdv_guardcard_share_star_pic)
    ImageView mSimpleDraweeViewStarPic;

    @BindView(R.id.sdv_guardcard_share_user_avatar)
    ImageView mSimpleDraweeViewUserAvatar;

    @BindView(R.id.tv_guardcard_share_time_year)
    TextView         mTextViewYear;

    @BindView(R.id.tv_guardcard_share_time_date)
    TextView mTextViewDay;

    @BindView(R.id.tv_guardcard_share_days)
    TextView mTextViewGuardDays;

    @BindView(R.id.tv_guardcard_id)
    TextView         mTextViewGuardID;

    /**
     * Inflated in startPrepare; null until then, and that null is what getView returns before
     * preparation.
     */
    private View shareView;

    /**
     * Card data set through setGuardStar; when it is null the share layout keeps its defaults but
     * preparation still completes.
     */
    GuardStarResponse guardStar;

    public GuardCardShareModel(ViewGroup rootView) {
        super(rootView);
    }

    @Override
    public View getView() {
        return shareView;
    }

    @Override
    protected void startPrepare(GeneratePictureManager.OnGenerateListener listener) throws Exception {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflates against mRootView only for its layout params and does not attach the view here.
        shareView = inflater.inflate(R.layout.layout_share_guard_card, mRootView, false);
        ButterKnife.bind(this, shareView);
        if(guardStar != null){
            setGuardDaysText(this.guardStar.getGuardDays());
            setGuardIdText(this.guardStar.getIdCardNo());

            mTextViewDay.setText(this.guardStar.getMDayOfGuardDate());

            mTextViewYear.setText(this.guardStar.getYearOfGuardDate());

            //分享不使用Fresco，直接读取文件
            File starPicFile = getCacheFile(guardStar.getImgUrl());
            if (starPicFile != null) {
                Uri mImageUri = Uri.parse("file://" + starPicFile.getAbsolutePath());
                mSimpleDraweeViewStarPic.setImageURI(mImageUri);
            }

            File userFile = getCacheFile(guardStar.getUserAvatar());
            if (userFile != null) {
                // The avatar file is decoded and wrapped in a circular drawable; a file that fails
                // to decode gives null and leaves the layout's default image.
                Drawable bitmap = makeCircleAvatar(BitmapFactory.decodeFile(userFile.getAbsolutePath()));
                if (bitmap != null) {
                    mSimpleDraweeViewUserAvatar.setImageDrawable(bitmap);
                }
            }
        }
        // Signals that the view is ready; it is reached whether or not guardStar was set.
        prepared(listener);

    }

    /**
     * Must be called before generation starts, since startPrepare reads this field.
     */
    public void setGuardStar(GuardStarResponse guardStar) {
        this.guardStar = guardStar;
    }

    /**
     * Uses the same path rule as FFGuardCardActivity.getCacheFile, so both find the same PNG for a
     * given URL; here the model's context supplies the cache dir.
     */
    public File getCacheFile(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String name = AppProxy.getInstance().hashKey(url);
        File file = new File(mContext.getExternalCacheDir(), "images");
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = file.getAbsolutePath() + "/fanfan_guard_card_" + name + ".png";
        return new File(fileName);
    }


    /**
     * Same first-% span logic as in FFGuardCardActivity, with the template read through
     * ResourceUtil.
     */
    private void setGuardDaysText(String days) {

        if (StringUtils.isEmpty(days)) {
            LogUtils.DebugError();
        } else {

            int indexDays = ResourceUtil.getString(R.string.guardcard_guard_days).indexOf("%");

            int dayslength = days.length();

            int lastIndexDays = indexDays + dayslength;

            SpannableStringBuilder spanStringDays = null;

            TypefaceSpan typefaceSpanDays = new TypefaceSpan("lato_bold");

            String guardDays = String.format(ResourceUtil.getString(R.string.guardcard_guard_days), days);
            spanStringDays = new SpannableStringBuilder(guardDays);

            spanStringDays.setSpan(typefaceSpanDays, indexDays, lastIndexDays, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

            mTextViewGuardDays.setText(spanStringDays);
        }

    }

    /**
     * Hides the ID line when the id is empty, as the activity does.
     */
    private void setGuardIdText(String id) {

        if (StringUtils.isEmpty(id)) {
            LogUtils.DebugError();
            mTextViewGuardID.setVisibility(View.GONE);
        } else {

            String guardId = String.format(ResourceUtil.getString(R.string.guardcard_guard_id), id);

            mTextViewGuardID.setText(guardId);
        }

    }

    /**
     * 使头像显示为白色描边的圆形
     *
     * @param bitmap 头像Bitmap
     */
    private Drawable makeCircleAvatar(Bitmap bitmap) {
        if ( mContext == null ||bitmap == null) {
            return null;
        }
        // 计算画布大小
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The square's side is the shorter edge plus a 10px margin on each side. A 200x300 avatar
        // gives 220, and drawing it at ((220-200)/2, (220-300)/2) = (10, -40) centres it and crops
        // 40px off the top and bottom.
        int edge = (w < h ? w : h) + 2 * 10;
        Bitmap backpick = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(backpick);
        canvas.drawBitmap(bitmap, (edge - w) / 2, (edge - h) / 2, null);

        Paint rimPaint = new Paint();
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(20);
        rimPaint.setColor(Color.WHITE);
        rimPaint.setAntiAlias(true);

        // The circle is centred in the square with radius edge/2, which is 110 in the example. The
        // 20px stroke straddles that radius, so its inner half paints radii 100 to 110 over the
        // margin and the image edge, and its outer half falls past the bitmap.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, edge / 2, rimPaint);

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), backpick);
        drawable.setGravity(Gravity.CENTER);
        drawable.setAntiAlias(true);
        // setCircular clips the drawable to a circle as wide as the square, so the corners outside
        // the ring are not shown.
        drawable.setCircular(true);

        return drawable;
    }
}
