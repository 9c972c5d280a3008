/*
 * Holds the fields shared by act-style contracts and derives the signature values from the
 * pingback type. Type 20 uses type, rpage, block and rseat; 21 drops rseat; 22 and 30 use only
 * type and rpage. An empty or any other type gives no values, which makes the signature empty.
 */
package org.velreren.android.pingback.contract;

import android.text.TextUtils;

@Deprecated
public abstract class ParamsContract extends PingbackContract {
    protected String itemList;
    protected String timestamp;
    protected String rpage;
    protected String blockId;
    protected String rSeat;
    protected String position;
    protected String s2Value;
    protected String s3Value;
    protected String huFlag;
    protected String rValue;
    protected String contentEvent;
    protected String bstpType;
    protected String pingbackType;
    protected String s4Value;

    @Override
    protected String[] getParamValues() {
        // Example: t=21, rpage=home and block=b1 yield {"21","home","b1"}, which buildSignature
        // joins as 21||home||b1.
        if (TextUtils.isEmpty(pingbackType)) {
            return new String[0];
        }

        if ("20".equals(pingbackType)) {
            return new String[] {pingbackType, rpage, blockId, rSeat};
        } else if ("21".equals(pingbackType)) {
            return new String[] {pingbackType, rpage, blockId};
        } else if ("22".equals(pingbackType) || "30".equals(pingbackType)) {
            return new String[] {pingbackType, rpage};
        } else {
            return new String[0];
        }
    }
}
