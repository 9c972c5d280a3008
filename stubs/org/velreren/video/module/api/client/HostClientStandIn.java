package org.velreren.video.module.api.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.velreren.video.module.action.homepage.IndexTipsHelper;
import org.velreren.video.module.client.exbean.ClientExtraBean;
import org.velreren.video.module.marker.Marker;

/**
 * Stand-in for the host video client's "qiyi_client" module, which the passport screens ask the
 * program that loads them for (the host program is not rebuilt): this app has no such client, so
 * nothing is played, pushed or shown by it. It only tracks whether the app's main screen (an
 * activity whose class name ends in MainActivity) is alive, which the full-screen login asks when
 * it closes.
 */
public class HostClientStandIn implements IClientApi, Application.ActivityLifecycleCallbacks {

    private int mainActivityCount;

    public HostClientStandIn(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    private static boolean isMain(Activity activity) {
        return activity.getClass().getSimpleName().endsWith("MainActivity");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isMain(activity)) {
            mainActivityCount++;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isMain(activity)) {
            mainActivityCount--;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void showLowPlayVideoView() {}

    @Override
    public void pushNotificationData(List<Object> data) {}

    @Override
    public boolean showPushDialogIfNeedByPlayer(Context context, int finger, int tab) {
        return false;
    }

    @Override
    public String getBdTaskToken(String deviceid) {
        return null;
    }

    @Override
    public boolean isSplashPage() {
        return false;
    }

    @Override
    public void setAppWithinPushShowRate(int count, int showedNum) {}

    @Override
    public void createNotificationForAPP(String log) {}

    @Override
    public void handleVerifyPhone() {}

    @Override
    public String startJsonFuzzing(String url, String str) {
        return null;
    }

    @Override
    public void onVerifyPrivatePermission(Activity activity) {}

    @Override
    public void addAppLaunchPoint(String event) {}

    @Override
    public int getRestLimitationTime() {
        return 0;
    }

    @Override
    public void updateRestLimitationTime(int remain) {}

    @Override
    public void registerInitProxyResponse(Marker marker) {}

    @Override
    public void notifyCupidHasInit() {}

    @Override
    public void notifyYouthModelChange(boolean open, Bundle bundle) {}

    @Override
    public void resetLimitationTime(boolean start) {}

    @Override
    public boolean isTeensMode() {
        return false;
    }

    @Override
    public void handleThirdPartLaunchForLicenseConfirm(Activity activity) {}

    @Override
    public void notifyHighSpeedRailModelChange(boolean open, Bundle bundle) {}

    @Override
    public boolean isShowingLicense() {
        return false;
    }

    @Override
    public boolean showPushDialogAction(Activity activity, String title, String counttitle, String content, String appLink, int activity_open_type) {
        return false;
    }

    @Override
    public boolean isTeensLimitationDuration() {
        return false;
    }

    @Override
    public boolean showPushDialog(Activity activity, Bundle bundle) {
        return false;
    }

    @Override
    public void showMainContent(Bundle bundle) {}

    @Override
    public void openMainActivity(Activity context) {}

    @Override
    public void sendImageError(String pagecreatettime) {}

    @Override
    public void showNotificationBottomView(ClientExtraBean content) {}

    @Override
    public void showNotificationTopView(ClientExtraBean content) {}

    @Override
    public void showNotificationVideoView(String levelString, String infoString, String pathString, long timestampLong) {}

    @Override
    public void registerDownloadRewardPopup(boolean isForDown) {}

    @Override
    public void closeDownloadRewardPopup() {}

    @Override
    public void sendHotspotPingbackForPush(String recom_status, String rBlock, String rSeat) {}

    @Override
    public void restoreMainContainerLayerType() {}

    @Override
    public void onVerifyLibItemFailed() {}

    @Override
    public void showNotifyShowOpenOrInstallDialog(Object activity) {}

    @Override
    public void showNotifyDismissOpenOrInstallDialog(Object info) {}

    @Override
    public boolean isWorkFragment(Fragment fragment) {
        return false;
    }

    @Override
    public void downloadAppNew(String appUrl, String appPackage, String appName) {}

    @Override
    public IndexTipsHelper getIndexTipsHelper() {
        return null;
    }

    @Override
    public int getVtrainStatus() {
        return 0;
    }

    @Override
    public String getAdLog() {
        return null;
    }

    @Override
    public String getNetworkAbtest() {
        return null;
    }

    @Override
    public String getDiagnoseLog() {
        return null;
    }

    @Override
    public String getDiscoveryTopMenuTime() {
        return null;
    }

    @Override
    public String getVipMenuTime() {
        return null;
    }

    @Override
    public boolean shouldShowGuideEntrance() {
        return false;
    }

    @Override
    public boolean isMainActivityExist() {
        return mainActivityCount > 0;
    }

    @Override
    public void showNavigationBar() {}

    @Override
    public Bitmap getBottomNaviScreenShoot() {
        return null;
    }

    @Override
    public Bitmap getPhoneIndexUINewScreenShoot() {
        return null;
    }

    @Override
    public void trackAdStartTime() {}

    @Override
    public void trackAdFinishTime(int payFinish) {}

    @Override
    public void trackMainBuildContent() {}

    @Override
    public void trackStartupTime() {}

    @Override
    public void exitOrRestartApp(boolean exit) {}

    @Override
    public void triggerNetworkDiagnose(int type) {}
}
