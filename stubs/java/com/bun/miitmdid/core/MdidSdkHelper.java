// Stand-in for the MSA OAID reader (MdidSdkHelper): not served anywhere; written only from how the SDK's PhoneIUtils calls it.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

/**
 * Reads the device's advertising id; the stand-in device has no MSA service, so it always
 * answers "not supported" at once.
 */
public class MdidSdkHelper {

    public static int InitSdk(Context ctx, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return 0;
    }
}
