/*
 * Base half-screen dialog fragment for entering a six-digit payment password on a custom keyboard.
 * onViewCreated finds the views and calls the subclass's setupOverlay. It then shows the keyboard
 * after layout and fills the title and description from the subclass. Keys typed on the keyboard
 * build up pwdBuffer. Submitting passes the buffer to onPasswordComplete only when it holds
 * exactly six characters. Subclasses decide the overlay look, the text, the back action and what
 * happens with the finished password.
 */
package com.velreren.financesdk.forpay.checkout.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.PayBaseFragment;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.util.ThemeUtils;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardInputListener;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;

public abstract class BasePwdFragment extends PayBaseFragment implements View.OnClickListener {

    /**
     * Dim backdrop behind the dialog. Subclasses style it in setupOverlay, which runs right after
     * this field is assigned.
     */
    protected View transparentLayout;
    private TextView titleView;
    private TextView inputDescView;
    private RelativeLayout dialogLayout;
    private LinearLayout keyboardLayout;
    private EditText pwdInput;
    private TextView pwdHintView;
    private ImageView backButton;
    /**
     * Characters entered so far. It is replaced by a new empty builder on clear, so the keyboard
     * and this field must be kept in step through setInputBuffer.
     */
    private StringBuilder pwdBuffer;

    @Override
    protected void applyTheme(boolean isNightMode) {
        super.applyTheme(isNightMode);
        // dialogLayout is assigned in onCreateView, so this method relies on the view having been
        // created first.
        dialogLayout.setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));
        ((ImageView) findViewById(R.id.top_Back)).setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.f_ic_pay_bank_card_return));
        ((TextView) findViewById(R.id.phoneTitle)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        findViewById(R.id.bottom_line).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));
        ((TextView) findViewById(R.id.input_desc)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((TextView) findViewById(R.id.pwd_hint2)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        ThemeUtils.applyPwdInputThemeWithBackground(getContext(), findViewById(R.id.pwd_input));
    }


    public void showKeyboard() {
        // Returns quietly before onViewCreated has found the input and keyboard views.
        if (pwdInput == null || keyboardLayout == null) return;
        // Sets up the keyboard on pwdInput with a maximum length of 6. The listener routes each
        // key into pwdBuffer and the keyboard's display.
        KeyboardUtils.setup(getContext(), pwdInput, false, 6, new KeyboardInputListener() {
            @Override
            public void onKeyInput(int index, Object object) {
                KeyboardUtils.handleKeyInput(keyboardLayout, pwdBuffer, index, object);
            }

            @Override
            public void onSubmit() {
                // Ignores submit until all six characters are present. For example, five digits do
                // nothing and the sixth allows completion.
                if (pwdBuffer == null || pwdBuffer.length() != 6) return;
                onPasswordComplete(pwdBuffer.toString());
            }

            @Override
            public void onClear() {
                // A fresh buffer is shown through setInputBuffer so the on-screen slots empty
                // along with the text.
                pwdBuffer = new StringBuilder();
                KeyboardUtils.setInputBuffer(keyboardLayout, pwdBuffer);
            }
        });
        pwdInput.requestFocus();
    }


    public void showError(String message) {
        // Skips the toast when the host activity is gone, because there is no usable context then.
        if (isHostAlive()) ToastUtils2.show(getContext(), message);
    }

    abstract void setupOverlay();

    abstract void onPasswordComplete(String password);

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_Back) {
            // Dismisses the keyboard before the subclass's back handling, so it does not stay on
            // screen over the next page.
            KeyboardUtils.dismiss();
            onBackClicked();
        } else if (v.getId() == R.id.transparent_layout) {
            showKeyboard();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_plus_for_pay_pwd_dialog, container, false);
        dialogLayout = (RelativeLayout) root.findViewById(R.id.half_dialog);
        return root;
    }

    @Override
    public void onDetach() {
        // Dismisses the keyboard when the fragment leaves its activity, so it does not outlive the
        // page.
        KeyboardUtils.dismiss();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the root consume touches, so taps do not fall through to views underneath.
        view.setClickable(true);
        transparentLayout = findViewById(R.id.transparent_layout);
        // Must follow the assignment of transparentLayout, because subclasses use that field here.
        setupOverlay();
        backButton = (ImageView) findViewById(R.id.top_Back);
        keyboardLayout = (LinearLayout) findViewById(R.id.w_keyb_layout);
        pwdInput = (EditText) findViewById(R.id.edt_pwdinput);
        pwdHintView = (TextView) findViewById(R.id.pwd_hint2);
        // The secondary hint is hidden and the description shown by default for every password
        // page.
        pwdHintView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.phoneTitle);
        inputDescView = (TextView) findViewById(R.id.input_desc);
        inputDescView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // Posting waits until the view is laid out before opening the keyboard.
        transparentLayout.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });
        titleView.setText(getTitleText());
        inputDescView.setText(getDescText());

    }

    abstract String getTitleText();

    abstract String getDescText();

    abstract void onBackClicked();

    public void clearPasswordInput() {
        if (pwdInput != null) {
            pwdInput.setText("");
            // Resets both the visible text and the buffer that holds the characters, then
            // refreshes the keyboard slots.
            pwdBuffer = new StringBuilder();
            KeyboardUtils.setInputBuffer(keyboardLayout, pwdBuffer);
        }
    }

    public void showLoading() {
        showLoadingDialog();
    }
}
