/*
 * Dialog with a single OK button that dismisses it. The layout is inflated in the constructor, so
 * okBtn already exists and has its click listener before the dialog is shown. onCreate then only
 * attaches that prepared view under the dialogNormalStyle theme.
 */
package com.iqiyi.mall.fanfan.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.fanfan.R;

public class FirstLikeDialog extends Dialog implements View.OnClickListener {

  private TextView okBtn;
  private View contentView;

  public FirstLikeDialog(Context context) {
    super(context, R.style.dialogNormalStyle);
    setupView();
  }

  private void setupView() {
    // Inflating with a null parent means layout parameters declared on the root element are not
    // applied.
    contentView = LayoutInflater.from(getContext())
                                .inflate(R.layout.dialog_first_like_content, null);
    okBtn = contentView.findViewById(R.id.btn_ok);
    okBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_ok) {
      dismiss();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (contentView != null) {
      setContentView(contentView);
    }
  }
}
