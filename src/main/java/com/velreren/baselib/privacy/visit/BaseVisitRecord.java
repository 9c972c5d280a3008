/*
 * Holds the state shared by the typed visit records: access point, permission, interval level,
 * timestamp, call counter, read-with-permission flag and value strategy. The subclasses' getters
 * read valueStrategy, and 2 makes them return the default value. Fields are volatile so that
 * writes from one thread are visible to readers on others, and the subclasses' constructors set
 * them directly.
 */
package com.velreren.baselib.privacy.visit;

/**
 * 隐私权限访问记录的基类。
 */
abstract class BaseVisitRecord implements VisitRecord {
    volatile int intervalLevel;//[int]间隔时间等级
    volatile long timeStamp = 0;//[long]访问时间戳
    volatile int callNumber;//[int]访问计数
    volatile String visit;//[String]访问标识
    volatile String permission;//[String]权限标识
    volatile boolean readWithPermission;//[boolean]是否需要已经获取隐私权限的情况下才能读取数据
    volatile boolean hasInputParams;//[boolean]是否需要检测方法的输入参数
    volatile int valueStrategy;//[int]值的策略，2为默认值

    @Override
    public int getIntervalLevel() {
        return intervalLevel;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * 设置时间戳
     * @param timeStamp long
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void incrementCallNumber() {
        callNumber += 1;
    }

    public int getCallNumber() {
        return callNumber;
    }

    public String getVisit() {
        return visit;
    }

    @Override
    public boolean isReadWithPermission() {
        return readWithPermission;
    }

    public void setReadWithPermission(boolean readWithPermission){
        this.readWithPermission = readWithPermission;
    }

    @Override
    public String getPermission() {
        return permission;
    }

    volatile int checkResult;//[int]最近一次策略检查的结果

    public void setCheckResult(int checkResult){
        this.checkResult = checkResult;
    }

    /**
     * Takes effect on the next getValue or getExtraValue call of the subclass, which check it
     * first.
     */
    public void setValueStrategy(int valueStrategy){
        this.valueStrategy = valueStrategy;
    }
}
