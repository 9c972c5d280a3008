/*
 * Builds the row of alternative login entries on a login page and sends each tap to the matching
 * login flow. At construction it picks items from UI config, device checks and a stored preference
 * string. It then splits them into pages for a ViewPager and draws one dot per page. onClick reads
 * the tapped view's Integer tag, checks the protocol where needed, sends a pingback, and either
 * opens a page on the host PUIPageActivity or hands the login to ThirdLoginPresenter. Results come
 * back through the ThirdLoginView and PassportPageHelper callbacks, which toast, report, route
 * verification codes and, on success, may run the multi-account check before finishing the host.
 */
package psdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.LoginSwitchConfig;
import com.iqiyi.passportsdk.interflowclient.InterflowSdk;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.multiaccount.IndicatorView;
import com.iqiyi.passportsdk.page.PassportPageHelper;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.page.PassportPresenterImpl;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginView;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.secondverify.SecondVerifyHolder;
import com.iqiyi.pui.login.AbstractPwdLoginPage;
import com.iqiyi.pui.lite.AbsLiteSuperPwdLoginUI;
import com.iqiyi.pui.login.LoginConditions;
import com.iqiyi.pui.login.OtherWayPagerAdapter;
import com.iqiyi.pui.login.PageAlphaListener;
import com.iqiyi.pui.login.LoginByMobileFragment;
import com.iqiyi.pui.login.ResnsLoginFragment;
import com.iqiyi.pui.login.SmsLoginFragment;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;
import org.velreren.video.module.event.passport.UserTracker;

import passport.ui.dialog.PassportDialogs;
import app.account.primarydevice.PrimaryDeviceController;
import passport.ui.common.util.DialogUtils;
import app.login.multiaccount.AccountSwitchDialog;
import app.login.multiaccount.MultiAccountHandler;
import app.login.dialog.ConfirmDialog;
import app.login.thirdparty.XiaomiLoginHandler;

/**
 * Shows the other login ways as pages of icons, four per page.
 */
public class OWV extends RelativeLayout implements ThirdLoginView, View.OnClickListener, PassportPageHelper {

    /**
     * Decides whether the Weibo web login may go ahead under the server switch rule. No rule means
     * true. Action 2 shows an error dialog and action 1 shows a toast; both return false and may
     * finish the activity. Any other action value returns true and shows nothing.
     */
    public static boolean checkWeiboAvailability(final Activity activity, String defaultMessage, String firstMessage, String secondMessage) {
        LoginSwitchConfig.SwitchRule weiboSwitch = LoginManager.getInstance().getSwitchConfig().weiboSwitch;
        boolean isSdkInstalled = isSdkAvailable(activity);
        boolean isWbInstalled = isWeiboInstalled(activity);
        // Message choice, traced: SDK bindable and Weibo app present gives the caller's
        // defaultMessage; only the SDK gives the rule's firstMessage; only the app gives the
        // rule's secondMessage; neither keeps the rule's defaultMessage.
        if (weiboSwitch != null) {
            String message = weiboSwitch.defaultMessage;
            if (isSdkInstalled && isWbInstalled) {
                message = defaultMessage;
            } else if (isSdkInstalled) {
                message = weiboSwitch.firstMessage;
            } else if (isWbInstalled) {
                message = weiboSwitch.secondMessage;
            }
            // An empty pick from the rule is replaced by the caller's defaultMessage.
            message = TextUtils.isEmpty(message) ? defaultMessage : message;
            if (weiboSwitch.action == 2) {
                // The activity is finished, if LoginManager asks for it, only after the user
                // dismisses the dialog; the toast branch below finishes at once.
                PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishIfLoginDone(activity);
                    }
                });
                return false;
            } else if (weiboSwitch.action == 1) {
                ToastUtils2.showToast(activity.getApplicationContext(), message);
                finishIfLoginDone(activity);
                return false;
            }
        }
        return true;
    }

    /**
     * Same flow as checkWeiboAvailability, driven by the QQ switch rule and the QQ package check;
     * here the toast uses the activity rather than the application context.
     */
    public static boolean checkQqAvailability(final Activity activity, String defaultMessage, String firstMessage, String secondMessage) {
        LoginSwitchConfig.SwitchRule qqSwitch = LoginManager.getInstance().getSwitchConfig().qqSwitch;
        boolean isInstalled = isSdkAvailable(activity);
        boolean isQqInstalled = isQqInstalled(activity);
        if (qqSwitch != null) {
            String message = qqSwitch.defaultMessage;
            if (isInstalled && isQqInstalled) {
                message = defaultMessage;
            } else if (isInstalled) {
                message = qqSwitch.firstMessage;
            } else if (isQqInstalled) {
                message = qqSwitch.secondMessage;
            }
            message = TextUtils.isEmpty(message) ? defaultMessage : message;
            if (qqSwitch.action == 2) {
                PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishIfLoginDone(activity);
                    }
                });
                return false;
            } else if (qqSwitch.action == 1) {
                ToastUtils2.showToast(activity, message);
                finishIfLoginDone(activity);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the QQ SDK switch rule alone, with no install checks. Action 2 gives an error dialog
     * with no dismiss listener and action 1 a toast, both returning false; no rule or any other
     * action returns true. This method does not finish the activity.
     */
    public static boolean checkQqSdkAvailable(Activity activity, String defaultMessage) {
        LoginSwitchConfig.SwitchRule qqSdkSwitch = LoginManager.getInstance().getSwitchConfig().qqSdkSwitch;
        if (qqSdkSwitch != null) {
            String message = qqSdkSwitch.defaultMessage;
            message = TextUtils.isEmpty(message) ? defaultMessage : message;
            if (qqSdkSwitch.action == 2) {
                PassportDialogs.showErrorDialogWithTracking(activity, message, null);
                return false;
            } else if (qqSdkSwitch.action == 1) {
                ToastUtils2.showToast(activity, message);
                return false;
            }
        }
        return true;
    }

    /**
     * Weibo counterpart of checkQqSdkAvailable, reading weiboSdkSwitch with the same action values
     * and defaults.
     */
    public static boolean checkWeiboSdkAvailable(Activity activity, String defaultMessage) {
        LoginSwitchConfig.SwitchRule weiboSdkSwitch = LoginManager.getInstance().getSwitchConfig().weiboSdkSwitch;
        if (weiboSdkSwitch != null) {
            String message = weiboSdkSwitch.defaultMessage;
            message = TextUtils.isEmpty(message) ? defaultMessage : message;
            if (weiboSdkSwitch.action == 2) {
                PassportDialogs.showErrorDialogWithTracking(activity, message, null);
                return false;
            } else if (weiboSdkSwitch.action == 1) {
                ToastUtils2.showToast(activity, message);
                return false;
            }
        }
        return true;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which becomes false;
     * a found package yields non-null info and so true.
     */
    public static boolean isWeiboInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same lookup as isWeiboInstalled, for the QQ package.
     */
    public static boolean isQqInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The "SDK" half of both availability checks rests on this UI-config call, so Weibo and QQ
     * share one answer.
     */
    public static boolean isSdkAvailable(Context context) {
        return AppContext.getUiConfig().isBindable(context);
    }

    /**
     * Lets LoginManager decide whether a blocked third-party login closes the host; called after
     * the dialog is dismissed or right after the toast.
     */
    private static void finishIfLoginDone(Activity activity) {
        if (LoginManager.getInstance().shouldFinishActivity()) {
            activity.finish();
        }
    }

    /**
     * Host activity taken from the construction context; most flows cast it further to
     * PUIPageActivity, so page switches need such a host.
     */
    private PBActivity activity;
    private ViewPager viewPager;
    private TextView otherWayText;
    private ZalvofenLoginReceiver zalvofenReceiver;

    private Fragment fragment;
    private List<View> pointViews;
    private XiaomiLoginHandler handler;
    private UserTracker userTracker;
    /**
     * Page index to the items on that page, at most four each; built once in buildPages and handed
     * to the pager adapter.
     */
    private SparseArray<List<LoginWayItem>> pageItems;
    /**
     * Presenter created in checkMultiAccount; handleLoginResult passes this same instance to the
     * switch dialog and to MultiAccountHandler.
     */
    private PassportPresenter accountTask;
    private AccountSwitchDialog accountSwitchDialog;
    private boolean fromConLoginVerify;

    private ThirdLoginPresenter loginHelper;
    /**
     * Set in handleLoginResult when several accounts exist; showMessage relies on it.
     */
    private MultiAccountHandler multiAccountHelper;

    /**
     * Login UI name read at construction; getRpage maps it to a pingback page, and several click
     * branches compare it with "LoginByMobileUI" or "LoginByResmsUI".
     */
    private String currentLoginUi = "";
    /**
     * Ceiling of item count / 4; stays 0 when no item qualifies, which hides the dots and builds
     * no page.
     */
    private int pageCount = 0;

    private boolean fragmentMode;

    /**
     * Item type removed by buildFilteredItems; -1 means no filtering.
     */
    private int excludedType = -1;

    public OWV(Context context) {
        super(context);
        initialize(context);
    }

    public OWV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * initView must run first: buildPages reads activity and calls loginHelper through
     * addHuaweiItem, both set in initView, and initPoints needs pageCount from buildPages.
     */
    private void initialize(Context context) {
        initView(context);
        initPager(context);

        // Outside the main process a local receiver finishes the host when the
        // "BRORDCAST_ZALVOFEN_LOGIN_SUCCESS" action arrives; release unregisters it.
        if (!AppContext.isMainProcess()) {
            zalvofenReceiver = new ZalvofenLoginReceiver(activity);
            LocalBroadcastManager.getInstance(activity).registerReceiver(zalvofenReceiver, new IntentFilter("BRORDCAST_ZALVOFEN_LOGIN_SUCCESS"));
        }
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.psdk_other_login_way, this);
        // Read once here, so a later change of the login UI name is not seen by this view.
        currentLoginUi = LoginManager.getInstance().getLoginUiName();
        viewPager = (ViewPager)findViewById(R.id.vp_content);
        otherWayText = (TextView)findViewById(R.id.ptv_other_way);

        // A PBActivity is used as is; any other context is cast to PUIPageActivity, so a context
        // that is neither throws ClassCastException during construction.
        activity = context instanceof PBActivity ? (PBActivity)context : (PUIPageActivity)context;

        // Must exist before initPager, because addHuaweiItem calls loginHelper.release while the
        // items are built.
        loginHelper = new ThirdLoginPresenter(this);
    }

    /**
     * Fills pageItems and pageCount, gives them to the adapter with this view as click listener,
     * then builds the dots and hands them to a PageAlphaListener on the pager.
     */
    private void initPager(Context context) {
        buildPages();
        OtherWayPagerAdapter adapter = new OtherWayPagerAdapter(context, pageItems, this);
        viewPager.setAdapter(adapter);
        initPoints(context);
        PageAlphaListener pageAlphaListener = new PageAlphaListener(pointViews);
        viewPager.addOnPageChangeListener(pageAlphaListener);
    }

    /**
     * Rebuilds the dot row from pageCount; removeAllViews first so the row holds only the dots
     * made here.
     */
    private void initPoints(Context context) {
        LinearLayout pointLayout = (LinearLayout)findViewById(R.id.ll_point);
        pointLayout.removeAllViews();
        // No pages: the row is hidden and pointViews stays null, which is then what
        // PageAlphaListener receives.
        if (pageCount == 0) {
            pointLayout.setVisibility(View.GONE);
        } else {
            pointViews = new ArrayList<View>(pageCount);
            // One page: a single invisible 14 by 14 view keeps the row's height without showing a
            // dot, and pointViews stays empty.
            if (pageCount == 1) {
                View pointView = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
                pointView.setLayoutParams(params);
                pointView.setVisibility(INVISIBLE);
                pointLayout.addView(pointView);
            } else {
                for (int i = 0; i < pageCount; i++) {
                    View pointView = new View(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
                    // The first dot starts fully opaque as the current page; later dots get a left
                    // margin of 16 and alpha 0.3. For 3 pages the dots start at alpha 1, 0.3 and
                    // 0.3.
                    if (i != 0) {
                        params.leftMargin = 16;
                        pointView.setAlpha(0.3f);
                    }
                    pointView.setLayoutParams(params);
                    pointView.setBackgroundResource(R.drawable.psdk_shape_other_login_way_point);
                    pointLayout.addView(pointView);
                    pointViews.add(pointView);
                }
            }
        }
    }

    /**
     * Must be called by the owner when the view goes away: it drops pending Xiaomi handler
     * messages, stops the user tracker and unregisters the zalvofen receiver.
     */
    public void release() {
        // handler exists only after a TYPE_XIAOMI tap created it in startXiaomiLogin.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (userTracker != null) {
            userTracker.stopTracking();
        }
        if (zalvofenReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(zalvofenReceiver);
        }
    }

    /**
     * Collects the login items and splits them into pages of four.
     */
    private void buildPages() {
        final List<LoginWayItem> items = new ArrayList<LoginWayItem>();
        // With account switching enabled a shorter fixed list is used and excludedType is not
        // applied; otherwise the preference-driven list is built and filtered.
        if (AppContext.getUiConfig().isSwitchEnabled()) {
            addMultiAccountItems(items);
        } else {
            buildFilteredItems(items);
        }
        // Ceiling of size / 4: 8 items give 8 / 4 = 2 pages, 7 items give 7 / 4 + 1 = 2 pages.
        if (items.size() > 0) {
            if (items.size() % 4 == 0) {
                pageCount = items.size() / 4;
            } else {
                pageCount = items.size() / 4 + 1;
            }
        }

        pageItems = new SparseArray<List<LoginWayItem>>();
        int offset = 0;
        List<LoginWayItem> tempData = null;
        for (int i = 0; i < pageCount; i++) {
            if (items.size() > 0) {
                // The last page takes the rest. With 7 items the second pass has offset 4; 8 >= 7,
                // so it copies subList(4, 6), items 4 and 5, and appends item 6, giving 3 items.
                // With 8 items it copies 4 and 5, then 6, and appends 7, a full page.
                if (offset + 4 >= items.size()) {
                    tempData = new ArrayList<LoginWayItem>(items.subList(offset, items.size() - 1));
                    tempData.add(items.get(items.size() - 1));
                } else {
                    tempData = new ArrayList<LoginWayItem>(items.subList(offset, offset + 4));
                }
                pageItems.put(i, tempData);
                offset += 4;
            } else {
                tempData = new ArrayList<LoginWayItem>(0);
                pageItems.put(0, tempData);
            }
        }

    }

    /**
     * Reads the stored third-login string. Empty runs every item builder. Otherwise keyword items
     * need their word in the string, while the fingerprint, one-key, scan, password and Huawei
     * builders run regardless; each builder still applies its own checks. For example "wechat,qq"
     * allows TYPE_WECHAT and TYPE_QQ but not Weibo, Baidu or Xiaomi.
     */
    private void addLoginItems(List<LoginWayItem> items) {
        String msg = PassportPrefs.getThirdLoginMsg();
        if (StringUtils2.isEmpty(msg)) {
            addAllLoginItems(items);
        } else {
            // contains is a plain substring test, so keywords may appear anywhere and in any order
            // in the stored string.
            if (msg.contains("iqiyi")) {
                addIqiyiItem(items);
            }
            addFingerprintItem(items);
            addOneKeyLoginItem(items);
            addPlaceholderItem(items);
            if (msg.contains("wechat")) {
                addWechatItem(items);
            }
            if (msg.contains("qq")) {
                addQqItem(items);
            }
            addScanLoginItem(items);
            addPwdLoginItem(items);
            if (msg.contains("weibo")) {
                addWeiboItem(items);
            }
            if (msg.contains("baidu")) {
                addBaiduItem(items);
            }
            addHuaweiItem(items);
            if (msg.contains("xiaomi")) {
                addXiaomiItem(items);
            }
        }
    }

    /**
     * Call order is display order across pages, four per page; moving a call moves its icon.
     */
    private void addAllLoginItems(List<LoginWayItem> items) {
        addIqiyiItem(items);
        addFingerprintItem(items);
        addOneKeyLoginItem(items);
        addPlaceholderItem(items);
        addWechatItem(items);
        addQqItem(items);
        addScanLoginItem(items);
        addPwdLoginItem(items);
        addWeiboItem(items);
        addBaiduItem(items);
        addHuaweiItem(items);
        addXiaomiItem(items);
    }

    /**
     * List for account switching: fingerprint, one-key or fallback, scan, password, WeChat and QQ
     * entries, with no TYPE_IQIYI, Weibo, Baidu, Huawei or Xiaomi items.
     */
    private void addMultiAccountItems(List<LoginWayItem> items) {
        addFingerprintItem(items);
        addOneKeyLoginItem(items);
        addPlaceholderItem(items);
        addScanLoginItem(items);
        addPwdLoginItem(items);
        addWechatItem(items);
        addQqItem(items);
    }

    private void addFingerprintItem(List<LoginWayItem> items) {
        // Added when FingerLoginHelper allows finger login for this activity.
        if (FingerLoginHelper.shouldShowFingerLogin(activity)) {
            items.add(new LoginWayItem(LoginWayItem.TYPE_FINGER, R.string.psdk_login_by_finger, R.drawable.psdk_share_login_finger));
        }
    }

    private void addIqiyiItem(List<LoginWayItem> items) {
        // Needs both a new-user UI config and InterflowSdk reporting its target available.
        if (AppContext.getUiConfig().isNewUser() && InterflowSdk.isIqiyiAvailable(activity)){
            items.add(new LoginWayItem(LoginWayItem.TYPE_IQIYI, R.string.psdk_sms_iqiyi, R.drawable.psdk_share_login_iqiyi));
        }
    }

    private void addOneKeyLoginItem(List<LoginWayItem> items) {
        // All three checks must pass for TYPE_ONE_KEY; any failure adds TYPE_FALLBACK instead, so
        // this call adds exactly one phone entry.
        boolean isSdkDeployed = AppContext.getUiConfig().isSmsLoginEnabled();
        boolean availability = LoginPingbackUtils.isOneKeyAvailable(activity);
        boolean isPingbackDeployed = LoginPingbackUtils.isOneKeyPingbackReady();
        boolean shouldDisplay = isSdkDeployed && availability && isPingbackDeployed;
        if (shouldDisplay) {
            items.add(new LoginWayItem(LoginWayItem.TYPE_ONE_KEY, R.string.psdk_once_login, R.drawable.psdk_share_login_phone));
        } else {//If one-key login is not available, the same entry leads to SMS login instead
            addFallbackLoginItem(items);
        }
    }

    /**
     * Same title and icon as the one-key entry, so the two look alike; onClick routes
     * TYPE_FALLBACK to the SMS page.
     */
    private void addFallbackLoginItem(List<LoginWayItem> items) {
        items.add(new LoginWayItem(LoginWayItem.TYPE_FALLBACK, R.string.psdk_once_login, R.drawable.psdk_share_login_phone));
    }

    private void addPlaceholderItem(List<LoginWayItem> items) {
    }

    /**
     * Availability comes from isWechatAvailable, which asks LoginConditions.canQuickLogin.
     */
    private void addWechatItem(List<LoginWayItem> items) {
        if (isWechatAvailable()) {
            items.add(new LoginWayItem(LoginWayItem.TYPE_WECHAT, R.string.psdk_sns_title_weixin, R.drawable.psdk_share_login_wx));
        }
    }

    /**
     * Availability comes from isQqAvailable, which asks LoginConditions.canUseOneKeyLogin.
     */
    private void addQqItem(List<LoginWayItem> items) {
        if (isQqAvailable()) {
            items.add(new LoginWayItem(LoginWayItem.TYPE_QQ, R.string.psdk_sns_title_qq, R.drawable.psdk_share_login_qq));
        }
    }

    private void addScanLoginItem(List<LoginWayItem> items) {
        if (AppContext.getUiConfig().isQrLoginEnabled()) {
            items.add(new LoginWayItem(LoginWayItem.TYPE_SCAN, R.string.psdk_title_my_account_scan_login, R.drawable.psdk_share_login_qr));
        }
    }

    /**
     * Added with no condition, so pageCount is at least 1 unless excludedType removes this entry.
     */
    private void addPwdLoginItem(List<LoginWayItem> items) {
        items.add(new LoginWayItem(LoginWayItem.TYPE_PWD, R.string.psdk_title_my_account_pwd_login, R.drawable.psdk_share_login_pwd));
    }

    private void addWeiboItem(List<LoginWayItem> items) {
        if (isWeiboAvailable()) {
            items.add(new LoginWayItem(LoginWayItem.TYPE_WEIBO, R.string.psdk_sns_title_weibo, R.drawable.psdk_share_login_sina));
        }
    }

    private void addBaiduItem(List<LoginWayItem> items) {
        // Needs both a security-verified UI config and the Baidu platform flag from AppContext.
        if (AppContext.getUiConfig().isSecurityVerified() && AppContext.isBaiduPlatform()) {
            items.add(new LoginWayItem(LoginWayItem.TYPE_BAIDU, R.string.psdk_sns_title_baidu, R.drawable.psdk_share_baidu));
        }
    }

    private void addHuaweiItem(List<LoginWayItem> items) {
        // loginHelper.release(activity) runs whenever this item is added, during construction,
        // which is why loginHelper is created before buildPages.
        if (PassportHelper.isSnsSupported(getContext())) {
            loginHelper.release(activity);
            items.add(new LoginWayItem(LoginWayItem.TYPE_HUAWEI, R.string.psdk_sns_title_huawei, R.drawable.psdk_share_huawei));
        }
    }

    private void addXiaomiItem(List<LoginWayItem> items) {
        // Needs the captcha-required config flag and a MIUI device as reported by
        // StringUtils2.isMiui.
        if (AppContext.getUiConfig().isCaptchaRequired() && StringUtils2.isMiui()) {
            items.add(new LoginWayItem(LoginWayItem.TYPE_XIAOMI, R.string.psdk_sns_title_xiaomi, R.drawable.psdk_share_xiaomi));
        }
    }

    /**
     * Adds the login items, then drops those whose type equals excludedType.
     * @param items the list to be filled
     */
    private void buildFilteredItems(List<LoginWayItem> items) {
        addLoginItems(items);
        if (excludedType != -1) {
            // Matches are collected first and removed with removeAll, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<LoginWayItem> copyItems = new ArrayList<LoginWayItem>();
            for (LoginWayItem item : items) {
                if (excludedType == item.type) {
                    copyItems.add(item);
                }
            }
            items.removeAll(copyItems);
        }
    }

    /**
     * The fragment selects the protocol checkbox in getCheckboxView and is passed to the Facebook
     * flow; without one, checkProtocol finds no checkbox and lets third-party taps through.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * When true, onLoginSucceeded sends the extra viplgctrl pingbacks for types 29 and 4.
     */
    public void setFromConLoginVerify(boolean fromConLoginVerify) {
        this.fromConLoginVerify = fromConLoginVerify;
    }

    /**
     * Dispatches a tap by item type. Third-party entries pass checkProtocol first and do nothing
     * when it fails; the one-key, fallback, password, mail and finger entries skip that check.
     */
    @Override
    public void onClick(View v) {
        // A view without an Integer tag keeps -1 and reaches the default branch, so only the reset
        // below happens.
        int type = -1;
        if (v.getTag() instanceof Integer) {
            type = (Integer) v.getTag();
        }
        // The return action is cleared on each tap, before the type is looked at.
        PassportPrefs.setReturnAction("");
        switch (type) {
            case LoginWayItem.TYPE_IQIYI:
                if (checkProtocol()) {
                    PingbackSender.sendClickEvent("psprt_go2sso", getRpage());
                    startIqiyiLogin();
                }
                break;
            case LoginWayItem.TYPE_ONE_KEY:
                LoginManager.getInstance().setLoginMode(1);
                PingbackSender.sendClickEvent("psprt_qkln_btn", "psprt_qkln");
                startMobileLogin();
                break;
            case LoginWayItem.TYPE_FALLBACK:
                // On the mobile login UI the tap is reported as a UI event numbered per entry
                // instead of a click pingback; elsewhere the pingback names the page from
                // getRpage.
                if ("LoginByMobileUI".equals(currentLoginUi)) {
                    UiMessageUtils.sendUiEvent(2);
                }
                else {
                    PingbackSender.sendClickEvent("psprt_go2sl", getRpage());
                }
                startSmsLogin(activity);
                break;
            case LoginWayItem.TYPE_WECHAT:
                if (checkProtocol()) {
                    if ("LoginByMobileUI".equals(currentLoginUi)) {
                        UiMessageUtils.sendUiEvent(3);
                    }
                    else {
                        PingbackSender.sendClickEvent("ol_go_wx", getRpage());
                    }
                    startWechatLogin(activity, false);
                }
                break;
            case LoginWayItem.TYPE_QQ:
                if (checkProtocol()) {
                    if ("LoginByMobileUI".equals(currentLoginUi)) {
                        UiMessageUtils.sendUiEvent(4);
                    }
                    else {
                        PingbackSender.sendClickEvent("ol_go_qq", getRpage());
                    }
                    startQqLogin(activity);
                }
                break;
            case LoginWayItem.TYPE_SCAN:
                if (checkProtocol()) {
                    PingbackSender.sendClickEvent("psprt_go2qr", getRpage());
                    startQrLogin(activity);
                }
                break;
            case LoginWayItem.TYPE_PWD:
                if ("LoginByMobileUI".equals(currentLoginUi)) {
                    UiMessageUtils.sendUiEvent(5);
                }
                else {
                    PingbackSender.sendClickEvent("psprt_go2al", getRpage());
                }
                startPhoneLogin(activity);
                break;

            case LoginWayItem.TYPE_WEIBO:
                if (checkProtocol()) {
                    PingbackSender.sendClickEvent("ol_go_wb", getRpage());
                    startWeiboLogin(activity);
                }
                break;
            case LoginWayItem.TYPE_BAIDU:
                if (checkProtocol()) {
                    PingbackSender.sendClickEvent("ol_go_bd", getRpage());
                    startBaiduLogin(activity);
                }
                break;
            case LoginWayItem.TYPE_HUAWEI:
                if (checkProtocol()) {
                    PingbackSender.sendClickEvent("ol_go_hw", getRpage());
                    startHuaweiLogin();
                }
                break;
            case LoginWayItem.TYPE_XIAOMI:
                if (checkProtocol()) {
                    PingbackSender.sendClickEvent("ol_go_xm", getRpage());
                    startXiaomiLogin(activity);
                }
                break;
            // These two share one path: startSnsLoginByType sends their pingbacks and opens the
            // SNS page.
            case LoginWayItem.TYPE_ZHIFUBAO:
            case LoginWayItem.TYPE_GOOGLE:
                if (checkProtocol()) {
                    startSnsLoginByType(activity, type);
                }
                break;
            case LoginWayItem.TYPE_MAIL_LOGIN:
                PingbackSender.sendClickEvent("psprt_go2mil", getRpage());
                startMailLogin(activity);
                break;
            case LoginWayItem.TYPE_FINGER:
                startFingerLogin();
                break;
            case LoginWayItem.TYPE_FACEBOOK:
                if (checkProtocol()) {
                    startFacebookLogin(activity, fragment);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the login type, then opens the full finger dialog with the device token and user name
     * stored by VipUtils.
     */
    private void startFingerLogin() {
        UserSession.getInstance().setLoginType(0);
        String uid = VipUtils.getStoredDeviceToken();
        String uname = VipUtils.getStoredUserName();
        FingerLoginHelper.showFingerDialogFull(activity, true, uid, uname, true);
    }

    /**
     * Resets loginHelper and marks the login type; no page is opened here.
     */
    private void startHuaweiLogin() {
        loginHelper.reset();
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * Starts the flow through ZalvofenActivity; outside the main process the receiver from
     * initialize finishes the host when its success action arrives.
     */
    private void startIqiyiLogin() {
        ZalvofenActivity.startLogin(activity);
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * Opens the mobile login page on the host; onClick has already set login mode 1 before this
     * call.
     */
    private void startMobileLogin() {
        PUIPageActivity hostActivity = ((PUIPageActivity) activity);
        hostActivity.showPageWithData(UiId.LOGIN_MOBILE.ordinal(), null);
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * From the LoginByResmsUI page the password tap opens LOGIN_REPWD; from any other UI it opens
     * LOGIN_PHONE.
     */
    public void startPhoneLogin(Activity activity) {
        PUIPageActivity hostActivity = ((PUIPageActivity) activity);
        if ("LoginByResmsUI".equals(currentLoginUi)) {
            hostActivity.showPageWithData(UiId.LOGIN_REPWD.ordinal(), null);
        } else {
            hostActivity.showPageWithData(UiId.LOGIN_PHONE.ordinal(), null);
        }
        UserSession.getInstance().setLoginType(0);
    }

    private void startSmsLogin(Activity activity) {
        PUIPageActivity hostActivity = ((PUIPageActivity) activity);
        hostActivity.showPageWithData(UiId.LOGIN_SMS.ordinal(), null);
        UserSession.getInstance().setLoginType(0);
    }

    private void startQrLogin(Activity activity) {
        // Sets the login source to qr_login before opening the QR page; the cast uses the view's
        // own activity field.
        LoginManager.getInstance().setLoginSource("qr_login");
        PUIPageActivity hostActivity = ((PUIPageActivity) this.activity);
        hostActivity.showPageWithData(UiId.LOGIN_QR_CODE.ordinal(), null);
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * Maps currentLoginUi to the rpage used in pingbacks and dialogs; any unlisted UI name gives
     * "other_loginpanel".
     */
    private String getRpage() {
        // A null name becomes "" because a switch on a null String throws NullPointerException; ""
        // then reaches the final return.
        if(StringUtils2.isEmpty(currentLoginUi)) {
            currentLoginUi = "";
        }
        switch (currentLoginUi) {
            case "LoginByPhoneUI" :
                return "account_login";
            case "LoginBySMSUI" :
                return "sms_login";
            case "LoginByResmsUI" :
                return "re_sms_login";
            case "LoginByQRCodeUI" :
                // For "LoginByQRCodeUI" the result also depends on LoginManager: a completed QR
                // login gives "qr_login_ok", otherwise "qr_login".
                if (LoginManager.getInstance().isQrLoginOk())
                    return "qr_login_ok";
                else
                    return "qr_login";
        }
        return "other_loginpanel";
    }

    public void onNewDevice() {
        PassportHelper.showNewDeviceDialog(activity, getRpage());
    }

    /**
     * Failure path: hide the loader, broadcast for some types, report, then either hand
     * second-verify codes to PrimaryDeviceController or toast a message and possibly fall back to
     * the host's login.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onLoginFailed(int type, String cmdCode, String msg) {
        hideLoading();

        // Types 29, 4 and 2 also send a local broadcast carrying the type as a string under
        // KEY_LOGIN_TYPE; 4 and 2 are the login_type values startSnsLoginByType sets for qqWeb and
        // weibo.
        if (type == 29 || type == 4 || type == 2) {
            Intent intent = new Intent("BROAD_CAST_LOGIN_CALLBACK_FOR_MINI_PROGRAM");
            intent.putExtra("KEY_LOGIN_TYPE", String.valueOf(type));
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
        }

        // Type 4 with this fixed cmdCode is reported as a QQ auth cancel and a login cancel rather
        // than a failure.
        if (type == 4 && "\u767b\u5f55\u53d6\u6d88".equals(cmdCode)) {
            LoginPingback.reportVerifyFailed("loginType_" + type, "qq_auth_cancel", "qq_auth_cancel");
            LoginPingback.reportLoginCancel("OwvOnThirdLoginCancel");
        } else {
            LoginPingback.reportVerifyFailed("loginType_" + type, cmdCode, msg);
            LoginPingback.reportLoginFailed("OwvOnThirdLoginFailed");
        }

        // Type 28, the login_type startSnsLoginByType sets for facebook, clears the UI config
        // session.
        if (type == 28) {
            AppContext.getUiConfig().clearSession();
        }
        // Second-verify codes go to PrimaryDeviceController and return early, so no toast or
        // fallback follows.
        if (SecondVerifyHolder.INSTANCE.isVerifyCode(cmdCode)) {
            PrimaryDeviceController deviceController = new PrimaryDeviceController(activity);
            deviceController.handleCode(cmdCode, msg);
            return;
        }
        // Without a server message the toast uses psdk_sns_login_fail formatted with the SNS title
        // for this type.
        if (StringUtils2.isEmpty(msg)) {
            msg = activity.getString(R.string.psdk_sns_login_fail, activity.getString(PassportHelper.getSnsTitleRes(type)));
        }
        ToastUtils2.showToast(activity, msg);
        // When LoginManager asks for fallback and the host is a PhoneAccountActivity,
        // proceedToLogin(false, true) is called; other hosts only see the toast.
        if (LoginManager.getInstance().isNeedFallback()) {
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).proceedToLogin(false, true);
            }
        }
    }

    /**
     * Success path: store the result code, send pingbacks, toast, then either force phone binding
     * or run the multi-account check.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onLoginSucceeded(int type) {
        PassportAccountInfo.setLoginResultCode(type);
        LoginPingback2.reportLoginType(String.valueOf(type));

        // These pingbacks go out only after setFromConLoginVerify(true).
        if (isFromConLoginVerify()) {
            if (type == 29) {
                PingbackSender.sendEvent("viplgctrl_wxsuc");
            } else if (type == 4) {
                PingbackSender.sendEvent("viplgctrl_qqsuc");
            }
        }
        if (type == 22) {
            PingbackSender.sendEvent("mba3rdlgnok_hw");
        } else if (type == 28) {
            PingbackSender.sendEvent("mba3rdlgnok_fb");
        } else if (type == 2) {
            PingbackSender.sendEvent("mba3rdlgnok_wb");
        }
        // The rpage itself is sent as an event for each successful type.
        PingbackSender.sendEvent(getRpage());

        ToastUtils2.showToast(activity, activity.getString(R.string.psdk_sns_login_success, activity.getString(PassportHelper.getSnsTitleRes(type))));
        // A login status other than 1 with a bound SNS sends the user to BIND_PHONE_NUMBER; the
        // multi-account check and finishing are skipped on that path.
        if (VipUtils.getLoginStatus() != 1 && PassportHelper.isSnsBound()) {
            ((PUIPageActivity)activity).showPageWithFlag(UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
        }
        else {
            checkMultiAccount();
        }
        // The session is cleared only in the main process; other processes keep it.
        if (AppContext.isMainProcess()) {
            AppContext.getUiConfig().clearSession();
        }
    }

    @Override
    public void showLoading() {
        // The message shown here is dismissed by hideLoading or handleLoginResult.
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void hideLoading() {
        activity.dismissLoading();
    }

    /** P00807 is a new device, P00801 a phone to verify; any other code is shown as an error. */
    @Override
    public void onNeedVerify(String code, String msg) {
        if ("P00807".equals(code)) {
            onNewDevice();
        } else if ("P00801".equals(code)) {
            onVerifyPhone();
        } else {
            showNetError(code, msg);
        }
    }

    @Override
    public void onVerifyFailed(String code, String error) {
        // Verification failures go straight to a new PrimaryDeviceController with the code and
        // error.
        new PrimaryDeviceController(activity).handleCode(code, error);
    }

    @Override
    public void onProtectFailed(String error) {
        // The error string is passed on as the phone argument of onLoginProtect.
        onLoginProtect(error);
    }

    @Override
    public void showRetryDialog() {
        // Reuses the net error dialog with no code and the network-retry text.
        showNetError(null, activity.getString(R.string.psdk_tips_network_fail_and_try));
    }

    @Override
    public void showReauthDialog() {
        ToastUtils2.showToastRes(activity, R.string.psdk_auth_err);
    }

    @Override
    public void showAuthError() {
        ToastUtils2.showToastRes(activity, R.string.psdk_auth_err);
    }

    private void startXiaomiLogin(PBActivity activity) {
        // A new handler is created per tap and replaces any earlier one; release clears pending
        // messages of the latest one.
        handler = new XiaomiLoginHandler(activity);
        handler.startLogin();
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * Web is used when PsdkNetUtils asks for it, when the SDK is enabled but Weibo login is
     * unavailable, or when only web is enabled; with neither switch on nothing starts.
     */
    public void startWeiboLogin(PBActivity activity) {
        UserSession.getInstance().setLoginType(0);
        if (PsdkNetUtils.shouldUseWebLogin(activity)) {
            startWeiboWebLogin(activity);
        } else {
            if (LoginSwitchConfig.isWeiboSdkEnabled()) {
                if (AppContext.getUiConfig().isWeiboLoginAvailable(activity)) {
                    // The SDK path still honours the weiboSdkSwitch rule, which may block it with
                    // a dialog or toast.
                    if (checkWeiboSdkAvailable(activity, activity.getString(R.string.psdk_wbsdk_cant_login))) {
                        loginHelper.doSinaLogin(activity);
                    }
                } else {
                    startWeiboWebLogin(activity);
                }
            } else if (LoginSwitchConfig.isWeiboWebEnabled()) {
                startWeiboWebLogin(activity);
            }
        }
    }

    /**
     * A false result from checkWeiboAvailability means the user has already seen a dialog or
     * toast, and no page opens.
     */
    private void startWeiboWebLogin(Activity activity) {
        if (checkWeiboAvailability(activity, activity.getString(R.string.psdk_wbsdk_cant_login),
                activity.getString(R.string.psdk_login_shareplugin_not_installed_tips),
                activity.getString(R.string.psdk_wbweb_login_wb_not_installed_tips))) {
            startSnsLoginByType(activity, LoginWayItem.TYPE_WEIBO);
        }
    }

    /**
     * Same shape as startWeiboLogin for QQ: the SDK when enabled, with its switch rule able to
     * block it, then web when auto login is not allowed or the SDK is disabled. An SDK blocked by
     * its rule does not fall back to web.
     */
    public void startQqLogin(Activity activity) {
        LogBuffer.log("OtherWayView", "do doQQLogin");
        if (LoginSwitchConfig.isQqSdkEnabled()) {
            if (checkQqSdkAvailable(activity, activity.getString(R.string.psdk_qqsdk_cant_login))) {
                if (AppContext.getUiConfig().isAutoLoginAllowed(activity)) {
                    LogBuffer.log("OtherWayView", "do QQSDK login");
                    loginHelper.doQQLogin(activity);
                    // The begin report is sent only for the SDK path, after doQQLogin starts.
                    LoginPingback.reportVerifyBegin(getRpage());
                } else {
                    if (LoginSwitchConfig.isQqWebEnabled()) {
                        startQqWebLogin(activity);
                    }
                }
            }
        } else {
            if (LoginSwitchConfig.isQqWebEnabled()) {
                startQqWebLogin(activity);
            }
        }
        // Runs on every path, even when nothing was started.
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * Opens the QQ web SNS page once checkQqAvailability passes; a false result means a dialog or
     * toast was shown instead.
     */
    private void startQqWebLogin(Activity activity) {
        activity.getString(R.string.psdk_qqweb_login_tips);
        if (checkQqAvailability(activity, activity.getString(R.string.psdk_qqsdk_cant_login),
                activity.getString(R.string.psdk_login_shareplugin_not_installed_tips),
                activity.getString(R.string.psdk_qqweb_login_qq_not_installed_tips))) {
            startSnsLoginByType(activity, LoginWayItem.TYPE_QQ);
            LogBuffer.log("OtherWayView", "do QQWeb login");
        }
        UserSession.getInstance().setLoginType(0);
    }

    private void startMailLogin(Activity activity) {
        PUIPageActivity hostActivity = ((PUIPageActivity) this.activity);
        hostActivity.showPageWithData(UiId.LOGIN_MAIL.ordinal(), null);
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * isAlwaysTrue picks the SNS page with config "baidu" and login_type 1; otherwise BAIDU_LOGIN
     * is switched to, and only that branch sets the login type.
     */
    public void startBaiduLogin(Activity activity) {
        PUIPageActivity hostActivity = ((PUIPageActivity) activity);
        if (PassportPrefs.isAlwaysTrue()) {
            SNSType type = new SNSType();
            type.config_name = "baidu";
            type.login_type = 1;
            hostActivity.showPage(UiId.SNSLOGIN.ordinal(), type);
        } else {
            hostActivity.switchPage(UiId.BAIDU_LOGIN.ordinal());
            UserSession.getInstance().setLoginType(0);
        }
    }

    /**
     * web auth login
     * @param activity the host page activity
     * @param type the login way item type
     */
    private void startSnsLoginByType(Activity activity, final int type) {
        // Fills the SNSType the SNS page reads: config_name, login_type and, for Weibo and QQ,
        // bind_type. These login_type codes, such as 4 for QQ and 28 for Facebook, differ from the
        // LoginWayItem constants.
        SNSType snstype = new SNSType();
        switch(type) {
            case LoginWayItem.TYPE_WEIBO:
                snstype.config_name = "weibo";
                snstype.bind_type = SNSType.SNSBIND_TYPE.SINA.ordinal();
                snstype.login_type = 2;
                break;
            case LoginWayItem.TYPE_ZHIFUBAO:
                // Zhifubao, QQ and Google pingbacks are sent here; the Weibo and Facebook callers
                // send theirs before calling.
                PingbackSender.sendClickEvent("ol_go_zfb", getRpage());
                snstype.config_name = "zhifubao";
                snstype.login_type = 5;
                break;
            case LoginWayItem.TYPE_QQ:
                PingbackSender.sendClickEvent("ol_go_QQ", getRpage());
                snstype.config_name = "qqWeb";
                snstype.bind_type = SNSType.SNSBIND_TYPE.QZONE.ordinal();
                snstype.login_type = 4;
                break;
            case LoginWayItem.TYPE_FACEBOOK:
                snstype.config_name = "facebook";
                snstype.login_type = 28;
                break;
            case LoginWayItem.TYPE_GOOGLE:
                PingbackSender.sendClickEvent("ol_go_gg", getRpage());
                snstype.config_name = "google";
                snstype.login_type = 32;
                break;
            case LoginWayItem.TYPE_XIAOMI:
                snstype.config_name = "xiaomi";
                snstype.login_type = 30;
                break;
            // An unmatched type still opens the SNS page with an unfilled SNSType.
            default:
                break;
        }
        PUIPageActivity hostActivity = ((PUIPageActivity) activity);
        hostActivity.showPage(UiId.SNSLOGIN.ordinal(), snstype);
        UserSession.getInstance().setLoginType(0);
    }

    public void startWechatLogin(Activity activity, boolean autoLogin) {
        loginHelper.doWeixinLogin(activity);
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * With fragmentMode on, the fragment is bound to loginHelper; otherwise the web SNS page opens
     * with login_type 28.
     */
    public void startFacebookLogin(Activity activity, Fragment fragment) {
        PingbackSender.sendClickEvent("ol_go_fb", getRpage());
        if (fragmentMode) {
            loginHelper.bindFragment(fragment);
        } else {
            startSnsLoginByType(activity, LoginWayItem.TYPE_FACEBOOK);
        }
        UserSession.getInstance().setLoginType(0);
    }

    /**
     * The progress message shown here is dismissed in handleLoginResult once the presenter
     * reports back.
     */
    protected void checkMultiAccount() {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        // Kept in accountTask so handleLoginResult can give the same presenter to the dialog and
        // MultiAccountHandler.
        accountTask = new PassportPresenterImpl(this);
        accountTask.execute();
    }

    /**
     * The owner must forward its activity results here so loginHelper can complete SDK logins that
     * return through them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginHelper.forwardActivityResult(requestCode, resultCode, data);
    }

    public void onUserNotRegistered(String uname, String phoneNumber) {
        // Open dialogs are dismissed first so the register dialog does not stack on them.
        DialogUtils.dismissDialogs(activity);
        ConfirmDialog.showRegisterDialog(activity);
    }

    /**
     * Dismisses open dialogs and shows msg in an error dialog; cmdCode does not change what is
     * shown.
     */
    public void showNetError(String cmdCode, String msg) {
        DialogUtils.dismissDialogs(activity);
        PassportDialogs.showErrorDialog(activity, msg, null);
    }

    public void onVerifyPhone() {
        DialogUtils.dismissDialogs(activity);
        // Device verification is flagged and phone verification cleared in LoginManager before
        // switching to the phone verification entrance page.
        LoginManager.getInstance().setVerifyDevice(true);
        LoginManager.getInstance().setPhoneVerify(false);
        ((PUIPageActivity) activity).switchPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    public void onVerifyDeviceH5() {
        // Opens the H5 device verification page after closing dialogs.
        DialogUtils.dismissDialogs(activity);
        ((PUIPageActivity) activity).showPage(UiId.VERIFY_DEVICE_H5.ordinal(), null);
    }

    public void onLoginProtect(String phone) {
        // Shows the login protect dialog with the phone and the current rpage.
        DialogUtils.dismissDialogs(activity);
        PassportHelper.showLoginProtectDialog(activity, phone, getRpage());
    }

    /**
     * multiAccountHelper is set only in handleLoginResult when accounts exist, so this callback
     * relies on that having happened first.
     */
    @Override
    public void showMessage(String accountId, String accountToken, String accountName) {
        multiAccountHelper.handleSwitchReturn(accountId, accountToken, accountName);
    }

    private void finishWithResult(PBActivity activity) {
        // Result code 1000 is set before finish so the caller's onActivityResult sees it; a null
        // activity is ignored.
        if (activity != null) {
            activity.setResult(1000);
            activity.finish();
        }
    }

    @Override
    public void handleLoginResult(IndicatorView result) {
        // The presenter may answer after the host is gone; a dead activity makes this a no-op and
        // leaves the loader as it is.
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }
        activity.dismissLoading();
        // Several accounts: show the switch dialog and create multiAccountHelper; otherwise guide
        // finger registration and finish with result 1000.
        if (result != null && result.hasMultiAccount) {
            accountSwitchDialog = new AccountSwitchDialog();
            // Cancelling the dialog takes the single-account path: finger guide, then finish.
            accountSwitchDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FingerLoginHelper.guideFingerRegister((Activity) activity, false);
                    finishWithResult(activity);
                }
            });
            accountSwitchDialog.setData(accountTask, result);
            accountSwitchDialog.show(activity.getSupportFragmentManager(), "multiAccount");
            // Created after the dialog is shown; showMessage depends on this field.
            multiAccountHelper = new MultiAccountHandler(activity, accountTask, getRpage());
        } else {
            FingerLoginHelper.guideFingerRegister((Activity) activity, false);
            finishWithResult(activity);
        }
    }

    public boolean isFromConLoginVerify() {
        return fromConLoginVerify;
    }

    /**
     * These three checks feed the item builders: WeChat uses canQuickLogin with false, Weibo
     * canUseSocialLogin and QQ canUseOneKeyLogin.
     */
    public boolean isWechatAvailable() {
        return LoginConditions.canQuickLogin(activity, false);
    }

    public boolean isWeiboAvailable() {
        return LoginConditions.canUseSocialLogin(activity);
    }

    public boolean isQqAvailable() {
        return LoginConditions.canUseOneKeyLogin(activity);
    }

    /**
     * Returns the protocol checkbox of the first matching fragment type, or null when the fragment
     * is unset or of another type.
     */
    private IconSelectCheckBox getCheckboxView() {
        if (fragment instanceof AbstractPwdLoginPage) {
            return ((AbstractPwdLoginPage) fragment).getProtocolCheckBox();
        }
        if (fragment instanceof SmsLoginFragment) {
            return ((SmsLoginFragment) fragment).getProtocolCheckBox();
        }
        if (fragment instanceof LoginByMobileFragment) {
            return ((LoginByMobileFragment) fragment).getProtocolCheckBox();
        }
        if (fragment instanceof ResnsLoginFragment) {
            return ((ResnsLoginFragment) fragment).getProtocolCheckBox();
        }
        if (fragment instanceof AbsLiteSuperPwdLoginUI) {
            return ((AbsLiteSuperPwdLoginUI) fragment).getProtocolCheckBox();
        }
        return null;
    }

    /**
     * Guards third-party taps: a missing activity blocks, a missing checkbox lets the tap through,
     * and otherwise UserSession.hasPendingSwitch alone decides.
     */
    private boolean checkProtocol() {
        IconSelectCheckBox checkBoxView = getCheckboxView();
        if (activity == null) {
            return false;
        }
        if (checkBoxView == null) { //fail safe
            return true;
        }
        if (UserSession.getInstance().hasPendingSwitch()) {
            return true;
        } else {
            // When blocked, a bubble anchored on the checkbox asks the user to accept the
            // protocol.
            ToastUtils2.showBubble(activity, checkBoxView, R.string.psdk_not_select_protocol_info);
            return false;
        }
    }

    /**
     * Finishes the host when the registered success action arrives, but only outside the main
     * process.
     */
    private static class ZalvofenLoginReceiver extends BroadcastReceiver {
        /**
         * Weak, so the registered receiver does not keep a finished activity alive; a collected
         * activity is skipped.
         */
        WeakReference<Activity> activityRef;

        public ZalvofenLoginReceiver(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activityRef.get() != null && !AppContext.isMainProcess()) {
                activityRef.get().finish();
            }
        }
    }

    /**
     * Non-static inner class, so each instance needs an enclosing OWV, as in the builders above.
     */
    public class LoginWayItem {
        /**
         * Item types, each value distinct; onClick matches them against the view tag. They are not
         * the SNSType login_type codes.
         */
        public static final int TYPE_WECHAT = 0;
        public static final int TYPE_QQ = 1;
        public static final int TYPE_PWD = 13;
        public static final int TYPE_WEIBO = 3;
        public static final int TYPE_XIAOMI = 4;
        public static final int TYPE_BAIDU = 5;
        public static final int TYPE_ZHIFUBAO = 6;
        public static final int TYPE_FACEBOOK = 7;
        public static final int TYPE_GOOGLE = 8;
        public static final int TYPE_HUAWEI = 9;
        public static final int TYPE_FINGER = 16;
        public static final int TYPE_MAIL_LOGIN = 10;
        public static final int TYPE_FALLBACK = 11;
        public static final int TYPE_SCAN = 12;
        public static final int TYPE_ONE_KEY = 15;
        public static final int TYPE_IQIYI = 14;


        public int type;
        public int titleRes;
        public int iconRes;

        LoginWayItem(int type, int titleRes, int iconRes) {
            this.type = type;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }
}
