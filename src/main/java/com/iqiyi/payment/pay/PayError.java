/*
 * Holds one immutable payment failure: a code, a message, a report tag, a numeric type and whether
 * a toast should be shown. Instances come only from the nested Builder, and its static shortcuts
 * preset the type to 1 through 5. The private constructor copies the builder's values once.
 * getReportInfo shortens report strings that begin with certain network exception names.
 */
package com.iqiyi.payment.pay;

import com.iqiyi.basepay.utils.CommonUtils;

public class PayError {
    private final String errorCode;
    private final String errorMsg;
    private final String reportInfo;
    /**
     * The only mutable field; the builder never sets it, so callers assign it directly after
     * build().
     */
    public PayError cause;
    private final int type;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }


    private final boolean showToast;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each typeNBuilder only presets the type; every other field starts unset, and showToast
     * starts true.
     */
    public static Builder type4Builder() {
        Builder builder = new Builder();
        builder.type(4);
        return builder;
    }

    public static Builder type1Builder() {
        Builder builder = new Builder();
        builder.type(1);
        return builder;
    }

    public static Builder type3Builder() {
        Builder builder = new Builder();
        builder.type(3);
        return builder;
    }

    public static Builder type2Builder() {
        Builder builder = new Builder();
        builder.type(2);
        return builder;
    }

    public static Builder type5Builder() {
        Builder builder = new Builder();
        builder.type(5);
        return builder;
    }

    public int getType() {
        return type;
    }

    /**
     * Collapses report strings with the listed prefixes into short tags. For example,
     * "ErrorResponsejava.net.ConnectException: timeout" becomes "ErrorResponseConnectException".
     * Any other value, including null or empty, is returned unchanged.
     */
    public String getReportInfo() {
        if (!CommonUtils.isEmpty(reportInfo)) {
            if (reportInfo.startsWith("ErrorResponsejava.io.IOException")) {
                return "ErrorResponseIOException";
            } else if (reportInfo.startsWith("ErrorResponsejava.net.ConnectException")) {
                return "ErrorResponseConnectException";
            } else if (reportInfo.startsWith("ErrorResponseokhttp3")) {
                return "ErrorResponseOkhttp3";
            } else if (reportInfo.startsWith("ErrorResponsejava.net.SocketException")) {
                return "ErrorResponseSocketException";
            }
        }
        return reportInfo;
    }

    public boolean isShowToast() {
        return showToast;
    }

    @Override
    public String toString() {
        // Type and cause are left out of this text.
        return "errorCode : " + errorCode + "\n errorMsg : " + errorMsg + "\n reportInfo : " + reportInfo + "\n showToast : " + showToast;
    }

    private PayError(Builder builder) {
        errorCode = builder.errorCode;
        errorMsg = builder.errorMsg;
        reportInfo = builder.reportInfo;
        type = builder.type;
        showToast = builder.showToast;
    }

    /**
     * Setters return the same builder for chaining. Each build() creates a new PayError from the
     * builder's current values, so one builder can produce several errors.
     */
    public static class Builder {
        private String errorCode;
        private String errorMsg;
        private String reportInfo;
        private String extra;
        private int type;
        private boolean flag;
        /**
         * A toast is requested unless showToast(false) is called.
         */
        private boolean showToast = true;

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;

            return this;
        }

        public Builder reportInfo(String reportInfo) {
            this.reportInfo = reportInfo;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder showToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder flag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public PayError build() {
            return new PayError(this);
        }
    }
}
