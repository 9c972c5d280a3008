/*
 * Router interceptor that gives each navigation a page transition and then lets it continue.
 * process hands every postcard to applyTransition and then always calls onContinue, so it never
 * blocks a route. applyTransition leaves a postcard alone when its enter and exit animations are
 * both already set. Otherwise it applies the default slide pair, or zero animations for the paths
 * shouldSkipTransition lists, and finally overrides the pair for five specific paths.
 */
package com.iqiyi.mall.fanfan.router.interceptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.iqiyi.mall.fanfan.R;

@Interceptor(priority = 7)
public class TransitionInterceptor implements IInterceptor {
    private static final String logTag = "";

    /**
     * These defaults apply when a postcard has no full manual transition and its path is not in
     * the skip list.
     */
    private int enterAnimRes = R.anim.slide_in_right_global; // 默认的入场动画
    private int exitAnimRes = R.anim.slide_out_back_global; // 默认的出场动画

    private Postcard applyTransition(Postcard postcard) {
        // 如果已经配置了动画，不再应用自动增强
        if (postcard.getEnterAnim() != -1 && postcard.getExitAnim() != -1) {
            return postcard; // 尊重手动配置
        }
        // 应用默认动画（例如从右向左）
        if (!shouldSkipTransition(postcard)) {
            postcard.withTransition(enterAnimRes, exitAnimRes);
        } else {
            //重置跳转不添加默认动画
            postcard.withTransition(0, 0);
        }
        // 根据路径自定义动画
        String path = postcard.getPath();
        // An empty path has no override; shouldSkipTransition also returns false for it, so it
        // keeps the default pair.
        if (TextUtils.isEmpty(path)) return postcard;
        int code = -1;
        // The path is mapped to a code first, and the code picks the pair; for example
        // "/app/ACTIVITY_AD" gives code 1, so enter is 0 and exit is ad_enter_anim. Unlisted paths
        // stay at -1 and keep what was set above.
        switch (path) {
            case "/app/ACTIVITY_UNBIND_TIP":
                code = 0;
                break;
            case "/app/ACTIVITY_AD":
                code = 1;
                break;
            case "/app/ACTIVITY_HALF_SCREEN_FLUTTER":
                code = 2;
                break;
            case "/app/ACTIVITY_EDIT_AWARD":
                code = 3;
                break;
            case "/app/ACTIVITY_FANS_AUTH":
                code = 4;
                break;
        }
        switch (code) {
            case 0:
                postcard.withTransition(R.anim.tip_enter_anim, 0);
                break;
            case 1:
                postcard.withTransition(0, R.anim.ad_enter_anim);
                break;
            case 2:
                postcard.withTransition(R.anim.slide_down_global, 0);
                break;
            case 3:
            case 4:
                postcard.withTransition(R.anim.slide_down_global, R.anim.slide_out_back_global);
                break;
        }

        return postcard;
    }

    /**
     * 有的跳转不需要动画
     * @return true 不需要，反之false
     */
    protected boolean shouldSkipTransition(Postcard postcard) {
        String path = postcard.getPath();
        if (TextUtils.isEmpty(path)) return false;
        switch (path) {
            case "/iqmall/ACTIVITY_IMAGE_BROWSE":
            case "/app/ACTIVITY_STAR_CHOOSE":
            case "/app/ACTIVITY_ABOUT_FANPIAO":
            case "/app/ACTIVITY_TIMELINE_GUIDE":
            case "/app/ACTIVITY_BROWSE_CONTENT_GUIDE":
            case "/app/ACTIVITY_ID_CARD":
            case "/app/ACTIVITY_GUARD_CARD":
                return true;
            default:
                return false;
        }
    }

    @Override
    public void init(Context context) {
        Log.i(logTag, "RouterInterceptor has init.");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        applyTransition(postcard);
        // 继续路由
        callback.onContinue(postcard);
    }
}
