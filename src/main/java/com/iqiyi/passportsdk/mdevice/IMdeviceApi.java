/*
 * Declares device-management and login-protection endpoints as annotated methods that are turned
 * into HTTP calls. For each method, @Url gives the endpoint, @RequestMethod(1) gives the request
 * method type, and each @Param names the request field its argument is sent under. Every method
 * returns an HttpRequest2 typed by the model the response is parsed into, or by JSONObject where
 * callers read the raw response. @Keep stops code shrinking from stripping or renaming the
 * interface and its annotations, which annotation-driven lookup depends on.
 */
package com.iqiyi.passportsdk.mdevice;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.request.annotation.Param;
import com.iqiyi.passportsdk.request.annotation.RequestMethod;
import com.iqiyi.passportsdk.request.annotation.Url;

import org.json.JSONObject;

@Keep
public interface IMdeviceApi {

    /**
     * 查询账号所绑定的设备信息
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/user/account_mdevice_info.action")
    HttpRequest2<MdeviceInfoNew> getMdeviceInfo(@Param("authcookie") String authcookie);

    /**
     * 查询账号所绑定的设备信息
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/account_device_info.action")
    HttpRequest2<MdeviceInfoNew> getMdeviceInfoNew(@Param("authcookie") String authcookie);

    /**
     * 设置设备
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/user/set_mdevice.action")
    HttpRequest2<JSONObject> setMdevice(@Param("authcookie") String authcookie,
                                                   @Param("requestType") int requestType,
                                                   @Param("serviceId") int serviceId,
                                                   @Param("authCode") String authCode,
                                                   @Param("area_code") String areaCode,
                                                   @Param("cellphoneNumber") String phoneNumber,
                                                   @Param("envinfo") String envInfo);

    /**
     * 设置设备
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/set_mdevice.action")
    HttpRequest2<JSONObject> setMdeviceNew(@Param("authcookie") String authcookie,
                                                      @Param("requestType") int requestType,
                                                      @Param("serviceId") int serviceId,
                                                      @Param("area_code") String areaCode,
                                                      @Param("authCode") String authCode,
                                                      @Param("cellphoneNumber") String phoneNumber);


    /**
     * 解绑设备
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/unbind_mdevice.action")
    HttpRequest2<JSONObject> unbindMdeviceNew(@Param("authcookie") String authcookie,
                                                        @Param("requestType") int requestType,
                                                        @Param("serviceId") int serviceId,
                                                        @Param("area_code") String areaCode,
                                                        @Param("authCode") String authCode,
                                                        @Param("cellphoneNumber") String phoneNumber);

    /**
     * 查询账号下有设备列表
     *
     * @param authCookie 登陆态
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/get_online_device.action")
    HttpRequest2<OnlineDeviceInfoNew> getOnlineDevice(@Param("authcookie") String authCookie);

    /**
     * 查询账号下有设备信息
     *
     * @param authCookie 登陆态
     * @param deviceId 设备 id 值
     * @param showPlayingDevice 是否显示"正在播放设备"
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/get_online_detail.action")
    HttpRequest2<OnlineDeviceInfoNew> getOnlineDetail(@Param("authcookie") String authCookie, @Param("q_device_id") String deviceId, @Param("show_playing_device") int showPlayingDevice);

    /**
     * 查询账号下显示为信任的设备信息
     *
     * @param authCookie 登陆态
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/user/list_trust_device.action")
    HttpRequest2<OnlineDeviceInfoNew> getTrustDeviceNew(@Param("authcookie") String authCookie);


    /**
     * 踢设备
     *
     * @param kickDeviceId   被移除的设备 ID
     * @param kick_agenttype 被移除设备的 agenttype
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/user/kick_device.action")
    HttpRequest2<JSONObject> kickDevice(@Param("serviceId") int serviceId,
                                                   @Param("requestType") int requestType,
                                                   @Param("authcookie") String authCookie,
                                                   @Param("kick_device_id") String kickDeviceId,
                                                   @Param("kick_agenttype") int kick_agenttype,
                                                   @Param("area_code") String areaCode,
                                                   @Param("cellphoneNumber") String phoneNumber,
                                                   @Param("authCode") String authCode
    );

    /**
     * 判断账号是否开启了登录保护
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/user/device_protect_status.action")
    HttpRequest2<JSONObject> getDeviceProtectStatus(@Param("authcookie") String authcookie);


    /**
     * 账号开启保护
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/open_device_protect.action")
    HttpRequest2<JSONObject> openDeviceProtect(@Param("authcookie") String authcookie);


    /**
     * 账号关闭保护
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/user/close_device_protect.action")
    HttpRequest2<JSONObject> closeDeviceProtectNew(@Param("authcookie") String authcookie);

    /**
     * 初始化信任设备
     * @param authcookie 用户登陆态
     * @param addDeviceId 新增设备的 deviceID
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/init_trust_device.action")
    HttpRequest2<JSONObject> initTrustDevice(@Param("authcookie") String authcookie, @Param("add_device_id") String addDeviceId);


    /**
     * 添加信任设备
     * @param authcookie 用户登陆态
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/add_trust_device.action")
    HttpRequest2<JSONObject> addTrustDevice(@Param("authcookie") String authcookie, @Param("add_device_id") String addDeviceId, @Param("add_agenttype") String agentType);

    /**
     * 删除信任设备
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/user/del_trust_device.action")
    HttpRequest2<JSONObject> deleteDeviceNew(@Param("serviceId") int serviceId,
                                                       @Param("requestType") int requestType,
                                                       @Param("authcookie") String authcookie,
                                                       @Param("del_device_id") String delDeviceId,
                                                       @Param("area_code") String areaCode,
                                                       @Param("cellphoneNumber") String phoneNumber,
                                                       @Param("authCode") String authCode);

    /**
     * 检查是否显示信任设备
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/ppdevice/get_online_for_trust.action")
    HttpRequest2<JSONObject> getOnlineTrust(@Param("authcookie") String authCookie);



    /**
     * 设置设备
     */
    @RequestMethod(1)
    @Url("https://passport.service.example/apis/user/set_master_device.action")
    HttpRequest2<JSONObject> setOrChangeMainDevice(@Param("env_token") String env_token,
                                                              @Param("hiddenPhone") String hiddenPhone,
                                                              @Param("QC005") String QC005,
                                                              @Param("authcookie") String authcookie,
                                                              @Param("requestType") int requestType,
                                                              @Param("serviceId") String serviceId);
}
