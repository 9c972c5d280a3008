package com.iqiyi.passportsdk.bean;

/**
 * The device facts the session keeps for the process (one object, never replaced).
 */
public class DeviceInfo {
}
