/*
 * Collects a designer's name and contact details and submits them through AuthDesignerPresenter,
 * with no image step. Every field edit rechecks whether submit may be enabled, and submit builds
 * an AuthDesignerReq from all five fields. Of the UploadView callbacks, onUploadFinished settles
 * the outcome: on success it sets RESULT_OK, finishes and routes to the designer result screen
 * with the message; otherwise it shows the message in a toast.
 */
package com.iqiyi.mall.fanfan.ui.activity.authgroup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AuthDesignerReq;
import com.iqiyi.mall.fanfan.listener.UploadView;
import com.iqiyi.mall.fanfan.presenter.AuthDesignerPresenter;
import com.iqiyi.mall.fanfan.ui.customviews.FillInInfoItemView;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

@Route(path = "/app/ACTIVITY_DESIGNER_AUTH_FILL_IN")
public class FFDesignerAuthFillInActivity extends FFBaseActivity implements FillInInfoItemView.OnContentChangeListener, UploadView {
    protected TextView submitButton;
    protected FillInInfoItemView orgNameItem;
    protected FillInInfoItemView phoneItem;
    protected FillInInfoItemView weiboItem;
    protected FillInInfoItemView wechatItem;
    protected FillInInfoItemView qqItem;
    protected AuthDesignerPresenter authPresenter;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void addListener() {
        orgNameItem.setOnContentChangeListener(this);
        phoneItem.setOnContentChangeListener(this);
        weiboItem.setOnContentChangeListener(this);
        wechatItem.setOnContentChangeListener(this);
        qqItem.setOnContentChangeListener(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
    }

    @Override
    public void findViewByIds(View parentView) {
        submitButton = parentView.findViewById(R.id.tv_submit);
        orgNameItem = parentView.findViewById(R.id.fiv_org_name);
        weiboItem = parentView.findViewById(R.id.fiv_webo);
        phoneItem = parentView.findViewById(R.id.fiv_phone);
        wechatItem = parentView.findViewById(R.id.fiv_wx);
        qqItem = parentView.findViewById(R.id.fiv_qq);
        // The title is set here because initParams does nothing.
        setTitle("设计师认证");
    }

    @Override
    public void initParams() {

    }

    @Override
    public void onContentChange() {
        updateSubmitEnabled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_auth_fill_in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onSubmitClicked() {
        submitAuth();
    }

    /**
     * Only name, phone and wechat are required; weibo and QQ are optional. For example, name and
     * wechat filled with phone empty leaves submit disabled.
     */
    protected void updateSubmitEnabled() {
        boolean enable = !TextUtils.isEmpty(orgNameItem.getText());
        enable = !TextUtils.isEmpty(phoneItem.getText()) && enable;
        enable = !TextUtils.isEmpty(wechatItem.getText()) && enable;
        submitButton.setEnabled(enable);
    }

    private void submitAuth() {
        AuthDesignerReq req = new AuthDesignerReq();
        // The phone field is sent as contact, and optional fields are sent even when empty.
        req.name = orgNameItem.getText();
        req.contact = phoneItem.getText();
        req.weibo = weiboItem.getText();
        req.qq = qqItem.getText();
        req.wechat = wechatItem.getText();
        // Created on first submit and reused afterwards.
        if (authPresenter == null) {
            authPresenter = new AuthDesignerPresenter(this, this);
        }
        authPresenter.authFansGroup(req);
    }

    @Override
    public void onUploadSuccess(String path, UploadResult uploadResult) {

    }

    @Override
    public void onUploadUrlReady(String path, String code, String message) {
        hideLoading();
    }

    @Override
    public void onUploadProgress(String path, int progress) {

    }

    @Override
    public void onUploadFailed(String msg) {
        showLoading();
    }

    @Override
    public void onUploadFinished(boolean success, String message)
    {
        // The indicator is cleared whichever way the submission ends.
        hideLoading();
        if (success)
        {
            // RESULT_OK is set before finishing so the caller that started this screen with
            // request code 1 receives it; the message goes to the result route as its parameter.
            setResult(RESULT_OK, null);
            finish();
            ActivityRouter.launchActivity(this, "/app/ACTIVITY_DESIGNER_AUTH_RESULT", message);
        }
        else
        {
            ToastUtils.showText(this, message);
        }
    }
}
