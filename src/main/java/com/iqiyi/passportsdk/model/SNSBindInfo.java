/*
 * A serializable record of a third-party account binding. It holds the platform type, the platform
 * user id, the access token, the token expiry and the user name, with plain getters and setters.
 * It has a copy constructor.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

/**
 * SNS绑定类
 *
 */
public class SNSBindInfo implements Serializable
{
    /**
     * This fixed identifier must stay the same. Changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = -6632686273932716798L;

    // 开放平台帐号类型
    private int mSnstype;

    // 开放平台用户唯一标志
    private String mOuid;

    // 开放平台atoken
    private String mAtoken;

    // atoken 过期时间
    private String mExpire;

    // sina,人人登录的用户名
    private String oUname;

    public SNSBindInfo()
    {
    }

    /**
     * A null source leaves the fields at their Java defaults: 0 for the type and null for the
     * strings.
     */
    public SNSBindInfo(SNSBindInfo info)
    {
        if(info == null)
        {
            return;
        }

        mAtoken = info.mAtoken;
        mSnstype = info.mSnstype;
        mOuid = info.mOuid;
        mExpire = info.mExpire;
        oUname = info.oUname;
    }

    public String getAtoken()
    {
        return mAtoken;
    }

    public String getExpire()
    {
        return mExpire;
    }

    public String getOuid()
    {
        return mOuid;
    }

    public int getSnstype()
    {
        return mSnstype;
    }

    public String getUname()
    {
        return oUname;
    }

    public void setAtoken(String mAtoken)
    {
        this.mAtoken = mAtoken;
    }

    public void setExpire(String mExpire)
    {
        this.mExpire = mExpire;
    }

    public void setOuid(String mOuid)
    {
        this.mOuid = mOuid;
    }

    public void setSnstype(int mSnstype)
    {
        this.mSnstype = mSnstype;
    }

    /**
     * Stores into oUname, the field that getUname returns.
     */
    public void setUname(String uname)
    {
        this.oUname = uname;
    }
}
