// Stand-in for the DXM (Baidu) wallet SDK's result callback, which no registry serves.
package com.baidu.android.pay;

public interface PayCallBack {
    void onPayResult(int statusCode, String msg);
}
