/*
 * Holds the settings for opening a web page: url, source, whether to hide the nav bar or show a
 * title, and whether login is needed. The nested Builder's setters write directly into one
 * PayConfig and return the builder so calls can be chained. Only source can be read back here; it
 * starts as an empty string, while url starts null and the flags false.
 */
package com.iqiyi.basepay.config;

public class PayConfig {

    private String url;

    public String getSource() {
        return source;
    }

    private String source = "";

    private boolean hideNav;

    private boolean showTitle;

    private boolean needLogin;

    public static final class Builder {
        private PayConfig config;

        public Builder() {
            config = new PayConfig();
        }

        public Builder setUrl(String url) {
            config.url = url;
            return this;
        }

        public Builder setSource(String source) {
            config.source = source;
            return this;
        }

        public Builder setHideNav(boolean hideNav) {
            config.hideNav = hideNav;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            config.showTitle = showTitle;
            return this;
        }

        public Builder setNeedLogin(boolean needLogin) {
            config.needLogin = needLogin;
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, so calling a setter after build() also
         * changes a config that was already returned.
         */
        public PayConfig build() {
            if (config == null) {
                config = new PayConfig();
            }
            return config;
        }
    }
}
