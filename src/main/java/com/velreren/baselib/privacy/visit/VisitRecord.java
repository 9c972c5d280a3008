package com.velreren.baselib.privacy.visit;

/**
 * 隐私权限访问记录的通用接口
 */
public interface VisitRecord {
    /**
     * 获取访问信息记录的间隔时间等级
     * @return 间隔时间等级
     */
    int getIntervalLevel();

    /**
     * 获取访问信息记录的时间戳
     * @return 毫秒值
     */
    long getTimeStamp();

    /**
     * 获取访问信息记录的权限标识
     * @return 权限标识
     */
    String getPermission();

    /**
     * 是否需要在有所需权限的情况下才能读取真实值
     */
    boolean isReadWithPermission();

    /**
     * 需要检测输入参数、参数非空且未为该参数配置额外值时返回 true
     *
     * @param param 输入参数
     */
    boolean isParamAllowed(String param);
}
