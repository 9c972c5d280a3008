package com.iqiyi.passportsdk.config;

/**
 * 手机账号到账号：注册时引导用户绑定引导：
 * (app和wear后台置为业务配置)， 如果开启此值，且用户未绑定，
 * 则接口中返回guid字段
 */
public class PGuide {
    //业务配置中是否开启引导，不开启为0 开启为3
    public int accept_notice;
    //自增 1：为手机引导用户绑定邮箱，2：为邮箱引导用户绑定手机 4：引导用户绑定微信 8：引导用户绑定QQ
    public int bind_type;
    //引导根据开关依次为选择的内容（“绑定手机或邮箱，下次方便登陆”）
    public String choose_content;
    //引导根据开关依次为“绑定邮箱、手机：比如下次我们登陆后发现账号被盗，可以通过未知客户端登陆告警告诉用户；我们一旦关闭您的账号也可以通过此方式告诉您。 微信或QQ：方便下次快捷登陆”
    public String privilege_content;
}
