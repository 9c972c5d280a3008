/*
 * Option values that default to empty strings and false; only the token can be set, through
 * Builder.
 */
package com.velreren.financesdk.forpay.base.init.options;

public class Options {
    /**
     * These defaults stay in effect for every field that Builder does not set.
     */
    private String token = "";
    private String account = "";
    private boolean enabled = false;
    private boolean visible = false;
    private boolean checked = false;

    public String getToken() {
        return token;
    }

    public boolean isVisible() {
        return visible;

    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getAccount() {
        return account;
    }

    public static final class Builder {
        private Options options;

        public Builder() {
            options = new Options();
        }

        public Builder setToken(String token) {
            options.token = token;
            return this;
        }

        /**
         * Returns the same Options on every call, so calling setToken after build also changes any
         * Options already returned.
         */
        public Options build() {
            if (this.options == null) {
                options = new Options();
            }
            return options;
        }
    }
}
