/*
 * Shows the service agreement and records the user's answer. The agreement text comes from a
 * string resource; three bracketed titles found in it are made bold, colored, underlined and
 * clickable, and each title opens a web page through the H5 route. Agreeing, either directly or
 * from the dialog that disagreeing brings up, stores KEY_FIRST_LAUNCH as false, calls
 * FFApplication.initSdks and then moves on to the search page. Choosing exit in that dialog just
 * finishes the page.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.FFApplication;
import com.iqiyi.mall.fanfan.R;

/**
 * 第一次进入app,显示用户协议
 */
@Route(path = "/app/ACTIVITY_USER_AGREEMENT")
public class FFUserAgreementActivity extends FFBaseActivity implements View.OnClickListener {

    protected TextView disagreeButton;
    protected TextView agreeButton;
    protected TextView agreementText;


    @Override
    public void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(false);
        setContentView(R.layout.activity_user_agreement);
    }

    /**
     * Runs before buildAgreementText can work, because that method writes into agreementText,
     * which is assigned here.
     */
    @Override
    public void findViewByIds(View parentView) {
        agreementText = parentView.findViewById(R.id.tv_user_agreement);
        agreeButton = parentView.findViewById(R.id.tv_agree);
        disagreeButton = parentView.findViewById(R.id.tv_disagree);
        ViewGroup.MarginLayoutParams layoutParams=(ViewGroup.MarginLayoutParams)agreementText.getLayoutParams();
        // Left and right margins are each 15% of the screen width, leaving 70% for the text. On a
        // 1080 px wide screen that is 162 px per side.
        layoutParams.leftMargin = layoutParams.rightMargin = (int) (DeviceUtil.getScreenWidth() * 0.15);
    }

    @Override
    public void addListener() {
        agreeButton.setSelected(true);//服务协议默认是选中的
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        // Must come after findViewByIds, since the spans are set on agreementText.
        buildAgreementText();
    }

    protected void openSearch(){
        ActivityRouter.launchActivity(mActivity,"/app/ACTIVITY_SEARCH");
        // Finishing after the launch takes the agreement page off the back stack, so Back from
        // search does not return to it.
        finish();
    }

    protected void buildAgreementText() {
        //文案
        String tip = getString(R.string.agreement_tip);
        // Each title must appear in agreement_tip exactly as written, or indexOf gives -1 and
        // setSpan gets an invalid range. Only the first occurrence of a title is styled.
        String[] linkTexts = new String[]{"《星海服务协议》", "《星海隐私政策》","《星海第三方SDK类服务商目录》"};
        // Holds the same titles as linkTexts; the bold loop reads this array and the link loop
        // reads the other.
        final String[] linkTextsCopy = new String[]{"《星海服务协议》", "《星海隐私政策》","《星海第三方SDK类服务商目录》"};
        SpannableStringBuilder spannerString = new SpannableStringBuilder(tip);
        //字体设置为粗体
        for (int i = 0; i < linkTextsCopy.length; i++) {
            String linkText = linkTextsCopy[i];
            int startIndex = tip.indexOf(linkText);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // The span covers the title from its first character up to its last. For example, a
            // title starting at index 10 that is 8 characters long covers 10 to 18.
            spannerString.setSpan(styleSpan, startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        //可点击处理
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("https://www.xinghai.example/common/loginProtocol.html"); //打开H5
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("https://www.xinghai.example/common/privateh5.html"); //打开H5
            }
        };

        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("https://www.xinghai.example/privateh5/sdklist.html"); //打开H5
            }
        };

        for (int i = 0; i < linkTexts.length; i++) {
            String linkText = linkTexts[i];
            //配置可点击
            int startIndex = tip.indexOf(linkText);
            // The array position picks the target page: i = 0 gives the first span, i = 1 the
            // second, and any later index the third. The order of linkTexts must match the order
            // of these spans.
            ClickableSpan clickableSpan = i == 0 ? clickableSpan1 : (i == 1 ? clickableSpan2 : clickableSpan3);
            spannerString.setSpan(clickableSpan, startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            //前景色
            spannerString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c6)), startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            //下划线
            spannerString.setSpan(new UnderlineSpan(), startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Without LinkMovementMethod, the ClickableSpans are drawn but taps on them are never
        // delivered.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannerString);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_agree) {
            // The preference is written before initSdks and before leaving, in the same order as
            // the dialog's agree button.
            AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
            FFApplication.initSdks(this);
            openSearch();
        } else if (v.getId() == R.id.tv_disagree) {
            // Disagreeing does not close the page at once. It asks again: the left button exits
            // and the right button agrees.
            FFSimpleDialog dialog = new FFSimpleDialog(this);
            dialog.setContent(getString(R.string.disagree_tip));
            dialog.setLeftButton(getString(R.string.disagree_and_exit));
            dialog.setRightButton(getString(R.string.agree_and_continue));
            dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener(){
                @Override
                public void OnLeftClick() {
                    // Exits without writing KEY_FIRST_LAUNCH and without calling initSdks.
                    FFUserAgreementActivity.this.finish();
                }

                @Override
                public void OnRightClick() {
                    AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
                    FFApplication.initSdks(FFUserAgreementActivity.this);
                    openSearch();
                }
            });
            dialog.show();
        }
    }

    protected void openWebPage(String webPageUrl) {
        // The URL goes to ActivityRouter as an extra argument along with the H5 route.
        ActivityRouter.launchActivity(mActivity, "/common/ACTIVITY_H5", webPageUrl);
    }

}
