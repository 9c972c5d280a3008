/*
 * Binds the header of the mine page. When logged in it shows the avatar, nickname, user-type badge
 * and coin count; otherwise it shows login prompts. It also sets login-guarded taps for the
 * profile, the coin help icon and the order, coupon and address entries. Display values start from
 * UserInfoGetter and are overridden by non-empty fields of the adapter's MineBean. The three entry
 * taps read the bean again at click time and do nothing while it is null.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineDataItem;
import com.iqiyi.mall.fanfan.util.LoginClickGuard;
import com.iqiyi.mall.fanfan.util.MineListBuilder;
import com.iqiyi.mall.fanfan.util.Navigator;

public class UserInfoViewHolder extends BaseViewHolder<MineAdapter, MineDataItem> {

    protected SimpleDraweeView avatarView;
    protected ImageView userTypeIcon;
    protected TextView nickNameView;
    protected TextView coinUnitView;
    protected TextView fanPiaoNumView;
    protected View aboutFanPiaoView;
    protected View orderEntry;
    protected View couponEntry;
    protected View addressEntry;

    public UserInfoViewHolder(View itemView, MineAdapter adapter) {
        super(itemView, adapter);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
        userTypeIcon = (ImageView) itemView.findViewById(R.id.iv_user_type);
        nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
        fanPiaoNumView = (TextView) itemView.findViewById(R.id.tv_coin_num);
        coinUnitView = (TextView) itemView.findViewById(R.id.tv_coin_unit);
        aboutFanPiaoView = itemView.findViewById(R.id.iv_about_fanpiao);
        orderEntry = itemView.findViewById(R.id.ll_order);
        couponEntry = itemView.findViewById(R.id.ll_coupon);
        addressEntry = itemView.findViewById(R.id.ll_address_mgr);
    }

    @Override
    public void bindViewHolder(MineDataItem item) {
        if (UserInfoGetter.getInstance().hasLogin()) {
            MineBean bean = adapter.getBean();
            // Coin defaults to "0", and avatar and nickname default to the values cached in
            // UserInfoGetter, so a missing bean still shows the logged-in user.
            String coin = "0";
            String avatar = UserInfoGetter.getInstance().getIcon();
            String nickName = UserInfoGetter.getInstance().getNickName();
            if (bean != null) {
                if (bean.userInfo != null) {
                    if (!TextUtils.isEmpty(bean.userInfo.avatar)) avatar = bean.userInfo.avatar;
                    if (!TextUtils.isEmpty(bean.userInfo.nickName)) nickName = bean.userInfo.nickName;
                    // fanPiao is only consulted when userInfo is non-null, so a bean with
                    // fanPiao.num "15" but a null userInfo still shows "0".
                    if (bean.fanPiao != null && !TextUtils.isEmpty(bean.fanPiao.num)) {
                        coin = bean.fanPiao.num;
                    }
                }
            }
            FrescoUtil.loadingImage(avatarView, avatar);
            // When bean or userInfo is null, the badge's visibility is not touched, so a recycled
            // row keeps whatever the previous bind set. Types "3", "2" and "1" each pick a badge;
            // any other value, including null, hides it.
            if (bean != null && bean.userInfo != null) {
                userTypeIcon.setVisibility(View.VISIBLE);
                if("3".equals(bean.userInfo.type)){
                    userTypeIcon.setBackgroundResource(R.mipmap.ffs_my_fszpp);
                }else if("2".equals(bean.userInfo.type)){
                    userTypeIcon.setBackgroundResource(R.mipmap.ffs_my_fsz);
                } else if("1".equals(bean.userInfo.type)){
                    userTypeIcon.setBackgroundResource(R.mipmap.ffs_my_sjs);
                }else{
                    userTypeIcon.setVisibility(View.GONE);
                }
            }
            // The logged-in nickname goes through MineListBuilder.setStrokedText, whereas the
            // logged-out prompt uses plain setText.
            MineListBuilder.setStrokedText(nickNameView, nickName);
            coinUnitView.setText(R.string.coin);
            fanPiaoNumView.setText(coin);
            // Visibility is restored here because the logged-out branch hides this view.
            fanPiaoNumView.setVisibility(View.VISIBLE);
        } else {
            FrescoUtil.loadingImage(avatarView, Uri.parse("res://" + mContext.getPackageName() + "/2131689897"));
            nickNameView.setText(R.string.click_login);
            coinUnitView.setText(R.string.check_coin_by_login);
            fanPiaoNumView.setVisibility(View.GONE);
            userTypeIcon.setVisibility(View.GONE);
        }
        // Listeners are registered in both login states, each through LoginClickGuard rather than
        // directly with setOnClickListener.
        LoginClickGuard.setLoginClickListener(itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_USER_INFO");
            }
        });
        LoginClickGuard.setLoginClickListener(aboutFanPiaoView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_ABOUT_FANPIAO");
            }
        });
        LoginClickGuard.setLoginClickListener(orderEntry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the bean at click time, so a later refresh of the adapter's bean is picked
                // up. A null bean means the tap is ignored.
                MineBean bean = adapter.getBean();
                if (bean == null) return;
                Navigator.openTarget(mContext, bean.myOrderTarget);
            }
        });
        LoginClickGuard.setLoginClickListener(couponEntry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineBean bean = adapter.getBean();
                if (bean == null) return;
                Navigator.openTarget(mContext, bean.myCouponTarget);
            }
        });
        LoginClickGuard.setLoginClickListener(addressEntry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineBean bean = adapter.getBean();
                if (bean == null) return;
                Navigator.openTarget(mContext, bean.myAddressTarget);
            }
        });
    }
}
