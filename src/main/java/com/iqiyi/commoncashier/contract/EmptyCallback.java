/*
 * Declares no methods; RechargeView uses it as its ResultCallback type argument.
 */
package com.iqiyi.commoncashier.contract;

public interface EmptyCallback {
}
