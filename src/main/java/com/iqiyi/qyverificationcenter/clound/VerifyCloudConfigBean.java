package com.iqiyi.qyverificationcenter.clound;

/**
 * The cloud config response; content.m_qiyi_verifycenter.config holds the switches as a JSON string.
 */
public class VerifyCloudConfigBean {
    private int code;
    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {
        private VerifyCenter m_qiyi_verifycenter;

        public VerifyCenter getM_qiyi_verifycenter() {
            return m_qiyi_verifycenter;
        }
    }

    public static class VerifyCenter {
        private String config;

        public String getConfig() {
            return config;
        }
    }
}
