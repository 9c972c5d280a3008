/*
 * Wraps the Alipay result map in two fields that are never null, resultStatus and memo.
 */
package com.iqiyi.payment.model;

import java.util.Map;

/**
 * The result map the Alipay app hands back from PayTask.payV2.
 */
public class AliPayResponse {

    private String resultStatus = "";
    private String memo = "";

    /**
     * A null map, or a key that is missing or maps to null, leaves that field at "", so callers
     * can compare the value without a null check.
     */
    public AliPayResponse(Map<String, String> result) {
        if (result != null) {
            if (result.get("resultStatus") != null) {
                resultStatus = result.get("resultStatus");
            }
            if (result.get("memo") != null) {
                memo = result.get("memo");
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
