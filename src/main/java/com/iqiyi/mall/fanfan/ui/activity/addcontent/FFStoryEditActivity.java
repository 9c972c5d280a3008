/*
 * Edits the description of one album file passed in the intent's "param" bundle under
 * "key_album_file", showing the file's image as a backdrop behind the text field. The watcher caps
 * the text at 150 characters and shows a counter from 140 on. It enables save only for non-empty
 * text that differs from the current description. Saving writes the text into the album file and
 * returns it under "file" with RESULT_OK. Closing finishes without setting a result.
 */
package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;

@Route(path = "/app/ACTIVITY_EDIT_STORY")
public class FFStoryEditActivity extends FFBaseActivity implements View.OnClickListener {

    protected AppCompatImageView closeButton;
    protected SimpleDraweeView coverView;
    protected View maskView;
    protected EditText editText;
    protected TextView wordCountView;
    protected TextView saveView;

    protected AlbumFile albumFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_story);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    /**
     * Must run before findViewByIds, which reads albumFile to prefill the text and load the image.
     */
    @Override
    public void initParams() {
        Bundle bundle = getIntent().getBundleExtra("param");
        albumFile = bundle.getParcelable("key_album_file");
    }

    @Override
    public void findViewByIds(View view) {
        closeButton = view.findViewById(R.id.iv_close);
        coverView = view.findViewById(R.id.sdv_cover);
        maskView = view.findViewById(R.id.view_mask);
        editText = view.findViewById(R.id.et_input);
        wordCountView = view.findViewById(R.id.tv_word_count);
        saveView = view.findViewById(R.id.tv_save);
        if(!TextUtils.isEmpty(albumFile.getDescription())){
            editText.setText(albumFile.getDescription());
        }
        FrescoUtil.loadingSDImage(coverView, albumFile.getPath());
        // Moves the focus point to the left edge, vertically centered, which changes the crop only
        // when the image uses focus crop.
        coverView.getHierarchy().setActualImageFocusPoint(new PointF(0f, 0.5f));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        // Places the text field 15% of the screen height from the top, e.g. 300 px on a 2000 px
        // screen.
        layoutParams.topMargin = (int)(DeviceUtil.getScreenHeight()*0.15);
    }

    @Override
    public void addListener() {
        editText.addTextChangedListener(textWatcher);
        saveView.setOnClickListener(this);
        maskView.setOnClickListener(this);
        KeyboardUtil.setEventListener(mContainer, new KeyboardUtil.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    editText.clearFocus();
                }
            }
        });
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close: // 返回
                finish();
                break;

            case R.id.tv_save:  // 保存
                submitStory();
                break;

            // Tapping the mask over the image moves focus to the text field and opens the
            // keyboard.
            case R.id.view_mask:
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText);
                break;
        }
    }


    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputText = editText.getText().toString();

            int len = inputText.toCharArray().length;
            // Trimming with setText runs this watcher again on the 150-character text, which
            // passes unchanged. The cursor is moved to the end so typing continues after the cut,
            // e.g. a paste reaching 160 characters leaves 150 and shows "150/150".
            if (len > 150) {
                inputText = inputText.substring(0, 150);
                editText.setText(inputText);
                editText.setSelection(inputText.length());
                len = 150;
            }

            // Save stays disabled for empty text or text identical to the current description, so
            // an untouched prefill cannot be saved.
            if (len>0 && !inputText.equals(albumFile.getDescription())) {
                saveView.setEnabled(true);
            } else {
                saveView.setEnabled(false);
            }

            if (len >= 140) {
                wordCountView.setVisibility(View.VISIBLE);
                wordCountView.setText(len + "/150");
            } else {
                wordCountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // 提交文案编辑
    protected void submitStory() {
        // An empty field returns without finishing, so the screen stays open.
        Editable text = editText.getText();
        if(text == null || TextUtils.isEmpty(text.toString())) {
            return;
        }
        albumFile.setDescription(text.toString());
        Intent intent = new Intent();
        intent.putExtra("file", albumFile);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
