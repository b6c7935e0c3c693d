package com.melredor.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks for runtime permissions and answers the waiting callback once the game activity hands
 * the result on.
 */
public class PermissionManager {
    static final int REQUEST_CODE = 10086;
    /**
     * Only one request waits at a time. A newer ask replaces this callback, and the older one is
     * never answered.
     */
    private static PermissionCallback callback;

    public static boolean checkBasePermission(Context context) {
        // Only the phone-state permission counts as the base permission.
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback permissionCallback) {
        callback = permissionCallback;
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * Granted only when every permission asked for was granted; the callback is answered once.
     */
    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Cleared before answering, so a repeated result is ignored and an ask made inside the
        // callback keeps its own callback.
        PermissionCallback permissionCallback = callback;
        callback = null;
        // An empty result, as for a cancelled request, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionCallback.permissionGranted();
        } else {
            permissionCallback.permissionRefused();
        }
    }
}
