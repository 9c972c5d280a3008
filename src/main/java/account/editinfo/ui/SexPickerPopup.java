/*
 * Shows a gender chooser as a full-screen, focusable popup. The constructor inflates the layout;
 * initViews styles the two radio buttons and finds the cancel and confirm views. The getters hand
 * these views to the caller, which reads the choice and attaches its own listeners. Within this
 * class, dismiss is called only from a tap on the root layout.
 */
package account.editinfo.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.iqiyi.psdk.exui.R;

import passport.ui.common.util.DialogUtils;

public class SexPickerPopup extends PopupWindow {

    private RadioButton girlRadio;
    private RadioButton boyRadio;
    private TextView cancelButton;
    private TextView confirmButton;
    private View contentView;

    public SexPickerPopup(Activity activity) {
        // MATCH_PARENT in both directions makes the popup cover the window, so its root layout
        // acts as a backdrop.
        super(activity.getLayoutInflater().inflate(R.layout.psdk_sex_modify_popup_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        contentView = getContentView();
        // With the window filling the screen, no touch lands outside it; taps on the backdrop
        // reach root_layout instead.
        setOutsideTouchable(false);
        // A focusable popup receives key events, so the back key can dismiss it.
        setFocusable(true);

        initViews();
    }

    private void initViews() {
        girlRadio = contentView.findViewById(R.id.girl);
        DialogUtils.applyRadioStyle(girlRadio, false);
        boyRadio = contentView.findViewById(R.id.boy);
        DialogUtils.applyRadioStyle(boyRadio, true);
        cancelButton = contentView.findViewById(R.id.tv_cancel);
        confirmButton = contentView.findViewById(R.id.tv_sexy_ok);
        // Clicks handled by child views such as the radio buttons don't reach root_layout, so only
        // taps on the backdrop dismiss.
        contentView.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    RadioButton getBoyRadio() {
        return boyRadio;
    }

    RadioButton getGirlRadio() {
        return girlRadio;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }
}
