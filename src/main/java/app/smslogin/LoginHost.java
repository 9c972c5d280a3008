package app.smslogin;

import android.view.View;

public interface LoginHost {
    void onPageShow();

    void onSubmitClick(View view);

    void onPageHide();
}
