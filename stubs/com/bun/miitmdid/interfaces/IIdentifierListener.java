// Stand-in for the MSA OAID SDK, which no registry serves: the listener the SDK answers.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean supported, IdSupplier supplier);
}
