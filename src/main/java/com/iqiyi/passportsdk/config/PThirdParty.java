/*
 * Enumerates third-party account providers; each constant carries a numeric id, read by
 * getValue(), and overrides getName() from IThirds to return a Chinese or English display label.
 * The ids do not follow declaration order: wechat is 29 but is declared after xiaomi at 30, so
 * ordinal() cannot stand in for getValue().
 */
package com.iqiyi.passportsdk.config;

/**
 * 三方账号枚举
 */

public enum PThirdParty implements IThirds{
    baidu(1) {
        @Override
        public String getName() {
            return "百度";
        }
    },
    weibo(2) {
        @Override
        public String getName() {
            return "新浪微博";
        }
    },
    renren(3) {
        @Override
        public String getName() {
            return "人人";
        }
    },
    qq(4) {
        @Override
        public String getName() {
            return "QQ空间";
        }
    },
    zhifubao(5) {
        @Override
        public String getName() {
            return "支付宝";
        }
    },
    kaixin(6) {
        @Override
        public String getName() {
            return "开心";
        }
    },
    lenovo(7) {
        @Override
        public String getName() {
            return "联想";
        }
    },
    feixin(8) {
        @Override
        public String getName() {
            return "飞信";
        }
    },
    xiaomi(30) {
        @Override
        public String getName() {
            return "小米";
        }
    },
    wechat(29) {
        @Override
        public String getName() {
            return "微信";
        }
    },
    jd(31) {
        @Override
        public String getName() {
            return "京东";
        }
    },
    google(32) {
        @Override
        public String getName() {
            return "Google";
        }
    },
    yahoo(33) {
        @Override
        public String getName() {
            return "Yahoo";
        }
    };

    /**
     * Provider id set by the constructor; no constant here uses ids 9 to 28.
     */
    private int value;

    PThirdParty(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Nested interface with the same getName() signature as IThirds; none of the constants here
     * implements it.
     */
    public interface ThirdsParty {
        String getName();
    }
}
