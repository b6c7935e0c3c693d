// Stand-in for the MSA OAID reader's identifier supplier: not served anywhere; written only from how the SDK's PhoneIUtils uses it.
package com.bun.supplier;

/**
 * Gives the device's identifiers.
 */
public interface IdSupplier {
    String getOAID();
}
