/*
 * Holds recharge options with their limits and QR expiry. Each Qidou entry returns bySort as its
 * sort key, so shared sorting code can order entries by it.
 */
package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;

import java.io.Serializable;
import java.util.List;

public class QidouInfo extends PayBaseModel implements Serializable {
    public String code;
    public String msg;
    public List<Qidou> qidouList;
    public int qrCodeExpire;

    /**
     * Both limits stay 0 unless another class sets them.
     */
    public int rechargeLimitMax = 0;
    public int rechargeLimitMin = 0;

    public static class Qidou extends PayBaseModel implements PayBaseModel.Sortable {
        public String amount = "";
        public int bySort = 0;
        public boolean checked = false;
        public boolean canEdit = false;

        @Override
        public int sortKey() {
            return bySort;
        }
    }
}
