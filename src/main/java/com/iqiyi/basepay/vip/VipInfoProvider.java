/*
 * Methods a vip info provider implements; PayVipInfoUtils calls methods with these names.
 */
package com.iqiyi.basepay.vip;

import android.content.Context;

public interface VipInfoProvider {

     String getBossPlatform();
     String getVipUid(Context context);
     String getVipInfo(Context context);
}
