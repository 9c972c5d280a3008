/*
 * Builds the signed request body for a user-info query and names the response shape that carries
 * the parsed userinfo back. PReqBody copies device and app values from the Passport configuration,
 * then signs itself. Signing turns every field into a map and stores the resulting signature in
 * qd_sc. Because the signature covers whatever the map holds at that moment, sign() must run after
 * all other fields are set.
 */
package com.iqiyi.passportsdk.request.requestbody;

import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.config.IConfig;
import com.iqiyi.passportsdk.config.PUserInfo;
import com.iqiyi.passportsdk.utils.EncoderUtils;
import com.iqiyi.passportsdk.utils.EntityUtils;

import java.util.Map;

/**
 * Post userinfo request & response body entity.
 *
 */

public class PPostUserInfo {

    public static class PRespBody {
        public PUserInfo userinfo;
    }

    public static class PReqBody implements EntityUtils.IEntityMap {
        public String authcookie;

        // The user info fields requested from the interface.
        public String fields;

        public String QC005;
        public String ptid;
        public String dfp;
        public String timestamp;
        public String app_version;
        public String fromSDK;
        public String device_id;
        public String agenttype;

        public String qd_sc;
        public String source;

        /**
         * When no configuration is available, the constructor returns at once and every field
         * stays null, including authcookie, fields and the signature.
         */
        public PReqBody(String authCookie, String fields) {
            IConfig configs = Passport.INSTANCE.configs();
            if (configs == null)
                return;

            this.authcookie = authCookie;
            this.fields = fields;

            // QC005 and device_id both take the same configured device id.
            this.QC005 = configs.getDeviceId();
            this.agenttype = configs.getAgentType();
            this.ptid = configs.getPtid();
            this.device_id = configs.getDeviceId();
            this.dfp = configs.getDfp();
            // The timestamp is the current epoch time in milliseconds, written as a decimal
            // string.
            this.timestamp = System. currentTimeMillis() + "";
            this.app_version = configs.getAppVersion();
            this.fromSDK = "322";

            sign();
        }

        public Map<String, String> toMap() {
            return EntityUtils.entityToMap(this);
        }

        /**
         * Any later change to a field leaves qd_sc stale, so sign() has to be called again after
         * that change.
         */
        public void sign() {
            // Clear the old signature so it is not part of the signed map.
            if (qd_sc != null)
                qd_sc = null;

            qd_sc = EncoderUtils.sign(toMap());
        }
    }

}
