/*
 * Pop-up that offers four content kinds (photo, video, fashion, prize) and reports the user's pick
 * to an OnTypeSelectListener as an integer code. initView receives the inflated layout, finds the
 * views and picks their icons and colours from a global config flag. It then hides the fashion and
 * prize entries for users who are not a fans station. addListener wires each option to onClick and
 * relies on the fields initView assigns. A selection does not close the dialog; the listener gets
 * the dialog instance so it can dismiss it.
 */
package com.iqiyi.mall.fanfan.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import com.iqiyi.mall.common.base.BasePopUpDialog;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.R;

public class AddScheduleDialog extends BasePopUpDialog implements View.OnClickListener {

  private OnTypeSelectListener listener;//监听器

  private Space prizeSpace;//为中奖动态腾出的空间
  private Space fashionSpace;//为发布时装动态腾出的空间
  private TextView photoTv;
  private TextView videoTv;
  private TextView fashionTv;
  private TextView prizeTv;
  private TextView cancelTv;
  private TextView titleTv;


  public AddScheduleDialog(Context context) {
    super(context);
  }

  /**
   * Picks the enabled or disabled icon and text colour from AppConfig's input-box flag, which is
   * read again on every call, and places the icon above the text with 5 dp padding.
   */
  private void setTextViewDrawable(TextView tv, int enableId, int disableId) {
    boolean inputBoxEnable = AppConfig.getInstance().isInputBoxEnable();
    tv.setCompoundDrawablesWithIntrinsicBounds(null,
        mContext.getResources()
            .getDrawable(inputBoxEnable ? enableId : disableId), null,
        null);
    tv.setCompoundDrawablePadding(DeviceUtil.dip2px(5));
    tv.setTextColor(mContext.getResources().getColor(inputBoxEnable ? R.color.color_text
        : R.color.color_light_gray));
  }

  public void setListener(OnTypeSelectListener listener) {
    this.listener = listener;
  }

  @Override
  public int providerLayoutId() {
    return R.layout.dialog_add_schedule_content;
  }

  @Override
  public void addListener() {
    photoTv.setOnClickListener(this);
    videoTv.setOnClickListener(this);
    fashionTv.setOnClickListener(this);
    prizeTv.setOnClickListener(this);
    cancelTv.setOnClickListener(this);
  }

  @Override
  public void initView(View contentView) {
    photoTv = contentView.findViewById(R.id.tv_photo);
    setTextViewDrawable(photoTv, R.mipmap.ic_picture, R.mipmap.ic_picture_disabled);

    videoTv = contentView.findViewById(R.id.tv_video);
    setTextViewDrawable(videoTv, R.mipmap.ic_video, R.mipmap.ic_video_disabled);

    fashionTv = contentView.findViewById(R.id.tv_fashion);
    setTextViewDrawable(fashionTv, R.mipmap.ic_fashion, R.mipmap.ic_fashion_disabled);

    prizeTv = contentView.findViewById(R.id.tv_prize);
    setTextViewDrawable(prizeTv, R.mipmap.ic_prize, R.mipmap.ic_prize_disabled);

    cancelTv = contentView.findViewById(R.id.tv_cancel);
    prizeSpace = contentView.findViewById(R.id.space_for_prize);
    fashionSpace = contentView.findViewById(R.id.space_for_fashion);
    titleTv = contentView.findViewById(R.id.tv_title);
    // Only fans-station users see the fashion and prize entries; each hidden entry's Space is
    // hidden too, so the gap reserved for it is removed as well.
    if (!UserInfoGetter.getInstance().isFansStation()) {
      //中奖动态
      prizeTv.setVisibility(View.GONE);
      prizeSpace.setVisibility(View.GONE);
      //时装
      fashionTv.setVisibility(View.GONE);
      fashionSpace.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // With no listener set, every tap is ignored, cancel included, so setListener must be called
    // before the dialog does anything.
    if (listener == null) return;

    // Codes sent to the listener are photo 0, video 1, fashion 2 and prize 3; cancel only
    // dismisses and reports nothing.
    switch (v.getId()) {
      case R.id.tv_cancel: {
        dismiss();
        break;
      }
      case R.id.tv_fashion: {
        listener.onTypeSelected(this, 2);
        break;
      }
      case R.id.tv_photo: {
        listener.onTypeSelected(this, 0);
        break;
      }
      case R.id.tv_prize: {
        listener.onTypeSelected(this, 3);
        break;
      }
      case R.id.tv_video: {
        listener.onTypeSelected(this, 1);
        break;
      }

      default:
        break;
    }
  }

  /**
   * 设置标题并显示
   */
  public void setTitle(String title) {
    // titleTv is assigned in initView, so this needs initView to have run; the title view is made
    // visible only here.
    titleTv.setVisibility(View.VISIBLE);
    titleTv.setText(title);
  }

  /**
   * 类型选中的监听器
   */
  public interface OnTypeSelectListener {

    /**
     * mediaType is the code chosen in onClick, and the dialog itself is passed so the listener can
     * dismiss it.
     */
    void onTypeSelected(AddScheduleDialog dialog, int mediaType);
  }

}
