package com.iqiyi.finance.bankcardscan.config;

import com.iqiyi.finance.bankcardscan.delegate.IBankCardScanDelegate;

/**
 * The host's delegate for the card scanner, installed before the scanner starts.
 */
public class ScanAdapterHolder {
    private static IBankCardScanDelegate adapter;

    public static void setAdapter(IBankCardScanDelegate delegate) {
        adapter = delegate;
    }

    public static IBankCardScanDelegate getAdapter() {
        return adapter;
    }
}
