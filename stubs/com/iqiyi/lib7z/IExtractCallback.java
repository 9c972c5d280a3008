// Stand-in for the lib7z extractor's callback (lib7z is a native library no registry serves).
package com.iqiyi.lib7z;

public interface IExtractCallback {
    void onError(int code, String msg);
}
