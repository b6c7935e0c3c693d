// Stand-in for the MSA OAID reader's result listener: not served anywhere; written only from how the SDK's PhoneIUtils uses it.
package com.bun.supplier;

/**
 * Receives whether the device supports identifiers and, if so, their supplier.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
