/*
 * Lets the user pick one of eight report reasons for an item and send the report to the server.
 * The static launch helpers pack a type and a related id into a bundle and open the route, and
 * initParams reads those values back. Tapping an option runs onRadioButtonClicked, which puts a
 * tick on the chosen option only and stores that option's tag as the reason code. onReportClicked
 * checks the network and the reason, builds a ReportInfo and passes it to submitReport. The submit
 * callbacks either show a failure toast or close this screen and open the success screen.
 */
package com.iqiyi.mall.fanfan.ui.activity.report;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.ReportInfo;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import java.util.ArrayList;

import retrofit2.Response;

@Route(path = "/app/ACTIVITY_TIPOFF")
public class FFTipOffActivty extends FFBaseActivity {
    /**
     * Holds the eight option views in a fixed order, and every entry is cast to RadioButton when
     * an option is clicked.
     */
    ArrayList<View> optionViews = new ArrayList<>();
    Button reportButton;

    /**
     * Report type sent to the server. It defaults to "1" and is replaced from the launch bundle.
     */
    String reportType = "1";
    String relatedId = "";
    /**
     * Reason code parsed from the chosen option's tag. A value of 0 means no reason is chosen and
     * blocks submission.
     */
    int classification = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_off_activty);
    }

    @Override
    public void initParams() {
        // Reads the "type" and "relateid" keys that launch writes.
        Bundle param = getIntent().getBundleExtra("param");
        reportType = param.getString("type");
        relatedId = param.getString("relateid");
    }

    @Override
    public void findViewByIds(View view) {
        optionViews.add(view.findViewById(R.id.rb_content_1));
        optionViews.add(view.findViewById(R.id.rb_content_2));
        optionViews.add(view.findViewById(R.id.rb_content_3));
        optionViews.add(view.findViewById(R.id.rb_content_4));
        optionViews.add(view.findViewById(R.id.rb_content_5));
        optionViews.add(view.findViewById(R.id.rb_content_6));
        optionViews.add(view.findViewById(R.id.rb_content_7));
        optionViews.add(view.findViewById(R.id.rb_content_8));
        reportButton = view.findViewById(R.id.btn_report);
    }

    @Override
    public void addListener() {

    }

    /** 被选中的radioButton */
    public void onRadioButtonClicked(View view) {
        // Walks every option. The clicked one gets the tick only if it ended up checked, and all
        // the others are cleared, so at most one tick shows.
        for(int i = 0; i < optionViews.size(); i++) {
            View optionView = optionViews.get(i);
            if(optionView == view) {
                boolean checked = ((RadioButton) view).isChecked();
                if (checked){
                    updateOptionState((RadioButton) view, true);
                    // A tag that does not parse falls back to 0, which onReportClicked treats as
                    // no reason chosen.
                    classification = NumberUtils.parseInt(view.getTag().toString(), 0);
                    if (reportButton != null) {
                        // The button takes its active background once any reason is chosen, and
                        // nothing here switches it back.
                        reportButton.setBackgroundResource(R.drawable.shape_btn_report);
                    }
                } else {
                    updateOptionState((RadioButton) optionView, false);
                }
            } else {
                updateOptionState((RadioButton) optionView, false);
            }
        }
    }

    public void onReportClicked(View view) {
        if (!DeviceUtil.isNetworkConnected()) {
            ToastUtils.showText(this, R.string.no_network);
            return;
        }

        if (classification <= 0) {
            ToastUtils.showText(this, R.string.str_select_report_reason);
            return;
        } else {
            ReportInfo reportInfo = new ReportInfo();
            reportInfo.type = reportType;
            reportInfo.classification = Integer.toString(classification);
            reportInfo.relatedId = relatedId;
            // Types "3" and "4" also send the currently selected star id as param. Other types
            // leave param unset.
            if ("3".equals(reportType) || "4".equals(reportType)) {
                reportInfo.param = UserInfoGetter.getInstance().getStarId();
            }
            submitReport(reportInfo);
        }
    }

    public void updateOptionState(RadioButton radioButton, boolean checked) {
        if(radioButton == null) {
            return;
        }
        if (checked){
            Drawable drawable = getResources().getDrawable(R.mipmap.ffs_report_select);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // 60 by 60 pixels first.
            drawable.setBounds(0,0,60,60);
            radioButton.setCompoundDrawables(null, null,drawable,null);
        }else {
            radioButton.setCompoundDrawables(null, null,null,null);
        }
    }

    /**
     * showLoading is balanced by hideLoading at the top of both callbacks. onFailure shows the
     * report-failed toast.
     */
    public void submitReport(ReportInfo info) {
        showLoading();
        FFNetApiManager.getInstance()
                .getApi(FFNetApi.class)
                .reportSubmit(info)
                .enqueue(new RetrofitCallback<BaseResponse>() {
                    @Override
                    public void onFailure(Throwable t) {
                        hideLoading();
                        showReportFailedToast();
                    }

                    @Override
                    public void onResponse(Response<BaseResponse> response) {
                        hideLoading();
                        // A null response, a non-2xx HTTP status, a null body or a body not marked
                        // as successful all end in the same failure toast. Only a fully successful
                        // reply moves on to the success screen.
                        if (null == response || !response.isSuccessful()) {
                            showReportFailedToast();
                            return;
                        }

                        BaseResponse baseResponse = response.body();

                        if (null == baseResponse || !baseResponse.isSuccess()) {
                            showReportFailedToast();
                            return;
                        }
                        jumpToSuccess();
                    }
                });
    }

    private void showReportFailedToast() {
        ToastUtils.showText(this, R.string.str_report_failed);
    }

    private void jumpToSuccess() {
        // Finishing before launching keeps this form out of the back stack, so Back from the
        // success screen does not return here.
        finish();
        ActivityRouter.launchActivity(mActivity, "/app/ACTIVITY_TIPOFF_SUCCESS");
    }

    public static void launchWithFlag(Context context, boolean isVideo, String id) {
        if (context == null) {
            return;
        }

        // A video maps to type "1" and anything else maps to "2". For example, launchWithFlag(ctx,
        // false, id) opens the screen with type "2".
        launch(context, isVideo ? "1" : "2", id);
    }

    public static void launch(Context context, String type, String id) {
        if (context == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("relateid", id);

        ActivityRouter.launchActivity(context, "/app/ACTIVITY_TIPOFF", bundle);
    }
}
