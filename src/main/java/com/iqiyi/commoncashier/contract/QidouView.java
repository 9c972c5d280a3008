/*
 * Receives Qidou info, or a code, error message and exception, and is typed to ResultCallback over
 * ResultHandler.
 */
package com.iqiyi.commoncashier.contract;

import com.iqiyi.basepay.base.ResultCallback;
import com.iqiyi.commoncashier.model.QidouInfo;

public interface QidouView extends ResultCallback<ResultHandler> {

    void onQidouResult(QidouInfo qidouInfo, String code, String errorMsg, Exception e);

}
