package com.velreren.security.fingerprint.wrapper;

import com.velreren.security.fingerprint.wrapper.info.IFingerPrintInfo;
import com.velreren.security.fingerprint.wrapper.log.IFingerPrintDebugLog;
import com.velreren.security.fingerprint.wrapper.schedule.IFingerPrintAsyncPost;
import com.velreren.security.fingerprint.wrapper.sp.IFingerPrintSp;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): the host app's configuration.
 */
public class FpConfigure {
    private IFingerPrintAsyncPost asyncPost;
    private IFingerPrintDebugLog fingerPrintLog;
    private IFingerPrintSp fingerPrintSp;
    private IFingerPrintInfo deviceInfo;

    public IFingerPrintAsyncPost getAsyncPost() {
        return asyncPost;
    }

    public IFingerPrintDebugLog getFingerPrintLog() {
        return fingerPrintLog;
    }

    public IFingerPrintSp getFingerPrintSp() {
        return fingerPrintSp;
    }

    public IFingerPrintInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static class Builder {
        private final FpConfigure conf = new FpConfigure();

        public Builder asyncPost(IFingerPrintAsyncPost asyncPost) {
            conf.asyncPost = asyncPost;
            return this;
        }

        public Builder fingerPrintLog(IFingerPrintDebugLog log) {
            conf.fingerPrintLog = log;
            return this;
        }

        public Builder fingerPrintSp(IFingerPrintSp sp) {
            conf.fingerPrintSp = sp;
            return this;
        }

        public Builder fpDeviceInfo(IFingerPrintInfo info) {
            conf.deviceInfo = info;
            return this;
        }

        public FpConfigure build() {
            return conf;
        }
    }
}
