/*
 * Builds the signed form body that asks for an SMS code to be sent to a phone number, with a token
 * and an SMS count back, or a nested data object. The area code and number are stored before the
 * config check. The device and app values are added and signed in the constructor. requestType,
 * serviceId and env_token start null, so a caller who sets them must call sign() again before
 * sending toMap.
 */
package com.iqiyi.passportsdk.request.requestbody;

import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.config.IConfig;
import com.iqiyi.passportsdk.utils.EncoderUtils;
import com.iqiyi.passportsdk.utils.EntityUtils;
import java.util.Map;

/**
 * Send SMS code request & response body entity.
 */
public class PPostSmsAuthSend {

    public static class PRespBody {
        public String token;
        public String sms_count;
        /** On P00223 (a slide check first) the answer's data holds the check's token here. */
        public PRespBody data;
    }

    public static class PReqBody implements EntityUtils.IEntityMap {
        public String area_code;
        public String cellphoneNumber;
        /**
         * This field and the next two are not set by the constructor, so the first signature does
         * not cover them.
         */
        public String requestType;
        public String serviceId;
        public String env_token;
        public String agenttype;
        public String ptid;
        public String QC005;
        public String device_id;
        public String dfp;
        public String app_version;
        public String fromSDK;
        public String qd_sc;

        public PReqBody(String areaCode, String cellphoneNumber) {
            this.area_code = areaCode;
            this.cellphoneNumber = cellphoneNumber;
            IConfig configs = Passport.INSTANCE.configs();
            // Without a config only the area code and number are kept, and qd_sc stays null.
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
            // Clearing first keeps the previous qd_sc value out of the map the new signature is
            // computed from.
            qd_sc = null;
            qd_sc = EncoderUtils.sign(toMap());
        }
    }
}
