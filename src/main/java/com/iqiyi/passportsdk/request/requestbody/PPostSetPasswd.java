/*
 * Builds the signed form body that sets a password for a phone number using an auth code, with an
 * auth cookie back. The number, code and password are stored before the config check, so they
 * remain even without a config. With a config, the device and app values are added and everything
 * is signed. area_code starts null and is signed only if the caller sets it and calls sign()
 * again.
 */
package com.iqiyi.passportsdk.request.requestbody;

import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.config.IConfig;
import com.iqiyi.passportsdk.utils.EncoderUtils;
import com.iqiyi.passportsdk.utils.EntityUtils;
import java.util.Map;

/**
 * Set password request & response body entity.
 */
public class PPostSetPasswd {

    public static class PRespBody {
        public String authcookie;
    }

    public static class PReqBody implements EntityUtils.IEntityMap {
        public String cellphoneNumber;
        public String authCode;
        public String passwd;
        /**
         * Not a constructor argument, so it is null and unsigned after construction.
         */
        public String area_code;
        public String agenttype;
        public String ptid;
        public String QC005;
        public String device_id;
        public String dfp;
        public String app_version;
        public String fromSDK;
        public String qd_sc;

        public PReqBody(String cellphoneNumber, String authCode, String passwd) {
            this.cellphoneNumber = cellphoneNumber;
            this.authCode = authCode;
            this.passwd = passwd;
            IConfig configs = Passport.INSTANCE.configs();
            // Without a config only the three arguments are set, and sign() is skipped.
            if (configs == null) {
                return;
            }
            this.agenttype = configs.getAgentType();
            this.ptid = configs.getPtid();
            this.QC005 = configs.getDeviceId();
            this.device_id = configs.getDeviceId();
            this.dfp = configs.getDfp();
            this.app_version = configs.getAppVersion();
            this.fromSDK = "322";
            sign();
        }

        public Map<String, String> toMap() {
            return EntityUtils.entityToMap(this);
        }

        /** Signs every field set so far; a field changed later needs another sign(). */
        public void sign() {
            // Clearing qd_sc before toMap keeps the old signature out of the signed map.
            qd_sc = null;
            qd_sc = EncoderUtils.sign(toMap());
        }
    }
}
