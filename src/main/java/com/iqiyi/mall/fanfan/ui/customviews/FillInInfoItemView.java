/*
 * A form row with a label and an edit field, filled from two styled attributes. A single listener
 * can be notified of each edit, and callers read the current value through getText.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.mall.fanfan.R;

public class FillInInfoItemView extends RelativeLayout {

    public interface OnContentChangeListener {
        void onContentChange();
    }

    protected OnContentChangeListener listener;

    protected TextView keyTV;

    protected EditText inputET;

    public FillInInfoItemView(Context context) {
        this(context, null);
    }

    public FillInInfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillInInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Attributes are read by styleable index: index 1 supplies the label text and index 0 the
        // hint. A missing attribute gives null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.fillinInfoView);
        String key = ta.getString(1);
        String hint = ta.getString(0);
        ta.recycle();


        // The row layout is inflated into this view itself, so both child views must be found
        // after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.item_user_info_fill_in, this);
        keyTV = findViewById(R.id.tv_key);
        inputET = findViewById(R.id.et_value);

        keyTV.setText(key);
        inputET.setHint(hint);

        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on each text change, including programmatic ones, and carries no text.
                // Listeners call getText to read the value.
                if(listener != null) {
                    listener.onContentChange();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setOnContentChangeListener(OnContentChangeListener listener){
        this.listener = listener;
    }

    /**
     * Returns an empty string instead of null when the field has no Editable.
     */
    public String getText() {
        Editable e = inputET.getText();
        if(e != null) {
            return e.toString();
        } else {
            return "";
        }
    }

}
