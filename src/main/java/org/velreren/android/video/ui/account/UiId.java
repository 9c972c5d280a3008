package org.velreren.android.video.ui.account;

/**
 * login_phone 手机登陆页
 * login_sms短信登陆页
 * login_mail邮箱登陆页
 * login_repwd重新设置密码
 * login_resms短信接收页
 * login_resns密码发送页
 * login_qr_code 二维码登录页面
 * verify_sms_code2 注册并绑定手机号后的验证码输入界面（用于合并该手机号已有的账号）
 *
 */

public enum UiId {
    /**手机登录首页*/
   LOGIN_PHONE,
    /**验证码登录页面*/
   LOGIN_SMS,
   /**邮箱登录页面*/
   LOGIN_MAIL,
   /**重新设置密码*/
   LOGIN_REPWD,
   /**查收短信页面*/
   LOGIN_RESMS,
   /**密码发送页*/
   LOGIN_RESNS,
   /**扫描二维码登录*/
   LOGIN_QR_CODE,
    /**免密登录*/
   LOGIN_MOBILE,
   /**二维码验证页**/
   VERIFY_QR_CODE,
   /**手机验证码校验页**/
   VERIFY_SMS_CODE,
   /**注册并绑定手机号后的验证码输入界面（用于合并该手机号已有的账号）*/
   VERIFY_SMS_CODE2,
   /**上行短信验证页**/
   VERIFY_UP_SMS,
   /**设备验证界面**/
   VERIFY_DEVICE,
   /**H5设备验证**/
   VERIFY_DEVICE_H5,
   /**登录引导页界面**/
   UNDERLOGIN,
    /**绑定第三方账号**/
   SNSBIND,
    /**选择第三方账号进行登录**/
   SNSLOGIN,
    /**选择已绑定的第三方账号登录界面**/
   SNSBINDLIST,
   /**注册界面**/
   REGISTER,
    /**注册后绑定手机号界面**/
   BIND_PHONE_NUMBER,
   /**设定主设备界面**/
   PRIMARYDEVICE,
   /**弹出的手机号登录页**/
   PHONENUMBER,
    /**编辑个人信息页**/
   EDIT_PERSONAL_INFO,
   /**
    * Constants follow declaration order. Inserting one anywhere shifts the ordinal() of every
    * later constant.
    */
   SETTING_PWD,
   BAIDU_LOGIN,
   BIND_PHONE_H5,
    /**更改登录手机号**/
   CHANGE_PHONE,
    /**账号与安全页**/
   ACCOUNT_PROTECT,
    /**最近登录设备**/
   ONLINE_DEVICE,
    /**最近登录设备详情**/
   ONLINE_DETAIL,
    /**修改密码入口页面**/
   MODIFY_PWD_ENTRANCE,
    /**原手机号修改密码**/
   MODIFY_PWD_PHONE,
    /**修改密码发送邮件**/
   MODIFY_PWD_EMAIL,
    /**修改密码邮件已发送页面**/
   MODIFY_PWD_SENT,
    /**邮箱验证码校验页**/
   VERIFY_EMAIL_CODE,
   MODIFY_PWD_APPLY,
    /**手机修改密码入口页面**/
   VERIFICATION_PHONE_ENTRANCE,
    /**重新设置密码(账号安全 | 本机号码认证)*/
   VERIFICATION_PHONE_SETPWD,
    /**设置信任设备界面**/
   TRUST_DEVICE,
    /**本机绑定手机号**/
   VERIFY_PHONE_NUM,
    /**安全检查界面**/
   INSPECT_SAFE_PAGE,
   EDIT_NICKNAME_INFO_PAGE,
    /**编辑个人简介页**/
   EDIT_SELFINTRO_PAGE,
    /**青少年模式申诉页**/
   YOUTH_APPEAL_PAGE,
   /**
    * Names come from the constant identifiers, so renaming one changes its name() and valueOf()
    * lookups.
    */
   YOUTH_VERIFY_PAGE,
    /**安全中心**/
   SECURITY_CENTER,
    /**登录二次验证**/
   LOGIN_SECOND_VERIFY
}
