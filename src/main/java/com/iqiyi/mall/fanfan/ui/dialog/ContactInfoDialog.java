/*
 * Centred dialog showing two fixed contact lines: one is a literal QQ text and the other is built
 * from string resources. All setup happens in onCreate, which inflates the layout, fills both text
 * views and wires the close icon to dismiss. Touches outside the dialog do not close it.
 */
package com.iqiyi.mall.fanfan.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;

public class ContactInfoDialog extends Dialog implements View.OnClickListener {
    protected TextView weixinTv;
    protected TextView weiboTv;


    public ContactInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_info);
        weixinTv = findViewById(R.id.tv_weixin);
        weiboTv = findViewById(R.id.tv_weibo);
        weixinTv.setText("QQ: 123456789");
        // Joins the weibo label resource and the account resource as "label: account".
        weiboTv.setText(ResourceUtil.getString(R.string.weibo_str) + ": " + ResourceUtil.getString(R.string.weibo_account));
        findViewById(R.id.iv_close).setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        // Sets centre gravity, match-parent width and height, and zero dimming on the window's
        // attribute object.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0f;
    }
}
