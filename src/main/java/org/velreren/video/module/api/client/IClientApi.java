/*
 * Declares what the client module offers other modules: push and notification dialogs, splash and
 * license checks, teen and high-speed-rail mode switches with a remaining-time counter, download
 * reward popups, main-UI screenshots, startup and ad timing, diagnostic strings, and app exit or
 * restart. The interface holds no state and sets no call order, so behaviour, threading and null
 * handling all come from the implementing class. Many methods take an Activity, Context, Bundle or
 * Fragment directly, which ties implementations to the Android UI layer.
 */
package org.velreren.video.module.api.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import java.util.List;

import org.velreren.video.module.action.homepage.IndexTipsHelper;
import org.velreren.video.module.client.exbean.ClientExtraBean;
import org.velreren.video.module.marker.Marker;

@Keep
public interface IClientApi {

    void showLowPlayVideoView();

    void pushNotificationData(List<Object> data);

    boolean showPushDialogIfNeedByPlayer(Context context, int finger, int tab);

    String getBdTaskToken(String deviceid);

    boolean isSplashPage();

    void setAppWithinPushShowRate(int count, int showedNum);

    void createNotificationForAPP(String log);

    void handleVerifyPhone();

    String startJsonFuzzing(String url, String str);

    void onVerifyPrivatePermission(Activity activity);

    void addAppLaunchPoint(String event);

    /**
     * The interface gives this int no unit or range, so this getter, updateRestLimitationTime and
     * resetLimitationTime must agree on one in the implementation.
     */
    int getRestLimitationTime();
    void updateRestLimitationTime(int remain);
    void registerInitProxyResponse(Marker marker);

    void notifyCupidHasInit();

    /**
     * Has the same (boolean, Bundle) shape as notifyHighSpeedRailModelChange; no Bundle keys are
     * declared, so sender and implementation must share them.
     */
    void notifyYouthModelChange(boolean open, Bundle bundle);
    void resetLimitationTime(boolean start);
    boolean isTeensMode();


    void handleThirdPartLaunchForLicenseConfirm(Activity activity);
    void notifyHighSpeedRailModelChange(boolean open, Bundle bundle);
    boolean isShowingLicense();
    boolean showPushDialogAction(Activity activity, String title, String counttitle, String content, String appLink, int activity_open_type);
    
    boolean isTeensLimitationDuration();

    boolean showPushDialog(Activity activity, Bundle bundle);

    void showMainContent(Bundle bundle);
    void openMainActivity(Activity context);



    void sendImageError(String pagecreatettime);


    void showNotificationBottomView(ClientExtraBean content);

    void showNotificationTopView(ClientExtraBean content);

    void showNotificationVideoView(String levelString, String infoString, String pathString, long timestampLong);



    void registerDownloadRewardPopup(boolean isForDown);

    void closeDownloadRewardPopup();


    void sendHotspotPingbackForPush(String recom_status, String rBlock, String rSeat);
    void restoreMainContainerLayerType();



    void onVerifyLibItemFailed();

    /**
     * Typed Object, so any argument compiles; the implementation has to check the type before
     * casting, and the same holds for the dismiss variant below.
     */
    void showNotifyShowOpenOrInstallDialog(Object activity);

    void showNotifyDismissOpenOrInstallDialog(Object info);

    boolean isWorkFragment(Fragment fragment);



    void downloadAppNew(String appUrl, String appPackage, String appName);





    IndexTipsHelper getIndexTipsHelper();


    int getVtrainStatus();

    String getAdLog();
    String getNetworkAbtest();
    String getDiagnoseLog();

    String getDiscoveryTopMenuTime();
    String getVipMenuTime();

    boolean shouldShowGuideEntrance();

    boolean isMainActivityExist();





    void showNavigationBar();

    Bitmap getBottomNaviScreenShoot();

    Bitmap getPhoneIndexUINewScreenShoot();
    void trackAdStartTime();
    void trackAdFinishTime(int payFinish);

    void trackMainBuildContent();
    void trackStartupTime();

    void exitOrRestartApp(boolean exit);
    void triggerNetworkDiagnose(int type);


}
