package com.melredor.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

/**
 * The device's identifiers: the phone's IMEI, the MSA OAID and a generated id.
 */
public class PhoneIUtils {
    /**
     * Starts empty and never becomes null. Only a non-null OAID replaces it.
     */
    private static String msaId = "";

    public static String getMsaId() {
        return msaId;
    }

    /**
     * Reads the OAID through the MSA service; it stays empty where the device has none.
     */
    public static void initMsaId(Context context) {
        // The OAID may arrive later through the listener, so getMsaId can still be empty right
        // after this call.
        MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (isSupport && supplier != null && supplier.getOAID() != null) {
                    msaId = supplier.getOAID();
                }
            }
        });
    }

    /**
     * A new random id each call.
     */
    public static String getDefaultId() {
        // 32 lower-case hex digits: a UUID with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Throws SecurityException without the phone-state permission.
     */
    public static String getIMEI(Context context, int slotIndex) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getImei(int) needs API level 26 or later.
        return manager.getImei(slotIndex);
    }
}
