/*
 * Remote switches for two areas, feed and passport, each with an audit-strategy flag and an
 * input-box flag held as strings.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class CloudControlResp implements Serializable {

    public CloudControlEntity feed;
    public CloudControlEntity passport;

    public static class CloudControlEntity {
        public String auditStrategyEnable;
        public String inputBoxEnable;
    }
}
