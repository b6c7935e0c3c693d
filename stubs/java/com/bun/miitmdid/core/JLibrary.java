// Stand-in for the MSA device-identifier library's loader (JLibrary): not served anywhere; written only from how MLSDK calls it.
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Loader entry of the identifier library; records the context it was given.
 */
public class JLibrary {

    public static Context entry;

    public static void InitEntry(Context ctx) {
        entry = ctx;
    }
}
