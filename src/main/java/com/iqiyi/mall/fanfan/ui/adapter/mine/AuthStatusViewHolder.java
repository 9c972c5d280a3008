/*
 * Shows one of three panels on the mine page, chosen from the fan-station and designer auth status
 * in the adapter's MineBean, and routes taps to a target page or a dialog. ButterKnife injects the
 * fields in the constructor, and all five containers get their click handling through
 * LoginClickGuard. onClick then dispatches by view id. Status is read from adapter.getBean() on
 * each call, so both binding and clicks reflect the bean as it is at that moment.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineDataItem;
import com.iqiyi.mall.fanfan.util.LoginClickGuard;
import com.iqiyi.mall.fanfan.util.Navigator;

//我的界面-粉丝认证及星掌门受邀认证模块
public class AuthStatusViewHolder extends BaseViewHolder<MineAdapter, MineDataItem> implements View.OnClickListener {

    /**
     * Field names and ids do not line up one to one; each field holds the layout named by its id,
     * not by its own name.
     */
    @BindView(R.id.ll_fansstation_unauth_designer_unauth)
    LinearLayout mLinearLayoutFansStationDesignerUnAuth;

    @BindView(R.id.ll_fansstation_unauth_designer_auth)
    LinearLayout mLinearLayoutFansStationUnAuth;

    @BindView(R.id.ll_fansstation_auth)
    LinearLayout mLinearLayoutFansStationAuth;

    @BindView(R.id.ll_fansstation_unauth)
    LinearLayout mSubLinearLayoutFansStationUnAuth;

    @BindView(R.id.ll_fansstation_unauth_2)
    LinearLayout mSubLinearLayoutFansStationUnAuth2;

    public AuthStatusViewHolder(View itemView, MineAdapter adapter) {
        super(itemView, adapter);
        ButterKnife.bind(this, itemView);

        LoginClickGuard.setLoginClickListener(mLinearLayoutFansStationDesignerUnAuth , this);
        LoginClickGuard.setLoginClickListener(mLinearLayoutFansStationUnAuth , this);
        LoginClickGuard.setLoginClickListener(mLinearLayoutFansStationAuth , this);
        LoginClickGuard.setLoginClickListener(mSubLinearLayoutFansStationUnAuth , this);
        LoginClickGuard.setLoginClickListener(mSubLinearLayoutFansStationUnAuth2 , this);
    }

    /**
     * True only when authStatus.status equals "2". A null bean, a null authStatus or an empty
     * status gives false.
     */
    private boolean isAuthenticated() {
        MineBean bean = adapter.getBean();
        if (bean != null && bean.authStatus != null && !TextUtils.isEmpty(bean.authStatus.status)
                && "2".equals(bean.authStatus.status)) {
            return true;
        }
        return false;
    }

    private void openAuthTarget() {
        MineBean bean = adapter.getBean();
        if (bean != null && bean.authStatus != null && !TextUtils.isEmpty(bean.authStatus.status)) {
            Navigator.openTarget(mContext,  bean.authStatus.target);
        }
    }

    /**
     * Status "1" shows a dialog whose text is filled with authStatus.groupId. Any other non-empty
     * status opens authStatus.target. A missing bean, authStatus or status does nothing.
     */
    private void handleUnauthClick() {
        MineBean bean = adapter.getBean();
        if (bean != null && bean.authStatus != null && !TextUtils.isEmpty(bean.authStatus.status)) {
            if ("1".equals(bean.authStatus.status)) {
                FFSimpleDialog dialog = new FFSimpleDialog(mContext);
                dialog.setContent(ResourceUtil.getString(R.string.fans_group_authing_tip, bean.authStatus.groupId));
                dialog.setRightButton(ResourceUtil.getString(R.string.continue_back));
                dialog.show();
            } else {
                Navigator.openTarget(mContext,  bean.authStatus.target);
            }
        }
    }

    @Override
    public void bindViewHolder(MineDataItem item) {
        // The three branches cover every case. For example, auth "2" shows only
        // ll_fansstation_auth whatever the designer status is, while auth "1" with designer "2"
        // shows only the designer_auth container.
        if(!isAuthenticated() && !isDesignerAuthenticated()){
            //设计师未受邀未认证
            mLinearLayoutFansStationDesignerUnAuth.setVisibility(View.VISIBLE);
            mLinearLayoutFansStationUnAuth.setVisibility(View.GONE);
            mLinearLayoutFansStationAuth.setVisibility(View.GONE);
        }else if(!isAuthenticated() && isDesignerAuthenticated()){
            //设计师受邀未认证
            mLinearLayoutFansStationDesignerUnAuth.setVisibility(View.GONE);
            mLinearLayoutFansStationUnAuth.setVisibility(View.VISIBLE);
            mLinearLayoutFansStationAuth.setVisibility(View.GONE);
        }else if(isAuthenticated()){
            //设计师认证通过
            mLinearLayoutFansStationDesignerUnAuth.setVisibility(View.GONE);
            mLinearLayoutFansStationUnAuth.setVisibility(View.GONE);
            mLinearLayoutFansStationAuth.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two inner unauth items and the auth panel act. The two outer containers have no
        // case, so taps on them end here with no action.
        switch (v.getId()) {
            case R.id.ll_fansstation_unauth:
            case R.id.ll_fansstation_unauth_2:
                handleUnauthClick();
                break;
            case R.id.ll_fansstation_auth:
                openAuthTarget();
                break;
        }
    }

    /**
     * Same test as isAuthenticated, but applied to designerAuthStatus.
     */
    private boolean isDesignerAuthenticated() {
        MineBean bean = adapter.getBean();
        if (bean != null && bean.designerAuthStatus != null && !TextUtils.isEmpty(bean.designerAuthStatus.status)
                && "2".equals(bean.designerAuthStatus.status)) {
            return true;
        }
        return false;
    }
}
